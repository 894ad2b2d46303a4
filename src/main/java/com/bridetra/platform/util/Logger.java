package com.bridetra.platform.util;

import android.util.Log;

public final class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void e(String message) {
        Log.e(tag, String.valueOf(message));
    }
}
