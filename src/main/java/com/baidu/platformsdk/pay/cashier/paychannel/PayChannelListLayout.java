package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.widget.LinearLayout;

import com.baidu.platformsdk.pay.channel.PayChannelInfo;

/**
 * 竖排的渠道列表
 */
public class PayChannelListLayout extends LinearLayout {

    private ChannelListAdapter adapter;

    public PayChannelListLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ChannelListAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void refresh() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.createItem(i));
        }
    }

    public PayChannelItem findItem(PayChannelInfo channel) {
        for (int i = 0; i < getChildCount(); i++) {
            PayChannelItem item = (PayChannelItem) getChildAt(i);
            if (item.getChannel() == channel) {
                return item;
            }
        }
        return null;
    }
}
