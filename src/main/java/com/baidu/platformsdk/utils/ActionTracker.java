package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * 用户行为事件（只记本地日志）
 */
public class ActionTracker {

	private static ActionTracker instance;

	public static synchronized ActionTracker getInstance(Context context) {
		if (instance == null) {
			instance = new ActionTracker();
		}
		return instance;
	}

	public void track(String event) {
		LogUtils.debug("ActionTracker", event);
	}
}
