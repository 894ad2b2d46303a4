package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

/**
 * 屏幕尺寸、方向与 SIM 卡标识
 */
public class ScreenUtils {

	/** 屏幕方向：1 横屏，0 竖屏 */
	public static int getScreenOrientation(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
	}

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** SIM 卡标识（IMSI），无卡或无权限时为 null */
	public static String getSubscriberId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}
}
