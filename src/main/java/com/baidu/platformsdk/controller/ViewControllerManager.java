package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.baidu.platformsdk.DiscardCallback;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.widget.LoadingWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈：在宿主 Activity 中逐页显示 {@link ViewController}，
 * Activity 结束时把结果交给调用方的 {@link ICallback}
 */
public class ViewControllerManager {

    private final Activity activity;
    private final FrameLayout container;
    private final List<ViewController> stack = new ArrayList<ViewController>();
    private final List<DiscardCallback<?>> discardCallbacks = new ArrayList<DiscardCallback<?>>();
    private LoadingWidget loadingWidget;

    private ICallback<Object> resultCallback;
    private int resultCode = Integer.MIN_VALUE;
    private String resultDesc;
    private Object resultData;
    private boolean destroyed = false;

    public ViewControllerManager(Activity activity) {
        this.activity = activity;
        this.container = new FrameLayout(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    /** 界面的根视图，由宿主 Activity setContentView */
    public View getContentView() {
        return container;
    }

    LoadingWidget getLoadingWidget() {
        if (loadingWidget == null) {
            loadingWidget = new LoadingWidget(activity);
        }
        return loadingWidget;
    }

    int indexOf(ViewController vc) {
        return stack.indexOf(vc);
    }

    /** 当前显示的界面 */
    public ViewController getCurrent() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** 压栈显示下一页 */
    public void showNext(ViewController vc, Bundle bundle) {
        if (destroyed) {
            return;
        }
        stack.add(vc);
        display(vc, true, bundle);
    }

    /** 以下一页替换当前页（当前页出栈） */
    public void showNextWithoutStack(ViewController vc, Bundle bundle) {
        if (destroyed) {
            return;
        }
        ViewController current = getCurrent();
        if (current != null) {
            stack.remove(stack.size() - 1);
            current.onDestory();
        }
        showNext(vc, bundle);
    }

    /**
     * 返回上一页
     *
     * @return false 没有上一页
     */
    public boolean showPrevious(Bundle bundle) {
        if (destroyed || stack.size() < 2) {
            return false;
        }
        ViewController current = stack.remove(stack.size() - 1);
        current.onDestory();
        display(getCurrent(), false, bundle);
        return true;
    }

    private void display(ViewController vc, boolean first, Bundle bundle) {
        hideSoftInput();
        View view = vc.obtainView();
        if (stack.isEmpty() || getCurrent() != vc) {
            return; // 初始化时已跳转到别的页面
        }
        container.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        vc.setBundle(bundle);
        vc.onResume(first, bundle);
    }

    /** 返回键：当前页未处理时返回上一页，没有上一页则关闭界面 */
    public void onBackPressed() {
        ViewController current = getCurrent();
        if (current != null && current.onBackPressed()) {
            return;
        }
        goBack();
    }

    void goBack() {
        if (!showPrevious(null)) {
            finishActivity();
        }
    }

    public void onScreenOrientationChanged() {
        for (ViewController vc : new ArrayList<ViewController>(stack)) {
            if (vc.getView() != null) {
                vc.onScreenOrientationChanged();
            }
        }
    }

    public void hideSoftInput() {
        View focus = activity.getCurrentFocus();
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public void finishActivity() {
        hideSoftInput();
        activity.finish();
    }

    /** 保存返回给调用方的结果（Activity 结束时回调） */
    public void setActivityCallbackResult(int resultCode, String resultDesc, Object data) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.resultData = data;
    }

    public void setFinishActivityCallbackResult(int resultCode, String resultDesc, Object data) {
        setActivityCallbackResult(resultCode, resultDesc, data);
        finishActivity();
    }

    /** 界面关闭时丢弃的回调 */
    public void appendDiscardCallback(DiscardCallback<?> callback) {
        discardCallbacks.add(callback);
    }

    @SuppressWarnings("unchecked")
    public void setResultCallback(ICallback<?> callback) {
        this.resultCallback = (ICallback<Object>) callback;
    }

    /** 宿主 Activity 销毁：销毁各页、丢弃回调，把结果交给调用方 */
    public void onDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (loadingWidget != null) {
            loadingWidget.loadStatusHide();
        }
        for (DiscardCallback<?> callback : discardCallbacks) {
            callback.discard();
        }
        discardCallbacks.clear();
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).onDestory();
        }
        stack.clear();
        container.removeAllViews();
        if (resultCallback != null) {
            ICallback<Object> callback = resultCallback;
            resultCallback = null;
            callback.onCallback(resultCode, resultDesc, resultData);
        }
    }
}
