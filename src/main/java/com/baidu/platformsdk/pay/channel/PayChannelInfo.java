/*
 * Describes one payment channel: a display name, a code that the PayChannelUtils checks compare
 * without regard to case, a sort priority, an optional tip, and the modes whose amount limits
 * decide which amounts the channel accepts.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

public class PayChannelInfo {
    private String name;
    private String code;
    private int priority = 0;   // channels with a non-zero priority are listed first
    /**
     * When this list is null or empty, interceptPay shows a tip and blocks payment through this
     * channel.
     */
    private List<PayChannel<?>> modes;
    private String tip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public List<PayChannel<?>> getModes() {
        return modes;
    }

    public void setModes(List<PayChannel<?>> modes) {
        this.modes = modes;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
