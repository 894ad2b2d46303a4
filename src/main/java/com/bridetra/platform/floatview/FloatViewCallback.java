package com.bridetra.platform.floatview;

/**
 * 隐藏悬浮窗确认框的结果
 */
public interface FloatViewCallback {
    void onConfirm(boolean confirmed);
}
