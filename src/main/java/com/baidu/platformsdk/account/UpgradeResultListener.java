/*
 * Receives the result code, message and data of a guest upgrade attempt.
 */
package com.baidu.platformsdk.account;

public interface UpgradeResultListener {
	public void onCallback(int resultCode, String message, Object data);
}
