package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 界面控制器：一个界面（页面）的基类，由 {@link ViewControllerManager} 压栈显示
 */
public abstract class ViewController {

    private final ViewControllerManager manager;
    private View view;
    private Bundle bundle;

    public ViewController(ViewControllerManager manager) {
        this.manager = manager;
    }

    /** 创建界面视图 */
    protected abstract View onCreateView(Activity activity);

    /** 视图创建后初始化 */
    protected void onInitView(Activity activity, View view) {
    }

    /**
     * 界面显示
     *
     * @param isFirstOnResume true 为创建后的首次显示
     * @param bundle 显示时传入的参数
     */
    protected void onResume(boolean isFirstOnResume, Bundle bundle) {
    }

    /** 界面销毁 */
    protected void onDestory() {
    }

    /**
     * 返回键
     *
     * @return true 已处理；false 由管理器返回上一页或关闭界面
     */
    public boolean onBackPressed() {
        return false;
    }

    /** 屏幕方向改变 */
    protected void onScreenOrientationChanged() {
    }

    /** 数据加载完成 */
    protected <T> void onLoadData(T data) {
    }

    /** 创建并初始化视图（只做一次） */
    View obtainView() {
        if (view == null) {
            Activity activity = getActivity();
            view = onCreateView(activity);
            onInitView(activity, view);
        }
        return view;
    }

    View getView() {
        return view;
    }

    void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Context getContext() {
        return manager.getActivity();
    }

    public Activity getActivity() {
        return manager.getActivity();
    }

    public ViewControllerManager getViewControllerManager() {
        return manager;
    }

    /** 本界面显示时传入的参数 */
    public Bundle getBundle() {
        return bundle;
    }

    /** 栈中是否有上一页 */
    public boolean canGoBack() {
        return manager.indexOf(this) > 0;
    }

    public boolean showPrevious(Bundle bundle) {
        return manager.showPrevious(bundle);
    }

    public void showNextFromController(ViewController next, Bundle bundle) {
        manager.showNext(next, bundle);
    }

    public void showNextWithoutStackFromController(ViewController next, Bundle bundle) {
        manager.showNextWithoutStack(next, bundle);
    }

    public void finishActivityFromController() {
        manager.finishActivity();
    }

    public void setActivityCallbackResult(int resultCode, String resultDesc, Object data) {
        manager.setActivityCallbackResult(resultCode, resultDesc, data);
    }

    public void setFinishActivityCallbackResult(int resultCode, String resultDesc, Object data) {
        manager.setFinishActivityCallbackResult(resultCode, resultDesc, data);
    }

    public void loadStatusShow(int resId) {
        manager.getLoadingWidget().loadStatusShow(resId);
    }

    public void loadStatusShow(String text) {
        manager.getLoadingWidget().loadStatusShow(text);
    }

    public void loadStatusHide() {
        manager.getLoadingWidget().loadStatusHide();
    }
}
