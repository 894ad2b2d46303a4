/*
 * Base for pay flows tied to one pay mode, chosen by the id given to the constructor; the flow is
 * ready only when that id is found among the channel's modes, and the match becomes the selected
 * channel.
 */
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
        PayChannel chosenChannel = findChannel(channelName);
        boolean channelStatus;
        if (chosenChannel == null) {
            channelStatus = false;
        }
        else {
            // The result overloads of runResultFlow that read the selected channel take its query
            // time and pay id from here.
            selectedChannel = chosenChannel;
            LogUtils.info(AliPayFlow.class.getSimpleName(), "paychannel ok");
            channelStatus = true;

        }
        return channelStatus;
    }
}
