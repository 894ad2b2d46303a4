package com.baidu.platformsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取宿主 AndroidManifest 的 meta-data
 */
public class SdkTypeUtil {

	public static int getMetaDataInt(Context context, String key, int def) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? def : info.metaData.getInt(key, def);
		} catch (PackageManager.NameNotFoundException e) {
			return def;
		}
	}
}
