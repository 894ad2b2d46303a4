package com.baidu.platformsdk.account.coder;

import android.content.Context;

/**
 * 游客升级：绑定百度帐号（百度登录后的帐号名+BDUSS）
 */
public class ProfileRequest extends SignLoginRequest {

    private static final short ACT_CODE = 90;

    private ProfileRequest(Context context) {
        super(context, ACT_CODE, 0);
    }

    public static ProfileRequest create(Context context, String accessToken, String userName, String bduss) {
        ProfileRequest request = new ProfileRequest(context);
        request.put("AccessToken", accessToken).put("UserName", userName).put("BDUSS", bduss);
        request.setLocalAccount(userName);
        return request;
    }
}
