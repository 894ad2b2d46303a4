package com.baidu.platformsdk.account.coder;

import android.content.Context;

/**
 * 游客升级：绑定已有的独代帐号（帐号+密码）
 */
public class TokenRefreshRequest extends SignLoginRequest {

    private static final short ACT_CODE = 87;

    private TokenRefreshRequest(Context context) {
        super(context, ACT_CODE, 1);
    }

    public static TokenRefreshRequest create(Context context, String accessToken, String userName, String password) {
        TokenRefreshRequest request = new TokenRefreshRequest(context);
        request.put("AccessToken", accessToken).put("UserName", userName).put("Password", password);
        request.setLocalAccount(userName);
        return request;
    }
}
