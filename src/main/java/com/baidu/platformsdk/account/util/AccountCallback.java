/*
 * Callback with no arguments, run after the account-forbidden dialog's button dismisses the
 * dialog.
 */
package com.baidu.platformsdk.account.util;

public interface AccountCallback {
    public void onCallback();
}
