package com.bridetra.platform.statistic;

import android.content.Context;
import android.util.Log;

/**
 * 运营统计，只在本地日志记录
 */
public final class StatisticReporter {
    private static final String TAG = "StatisticReporter";
    private static StatisticReporter instance;

    public static synchronized StatisticReporter getInstance() {
        if (instance == null) {
            instance = new StatisticReporter();
        }
        return instance;
    }

    public void trackEvent(String id) {
        Log.i(TAG, "event " + id);
    }

    public void attach(Context context, String key) {
        Log.i(TAG, "action " + key);
    }

    public void postDownstream(String tag, String errorCode, String msg) {
        Log.i(TAG, "reply " + tag + " " + errorCode + " " + msg);
    }
}
