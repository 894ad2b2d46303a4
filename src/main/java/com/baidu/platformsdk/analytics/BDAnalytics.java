package com.baidu.platformsdk.analytics;

import android.content.Context;

import com.baidu.platformsdk.utils.LogUtils;

/**
 * 支付成功统计（只记本地日志）
 */
public class BDAnalytics {

	public static void onPaySuccess(Context context, int type) {
		LogUtils.debug("BDAnalytics", "pay success type=" + type);
	}
}
