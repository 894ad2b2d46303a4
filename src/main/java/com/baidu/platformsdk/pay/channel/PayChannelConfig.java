package com.baidu.platformsdk.pay.channel;

import java.util.List;

public class PayChannelConfig {

    private PayChannelInfo weixinChannel;
    private PayChannelInfo baiduBeanChannel;
    private List<PayChannelInfo> channels;

    public PayChannelInfo getWeixinChannel() {
        return weixinChannel;
    }

    public void setWeixinChannel(PayChannelInfo weixinChannel) {
        this.weixinChannel = weixinChannel;
    }

    public PayChannelInfo getBaiduBeanChannel() {
        return baiduBeanChannel;
    }

    public void setBaiduBeanChannel(PayChannelInfo baiduBeanChannel) {
        this.baiduBeanChannel = baiduBeanChannel;
    }

    public List<PayChannelInfo> getChannels() {
        return channels;
    }

    public void setChannels(List<PayChannelInfo> channels) {
        this.channels = channels;
    }

}
