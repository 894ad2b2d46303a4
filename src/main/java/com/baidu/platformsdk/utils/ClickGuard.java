package com.baidu.platformsdk.utils;

import android.os.SystemClock;

/**
 * 防止支付按钮连击
 */
public class ClickGuard {

	private static final long INTERVAL = 1000;
	private static long lastClick;

	public static synchronized boolean canClick() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClick < INTERVAL) {
			return false;
		}
		lastClick = now;
		return true;
	}
}
