package com.bridetra.platform.util;

public final class UrlConstants {
    /** 运营服务地址，可在设置中改指 */
    public static String serverUrl = "https://sdk.m.duoku.com/openapi/sdk/getdata";
    /** 登录返回的 screen_landscape_flag */
    public static int screenLandscapeFlag;
    /** 登录返回的 download_flag == 1：游戏在 SDK 内下载 */
    public static boolean downloadInSdk;
    /** 热门游戏页面地址 */
    public static String hotGameUrl;
}
