package com.baidu.platformsdk.utils;

import android.app.Activity;

public class SmsUtils {

	/** 设备能否发短信 */
	public static boolean canSendSms(Activity context) {
		return DeviceUtils.isRegisterSupported(context);
	}
}
