/*
 * Callbacks for the password form's outcome: a chosen password or a skip.
 */
package com.baidu.platformsdk.pay.cashier.verfiypwd;

public interface SetPwdListener {
	void onSetBaiduBeanPwd(String pwd);
	void onSkipSetPwd();
}
