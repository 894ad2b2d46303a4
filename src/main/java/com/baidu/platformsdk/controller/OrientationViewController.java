package com.baidu.platformsdk.controller;

/**
 * 横竖屏界面之一：由 {@link OrientationDispatcherViewController} 按当前方向创建，旋转时被替换
 */
public abstract class OrientationViewController extends ViewController {

    private final OrientationDispatcherViewController dispatcher;
    private boolean landscapeChild;

    public OrientationViewController(ViewControllerManager manager,
                                     OrientationDispatcherViewController dispatcher) {
        super(manager);
        this.dispatcher = dispatcher;
    }

    public OrientationDispatcherViewController getDispatcher() {
        return dispatcher;
    }

    boolean isLandscapeChild() {
        return landscapeChild;
    }

    void setLandscapeChild(boolean landscape) {
        this.landscapeChild = landscape;
    }

    /** 旋转后新方向的界面已建好 */
    protected void onEnterNewScreenOrientation() {
    }

    /** 旋转前旧方向的界面将被移除 */
    protected void onExitOldScreenOrientation() {
    }

    /** 分步操作：本界面正在显示 */
    protected void onPartOperation(int operationCode) {
    }

    /** 分步操作：本界面所在的调度界面不在栈顶 */
    protected void onPartOperationUnCurrShowViewCtrl(int operationCode) {
    }
}
