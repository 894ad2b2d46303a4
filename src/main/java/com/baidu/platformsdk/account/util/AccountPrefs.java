/*
 * Reads saved login values from a private SharedPreferences file named by the value of
 * ScreenUtils.getSubscriberId, so the values found depend on that value. Missing keys give null or
 * false.
 */
package com.baidu.platformsdk.account.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.platformsdk.utils.ScreenUtils;

/**
 * 用户首选项
 *
 */
public class AccountPrefs {

	/** 首选项模式 */
	private static final int PREFERENCES_MODE = Context.MODE_PRIVATE;
	
	/**
	 * 获取首选项
	 */
	private static SharedPreferences getPreferences(Context context) {
		// A null subscriber ID falls back to the snsPreferences file.
		String key = ScreenUtils.getSubscriberId(context);
		return context.getSharedPreferences(key == null ? "snsPreferences"
						: key, PREFERENCES_MODE);
	}

	public static String getUserName(Context context) {
		return getPreferences(context).getString("userName", null);
	}

	public static String getAutoLoginSign(Context context) {
		return getPreferences(context).getString("autoLoginSign", null);
	}

	public static boolean isAutoLogin(Context context) {
		return getPreferences(context).getBoolean("autoLogin", false);
	}

    /**
     * 获取 SIM 卡串号
     */
    public static String getSimNum(Context context){
        return getPreferences(context).getString("simNum", null);
    }

}
