package com.baidu.platformsdk.pay.channel.flow;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.ali.AliPayFlow;
import com.baidu.platformsdk.utils.LogUtils;

public abstract class ChannelNamePayFlow extends PayFlow {
    private String channelName;

    public ChannelNamePayFlow(String modeName) {
        this.channelName = modeName;
    }

    @Override
    protected boolean isChannelReady() {
        PayChannel choosenChannle = findChannel(channelName);
        boolean channelStatus;
        if (choosenChannle == null) {
            channelStatus = false;
        }
        else {
            selectedChannel = choosenChannle;
            LogUtils.info(AliPayFlow.class.getSimpleName(), "paychannel ok");
            channelStatus = true;

        }
        return channelStatus;
    }
}
