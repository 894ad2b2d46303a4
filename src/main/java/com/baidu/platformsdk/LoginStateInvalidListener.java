package com.baidu.platformsdk;

import android.content.Context;

/**
 * 登录状态失效监听（会话失效、被踢下线等）
 */
public interface LoginStateInvalidListener {

	void onLoginStateInvalid(Context context, String tip);
}
