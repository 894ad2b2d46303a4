package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannelContract;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.resource.ResourceUtils;

import java.util.Locale;

/**
 * 渠道组的图标与角标
 */
public class ChannelUtil {

    private static final String ICON_PREFIX = "bdp_paycenter_ic_channel_";

    /** 角标图片（PayChannelContract.Decoration），无角标返回 0 */
    public static int getMarkIconResId(Context context, PayChannelInfo channel) {
        if (channel == null) {
            return 0;
        }
        String name;
        switch (channel.getPriority()) {
            case PayChannelContract.Decoration.DISCOUNT:
                name = "bdp_paycenter_ic_mark_discount";
                break;
            case PayChannelContract.Decoration.REBATE:
                name = "bdp_paycenter_ic_mark_rebate";
                break;
            case PayChannelContract.Decoration.RECOMMEND:
                name = "bdp_paycenter_ic_mark_recommend";
                break;
            case PayChannelContract.Decoration.MINUS_NEW:
                name = "bdp_paycenter_ic_mark_minus_new";
                break;
            case PayChannelContract.Decoration.MINUS:
                name = "bdp_paycenter_ic_mark_minus";
                break;
            default:
                return 0;
        }
        return ResourceUtils.getDrawableId(context, name);
    }

    /** 渠道组图标的 drawable 名称 */
    public static String getIconName(String groupCode) {
        if (TextUtils.isEmpty(groupCode)) {
            return ICON_PREFIX + "default";
        }
        return ICON_PREFIX + groupCode.toLowerCase(Locale.US);
    }

    /** 渠道行的说明文字 */
    public static String getDisplayInfo(Context context, PayChannelInfo channel) {
        return channel == null || channel.getTip() == null ? "" : channel.getTip();
    }
}
