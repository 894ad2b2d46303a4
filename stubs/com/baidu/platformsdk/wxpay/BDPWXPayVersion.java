/*
 * Stand-in for the WeChat pay plugin (com.baidu.platformsdk.wxpay): the installed versions of
 * WeChat, of the plugin apk and of this plugin SDK; 0 when not installed.
 */
package com.baidu.platformsdk.wxpay;

public class BDPWXPayVersion {
    private final int weiXinVersion;
    private final int weiXinPlugInVersion;
    private final int weiXinPlugInSDKVersion;

    BDPWXPayVersion(int weiXinVersion, int weiXinPlugInVersion, int weiXinPlugInSDKVersion) {
        this.weiXinVersion = weiXinVersion;
        this.weiXinPlugInVersion = weiXinPlugInVersion;
        this.weiXinPlugInSDKVersion = weiXinPlugInSDKVersion;
    }

    public int getWeiXinVersion() {
        return weiXinVersion;
    }

    public int getWeiXinPlugInVersion() {
        return weiXinPlugInVersion;
    }

    public int getWeiXinPlugInSDKVersion() {
        return weiXinPlugInSDKVersion;
    }
}
