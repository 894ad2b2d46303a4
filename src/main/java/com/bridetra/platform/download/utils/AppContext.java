package com.bridetra.platform.download.utils;

import android.content.Context;

public final class AppContext {

    public static Context getContext() {
        return ContextHolder.getContext();
    }
}
