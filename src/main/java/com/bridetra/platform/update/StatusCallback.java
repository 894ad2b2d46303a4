package com.bridetra.platform.update;

/**
 * 更新提示框关闭时的回调
 */
public interface StatusCallback {
    void callBack(boolean nextTimeClicked, boolean closeClicked, int updateType);
}
