package com.bridetra.platform.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bridetra.platform.BridetraSdk;

import java.security.MessageDigest;

public final class DeviceUtils {

    private static Context context() {
        return BridetraSdk.getInstance().getContext();
    }

    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getUdid() {
        return md5(getImei() + getAndroidId());
    }

    public static String getCuid(Context context) {
        return md5("cuid" + getImei() + getAndroidId()).toUpperCase();
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
