package com.baidu.platformsdk.resource;

import android.content.Context;

/**
 * 按名称查找资源 id
 */
public class ResourceUtils {

	private static int find(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return find(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return find(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return find(context, name, "string");
	}

	public static int getDrawableId(Context context, String name) {
		return find(context, name, "drawable");
	}

	public static int getColorId(Context context, String name) {
		return find(context, name, "color");
	}

	public static int getStyleId(Context context, String name) {
		return find(context, name, "style");
	}

	public static int getAnimId(Context context, String name) {
		return find(context, name, "anim");
	}

	public static int getDimen(Context context, String name) {
		return find(context, name, "dimen");
	}

	public static int getRawId(Context context, String name) {
		return find(context, name, "raw");
	}
}
