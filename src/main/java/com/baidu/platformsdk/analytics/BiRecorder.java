package com.baidu.platformsdk.analytics;

import com.baidu.platformsdk.utils.LogUtils;

import java.util.Hashtable;

/**
 * 统计事件，只记录到本地日志
 */
public class BiRecorder {
    private static final String TAG = "BiRecorder";

    public static void recordEvent(String event, Hashtable<String, String> params) {
        LogUtils.debug(TAG, event + (params == null ? "" : params.toString()));
    }
}
