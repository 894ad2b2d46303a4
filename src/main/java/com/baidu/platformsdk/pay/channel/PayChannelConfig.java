/*
 * Holds the result of loading payment channels: the list of remaining selectable channels, plus
 * the last used channel and the baiduBeanChannel, both of which PayChannelUtils removes from that
 * list. Each field is set separately and may be null.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

public class PayChannelConfig {

    private PayChannelInfo lastUsedChannel;
    private PayChannelInfo baiduBeanChannel;
    private List<PayChannelInfo> channels;

    public PayChannelInfo getLastUsedChannel() {
        return lastUsedChannel;
    }

    public void setLastUsedChannel(PayChannelInfo lastUsedChannel) {
        this.lastUsedChannel = lastUsedChannel;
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
