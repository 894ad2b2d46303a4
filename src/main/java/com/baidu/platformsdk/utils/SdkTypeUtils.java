package com.baidu.platformsdk.utils;

import android.content.Context;

public class SdkTypeUtils {

	/** meta-data BDPlatformType，未配置为 -1 */
	public static int getSdkType(Context context) {
		return SdkTypeUtil.getMetaDataInt(context, "BDPlatformType", -1);
	}
}
