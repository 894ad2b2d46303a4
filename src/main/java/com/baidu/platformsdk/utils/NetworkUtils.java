package com.baidu.platformsdk.utils;

import android.content.Context;

public class NetworkUtils {

	/** 设备能否发短信 */
	public static boolean isSmsAvailable(Context context) {
		return DeviceUtils.isRegisterSupported(context);
	}
}
