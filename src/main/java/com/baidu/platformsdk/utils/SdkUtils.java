package com.baidu.platformsdk.utils;

import android.content.Context;

public class SdkUtils {

	/** 设备能否发短信 */
	public static boolean isFastUpgradeSupported(Context context) {
		return DeviceUtils.isRegisterSupported(context);
	}
}
