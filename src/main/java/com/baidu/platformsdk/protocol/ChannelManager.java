package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.SdkTypeUtil;

/**
 * 渠道号：manifest meta-data BDChannelID，未设置时为默认渠道
 */
class ChannelManager {
    private static final String CHANNEL_KEY = "BDChannelID";
    private static final String DEFAULT_CHANNEL = "13744";
    private String channel;

    void load(Context context) {
        channel = SdkTypeUtil.getMetaDataString(context, CHANNEL_KEY);
    }

    String getChannel(Context context) {
        if (channel == null) {
            load(context);
        }
        return TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
    }
}
