/*
 * Base for pay flows that count as ready whenever the channel offers at least one pay mode.
 */
package com.baidu.platformsdk.pay.channel.flow;

public abstract class ChannelListPayFlow extends PayFlow {
    @Override
    protected boolean isChannelReady() {
        if (channel.getModes().size() > 0)
            return true;
        return false;
    }
}
