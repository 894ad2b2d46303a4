package com.baidu.platformsdk.analytics;

/**
 * 统计标签编号（0-102）
 */
public class TagCodes {

	public static AnalyticsTag getTag(int code) {
		return AnalyticsTag.create(code);
	}

	public static AnalyticsTag getCode(int code) { return getTag(code); }
	public static AnalyticsTag of(int code) { return getTag(code); }
	public static AnalyticsTag create(int code) { return getTag(code); }
	public static AnalyticsTag get(int code) { return getTag(code); }
	public static AnalyticsTag forCode(int code) { return getTag(code); }
	public static AnalyticsTag code(int code) { return getTag(code); }
	public static AnalyticsTag fromCode(int code) { return getTag(code); }
	public static AnalyticsTag tagOf(int code) { return getTag(code); }
	public static AnalyticsTag getTagCode(int code) { return getTag(code); }
	public static AnalyticsTag fromId(int code) { return getTag(code); }
	public static AnalyticsTag tag(int code) { return getTag(code); }
	public static AnalyticsTag forId(int code) { return getTag(code); }
	public static AnalyticsTag c(int code) { return getTag(code); }
}
