package com.baidu.platformsdk.analytics;

/**
 * 统计标签编号（0-102）
 */
public class TagCodes {

	public static AnalyticsTag getTag(int code) {
		return AnalyticsTag.create(code);
	}
}
