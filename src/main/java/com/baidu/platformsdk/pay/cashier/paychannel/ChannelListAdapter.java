package com.baidu.platformsdk.pay.cashier.paychannel;

import android.content.Context;
import android.view.View;

import com.baidu.platformsdk.pay.channel.PayChannelInfo;

import java.util.List;

/**
 * 渠道列表的数据；点击一行即用该渠道支付
 */
public class ChannelListAdapter {

    private final Context context;
    private final List<PayChannelInfo> channels;
    private final int channelType;
    private final CashierChannelDispatcher dispatcher;

    public ChannelListAdapter(Context context, List<PayChannelInfo> channels, int channelType, CashierChannelDispatcher dispatcher) {
        this.context = context;
        this.channels = channels;
        this.channelType = channelType;
        this.dispatcher = dispatcher;
    }

    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    public PayChannelItem createItem(int position) {
        final PayChannelInfo channel = channels.get(position);
        PayChannelItem item = new PayChannelItem(context, channel);
        item.setEnabled(dispatcher.isChannelEnabled(channel));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatcher.payChannel(channel);
            }
        });
        return item;
    }
}
