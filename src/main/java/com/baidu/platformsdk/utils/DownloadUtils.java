package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DownloadUtils {

	/** 交给系统浏览器下载 */
	public static void startDownload(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
