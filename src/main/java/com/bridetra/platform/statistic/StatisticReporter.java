package com.bridetra.platform.statistic;

import android.content.Context;

import com.baidu.platformsdk.utils.LogUtils;

/**
 * 运营统计，只在本地记录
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
        LogUtils.info(TAG, "event " + id);
    }

    public void attach(Context context, String key) {
        LogUtils.info(TAG, "action " + key);
    }

    public void postDownstream(String tag, String errorCode, String msg) {
        LogUtils.info(TAG, "reply " + tag + " " + errorCode + " " + msg);
    }
}
