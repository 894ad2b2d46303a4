package com.baidu.platformsdk.utils;

import android.content.Context;

import com.baidu.platformsdk.resource.ResourceUtils;

/**
 * 按名称读取字符串与颜色的值
 */
public class ResStringUtils {

	public static String getString(Context context, String name) {
		return context.getString(ResourceUtils.getStringId(context, name));
	}

	public static String format(Context context, String name, Object... args) {
		return context.getString(ResourceUtils.getStringId(context, name), args);
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(ResourceUtils.getColorId(context, name));
	}
}
