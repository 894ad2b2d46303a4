package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 本地设置（SharedPreferences）
 */
public class CodecUtils {
    private static final String PREF_NAME = "bdp_settings";
    private static final String KEY_PLATFORM_TYPE = "platform_type";
    private static final String KEY_CONFIG_VERSION = "config_version";
    private static final String KEY_ERROR_VERSION = "error_version";
    private static final String KEY_PAY_CONFIG_VERSION = "pay_config_version";
    private static final String KEY_ANNOUNCE_TIME = "announce_time";
    private static final String KEY_LAST_LOGIN_TYPE = "last_login_type";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_LAST_CHANNEL = "last_pay_channel";
    private static final String KEY_REAL_NAME_AUTH_VER = "real_name_auth_ver";
    private static final String KEY_BRIDETRA_LOGIN = "bridetra_login";
    private static final String KEY_91_LOGIN = "login_91";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    // -1: 未设置，由 manifest 的 BDPlatformType 决定
    public static int getPlatformType(Context context) {
        return prefs(context).getInt(KEY_PLATFORM_TYPE, -1);
    }

    public static String getConfigVersion(Context context) {
        return prefs(context).getString(KEY_CONFIG_VERSION, null);
    }

    public static void setConfigVersion(Context context, String version) {
        putString(context, KEY_CONFIG_VERSION, version);
    }

    public static String getErrorVersion(Context context) {
        return prefs(context).getString(KEY_ERROR_VERSION, null);
    }

    public static void setErrorVersion(Context context, String version) {
        putString(context, KEY_ERROR_VERSION, version);
    }

    public static String getPayConfigVersion(Context context) {
        return prefs(context).getString(KEY_PAY_CONFIG_VERSION, null);
    }

    public static void savePayConfigVersion(Context context, String version) {
        putString(context, KEY_PAY_CONFIG_VERSION, version);
    }

    public static long getAnnounceTime(Context context) {
        return prefs(context).getLong(KEY_ANNOUNCE_TIME, 0L);
    }

    public static void setAnnounceTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_ANNOUNCE_TIME, time).commit();
    }

    public static void setLastLoginType(Context context, int type) {
        prefs(context).edit().putInt(KEY_LAST_LOGIN_TYPE, type).commit();
    }

    public static void setAutoLoginEnabled(Context context, Boolean enabled) {
        prefs(context).edit().putBoolean(KEY_AUTO_LOGIN, enabled != null && enabled).commit();
    }

    public static boolean isAutoLoginEnabled(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_LOGIN, false);
    }

    public static void saveLastChannel(Context context, String channel) {
        putString(context, KEY_LAST_CHANNEL, channel);
    }

    public static String getLastChannel(Context context) {
        return prefs(context).getString(KEY_LAST_CHANNEL, null);
    }

    public static int getRealNameAuthVer(Context context) {
        return prefs(context).getInt(KEY_REAL_NAME_AUTH_VER, 0);
    }

    public static void setRealNameAuthVer(Context context, int version) {
        prefs(context).edit().putInt(KEY_REAL_NAME_AUTH_VER, version).commit();
    }

    public static boolean isBridetraLoginEnabled(Context context) {
        return prefs(context).getBoolean(KEY_BRIDETRA_LOGIN, false);
    }

    public static void setBridetraLoginEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_BRIDETRA_LOGIN, enabled).commit();
    }

    // 91 账号登录是否开放
    public static boolean is91LoginEnabled(Context context) {
        return prefs(context).getBoolean(KEY_91_LOGIN, false);
    }

    public static void set91LoginEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_91_LOGIN, enabled).commit();
    }

    // 清除上次登录方式
    public static void clearLoginCache(Context context) {
        prefs(context).edit().remove(KEY_LAST_LOGIN_TYPE).commit();
    }

    // 清除自动登录
    public static void clearSavedLogin(Context context) {
        prefs(context).edit().remove(KEY_AUTO_LOGIN).commit();
    }
}
