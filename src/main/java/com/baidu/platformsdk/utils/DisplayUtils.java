package com.baidu.platformsdk.utils;

import android.content.Context;

public class DisplayUtils {

	public static int dipToPx(Context context, int dip) {
		return ScreenUtils.dipToPx(context, dip);
	}
}
