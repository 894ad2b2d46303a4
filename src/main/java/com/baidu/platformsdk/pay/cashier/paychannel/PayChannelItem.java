package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.resource.ResourceUtils;

/**
 * 渠道列表的一行：图标、名称、说明、角标
 */
public class PayChannelItem extends LinearLayout {

    private final PayChannelInfo channel;
    private final ImageView markView;
    private final TextView infoView;

    public PayChannelItem(Context context, PayChannelInfo channel) {
        super(context);
        this.channel = channel;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageResource(ResourceUtils.getDrawableId(context, ChannelUtil.getIconName(channel.getCode())));
        addView(icon);
        TextView name = new TextView(context);
        name.setText(channel.getName());
        addView(name);
        infoView = new TextView(context);
        addView(infoView);
        markView = new ImageView(context);
        addView(markView);
        updateInfo(ChannelUtil.getDisplayInfo(context, channel));
        setActivityMark(ChannelUtil.getMarkIconResId(context, channel));
    }

    public PayChannelInfo getChannel() {
        return channel;
    }

    public void updateInfo(String info) {
        infoView.setText(info);
    }

    public void setActivityMark(int resId) {
        if (resId == 0) {
            markView.setImageDrawable(null);
        } else {
            markView.setImageResource(resId);
        }
    }
}
