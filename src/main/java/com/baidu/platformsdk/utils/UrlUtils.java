package com.baidu.platformsdk.utils;

import android.content.Context;

public class UrlUtils {

	/** 补全缺少协议头的地址 */
	public static String buildUrl(Context context, String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://") || url.contains("://")) {
			return url;
		}
		return "http://" + url;
	}
}
