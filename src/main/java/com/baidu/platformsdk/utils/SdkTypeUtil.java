package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取 AndroidManifest 中 application 的 meta-data
 */
public class SdkTypeUtil {

    public static int getMetaDataInt(Context context, String key, int defaultValue) {
        Bundle meta = getMetaData(context);
        if (meta == null || !meta.containsKey(key)) {
            return defaultValue;
        }
        Object value = meta.get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getMetaDataString(Context context, String key) {
        Bundle meta = getMetaData(context);
        if (meta == null || meta.get(key) == null) {
            return null;
        }
        return String.valueOf(meta.get(key));
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }
}
