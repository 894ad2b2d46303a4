package com.baidu.platformsdk.protocol;

import com.baidu.platformsdk.BDPlatformSetting;

/**
 * 服务器地址与运行模式
 */
public class SdkConfig {
    // 账号服务器
    public static String baseUrl = "https://sdk.game.baidu.com/account/";
    // 支付服务器
    public static String payUrl = "https://sdk.game.baidu.com/pay/";
    // 实名认证、云游戏登录
    public static String BASE_URL = "https://sdk.game.baidu.com/account/";
    // 统计
    public static String statisticsUrl = "https://sdk.game.baidu.com/statistics/";
    // 云游戏模式
    public static boolean cloudGameMode = false;
    public static BDPlatformSetting.Domain domain = BDPlatformSetting.Domain.DOMAIN_ONLINE;

    public static void setCloudGameMode(boolean value) {
        cloudGameMode = value;
    }
}
