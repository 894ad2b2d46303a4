package com.baidu.platformsdk.utils;

import android.app.Activity;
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

	public static ActionTracker with(Context context) { return getInstance(context); }

	public static ActionTracker a(Activity activity) { return getInstance(activity); }

	public void track(String event) {
		LogUtils.debug("ActionTracker", event);
	}

	public void onEvent(String event) { track(event); }

	public void record(String event) { track(event); }

	public void trackEvent(String event) { track(event); }

	public void a(String event) { track(event); }
}
