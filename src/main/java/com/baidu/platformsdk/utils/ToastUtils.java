package com.baidu.platformsdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 短时 Toast 提示
 */
public class ToastUtils {

	public static void show(Context context, String text) {
		if (context != null && !TextUtils.isEmpty(text)) {
			Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void show(Context context, int resId) {
		if (context != null && resId != 0) {
			show(context, context.getString(resId));
		}
	}
}
