package com.baidu.platformsdk.analytics;

import android.content.Context;

import com.baidu.platformsdk.utils.LogUtils;

/**
 * 统计标签记录（只记本地日志）
 */
public class TagRecorder {

	public static void onTag(Context context, AnalyticsTag tag) {
		if (tag != null) {
			LogUtils.debug("TagRecorder", tag.toString());
		}
	}
}
