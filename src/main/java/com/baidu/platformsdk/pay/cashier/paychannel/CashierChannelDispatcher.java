package com.baidu.platformsdk.pay.cashier.paychannel;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.PayChannelConfig;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.pay.channel.PayChannelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银台的支付渠道：渠道配置中的渠道组，上次使用的渠道作为推荐渠道
 */
public class CashierChannelDispatcher {

    private PaymodeViewControllerDispatcher dispatcher;
    private PayChannelConfig config;
    private boolean released;
    private PayChannelInfo currentChannel;

    public CashierChannelDispatcher(PaymodeViewControllerDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void loadChannels() {
        released = false;
        PayChannelUtils.loadPayChannels(dispatcher.getContext(), new ICallback<PayChannelConfig>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, PayChannelConfig data) {
                if (released) {
                    return;
                }
                if (data == null) {
                    // 渠道取不到：显示重试（重试时 onDetached 重新加载）
                    dispatcher.startFirstPartOperation(resultDesc);
                    return;
                }
                boolean first = config == null;
                config = data;
                if (first) {
                    // 渠道到齐后建立收银台界面
                    dispatcher.initHandler();
                } else {
                    dispatcher.dispatchPartOperation(PaymodeViewControllerDispatcher.OP_CHANNEL_REFRESH);
                }
            }
        });
    }

    public void release() {
        released = true;
    }

    /** 收银台的渠道：上次使用的渠道（配置中已从渠道组取出）排在最前 */
    public List<PayChannelInfo> getChannels() {
        List<PayChannelInfo> channels = new ArrayList<PayChannelInfo>();
        if (getRecommendChannel() != null) {
            channels.add(getRecommendChannel());
        }
        channels.addAll(getChannelList());
        return channels;
    }

    /** 推荐渠道以外的渠道（CashierChannelView 另行显示推荐渠道） */
    public List<PayChannelInfo> getChannelList() {
        if (config == null || config.getChannels() == null) {
            return new ArrayList<PayChannelInfo>();
        }
        return config.getChannels();
    }

    /** 百度豆渠道组（余额支付用） */
    public PayChannelInfo getBaiduBeanChannel() {
        return config == null ? null : config.getBaiduBeanChannel();
    }

    /** 上次使用的渠道 */
    public PayChannelInfo getRecommendChannel() {
        return config == null ? null : config.getLastUsedChannel();
    }

    public boolean isChannelEnabled(PayChannelInfo channel) {
        return channel != null && channel.getModes() != null && !channel.getModes().isEmpty();
    }

    public void payChannel(PayChannelInfo channel) {
        currentChannel = channel;
        dispatcher.payChannel(channel);
    }

    /** 最近一次选择支付的渠道（渠道配置刷新后更新它的显示） */
    public PayChannelInfo getCurrentChannel() {
        return currentChannel;
    }

    public boolean isShowRecommend() {
        return getRecommendChannel() != null;
    }
}
