package com.baidu.platformsdk.utils;

import android.os.Environment;

/**
 * 外部存储
 */
public class StorageUtils {

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
