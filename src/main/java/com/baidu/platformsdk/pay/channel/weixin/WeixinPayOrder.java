/*
 * Holds one WeChat order reply: the cash order serial, the parameter string handed to the WeChat
 * pay call, and the upgrade URL and version used to install or update WeChat.
 */
package com.baidu.platformsdk.pay.channel.weixin;

public class WeixinPayOrder {
    private String orderSerial;
    private String parameter;
    private String upgradeUrl;
    /**
     * Stays 0 when the reply has no UpgradeVersion, because WeixinOrderCoder sets it only for a
     * present number.
     */
    private int upgradeVersion;

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getUpgradeUrl() {
        return upgradeUrl;
    }

    public void setUpgradeUrl(String upgradeUrl) {
        this.upgradeUrl = upgradeUrl;
    }


    public int getUpgradeVersion() {
        return upgradeVersion;
    }

    public void setUpgradeVersion(int upgradeVersion) {
        this.upgradeVersion = upgradeVersion;
    }
}
