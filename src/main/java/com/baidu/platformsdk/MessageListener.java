package com.baidu.platformsdk;

/**
 * 服务器消息监听
 */
public interface MessageListener {

	void onMessageCallback(int code, String msg);
}
