package com.bridetra.platform.ui.dialog;

public interface ConfirmCallback {
    void onConfirm(boolean isConfirm);
}
