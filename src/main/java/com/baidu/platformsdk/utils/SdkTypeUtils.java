package com.baidu.platformsdk.utils;

import android.content.Context;

/**
 * SDK 类型（meta-data BDSDKType），-1 表示未设置
 */
public class SdkTypeUtils {
    public static final String SDK_TYPE_KEY = "BDSDKType";

    public static int getSdkType(Context context) {
        return SdkTypeUtil.getMetaDataInt(context, SDK_TYPE_KEY, -1);
    }
}
