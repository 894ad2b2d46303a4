/*
 * Static holders for the session values that CloudGameManager copies in on a cloud login.
 */
package com.baidu.platformsdk.account.cloudGame;

public class CloudGameSession{//云游戏登录时收到的会话信息
	public static String accessToken;
	public static String uid;
	public static String ip;
	public static String appId;
	private static final String configFileName = "config";
}
