package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * 保存服务器下发的 RSA 公钥模数（十六进制），为空时用内置模数
 */
public class ModulusStorage {
    private static final String PREF_NAME = "bdp_rsa";
    private static final String KEY_MODULUS = "modulus";

    public static String loadModulus(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_MODULUS, null);
    }

    public static void saveModulus(Context context, String modulus) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_MODULUS, modulus).commit();
    }
}
