package com.baidu.platformsdk.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 横竖屏调度界面：按当前屏幕方向创建横屏或竖屏子界面并显示，旋转时替换
 */
public abstract class OrientationDispatcherViewController extends ViewController {

    private FrameLayout container;
    private OrientationViewController child;

    public OrientationDispatcherViewController(ViewControllerManager manager) {
        super(manager);
    }

    protected abstract OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager);

    protected abstract OrientationViewController onCreatePortraitViewController(ViewControllerManager manager);

    private boolean isLandscapeNow() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected View onCreateView(Activity activity) {
        container = new FrameLayout(activity);
        attachChild(isLandscapeNow());
        return container;
    }

    private void attachChild(boolean landscape) {
        ViewControllerManager manager = getViewControllerManager();
        child = landscape ? onCreateLandscapeViewController(manager) : onCreatePortraitViewController(manager);
        child.setLandscapeChild(landscape);
        child.setBundle(getBundle());
        container.removeAllViews();
        container.addView(child.obtainView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 当前显示的子界面 */
    public OrientationViewController getCurrentViewController() {
        return child;
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        if (child == null) {
            return;
        }
        boolean landscape = isLandscapeNow();
        if (landscape == child.isLandscapeChild()) {
            child.onScreenOrientationChanged();
            return;
        }
        OrientationViewController old = child;
        old.onExitOldScreenOrientation();
        old.onDestory();
        attachChild(landscape);
        child.onEnterNewScreenOrientation();
    }

    /** 分步操作交给子界面 */
    protected void onPartOperation(int operationCode) {
        if (child == null) {
            return;
        }
        if (getViewControllerManager().getCurrent() == this) {
            child.onPartOperation(operationCode);
        } else {
            child.onPartOperationUnCurrShowViewCtrl(operationCode);
        }
    }

    /** 把数据交给子界面加载 */
    protected <T> void startRefresh(T data) {
        if (child != null) {
            child.onLoadData(data);
        }
    }

    @Override
    protected void onResume(boolean isFirstOnResume, Bundle bundle) {
        super.onResume(isFirstOnResume, bundle);
        if (child != null) {
            child.setBundle(bundle);
            child.onResume(isFirstOnResume, bundle);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (child == null || !child.onBackPressed()) {
            getViewControllerManager().goBack();
        }
        return true;
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        if (child != null) {
            child.onDestory();
        }
    }
}
