package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 设备能否发短信（一键注册 / 升级）
 */
public class DeviceUtils {

	public static boolean isRegisterSupported(Context context) {
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
