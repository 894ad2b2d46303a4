package com.bridetra.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefs {
    private final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("dk_prefs", Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(Context context) {
        return new SharedPrefs(context);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
