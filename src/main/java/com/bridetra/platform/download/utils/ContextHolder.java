package com.bridetra.platform.download.utils;

import android.content.Context;

public final class ContextHolder {
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
