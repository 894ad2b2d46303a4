package com.baidu.platformsdk;

/**
 * SDK 设置
 */
public class BDPlatformSetting {

    /**
     * 服务器环境：DOMAIN_DEBUG 时请求头带 Debug: 1
     */
    public enum Domain {
        DOMAIN_ONLINE,
        DOMAIN_DEBUG
    }
}
