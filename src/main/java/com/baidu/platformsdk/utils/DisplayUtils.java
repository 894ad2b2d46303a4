package com.baidu.platformsdk.utils;

import android.content.Context;

public class DisplayUtils {

	public static int dipToPx(Context context, int dip) {
		return ScreenUtils.dip2px(context, dip);
	}
}
