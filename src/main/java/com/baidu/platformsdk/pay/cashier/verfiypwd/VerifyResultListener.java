package com.baidu.platformsdk.pay.cashier.verfiypwd;

/**
 * Single callback reporting whether a verification passed or failed.
 */
public interface VerifyResultListener {
	/**
	 * 校验的返回结果回调
	 * @param result true 成功 / false  失败
	 */
	public void onVerifyResult(boolean result);
}
