package com.baidu.platformsdk.config;

/**
 * 游戏设置的 SDK 回调配置
 */
public class SdkBaiduConfig {
}
