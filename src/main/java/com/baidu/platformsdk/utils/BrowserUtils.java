package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {

	/** 用系统浏览器打开 */
	public static void openUrl(Activity activity, String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
