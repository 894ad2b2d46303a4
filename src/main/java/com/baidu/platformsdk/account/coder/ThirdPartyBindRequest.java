package com.baidu.platformsdk.account.coder;

import android.content.Context;

/**
 * 游客升级：绑定已有的独代手机帐号（手机号+短信验证码）
 */
public class ThirdPartyBindRequest extends SignLoginRequest {

    private static final short ACT_CODE = 88;

    private ThirdPartyBindRequest(Context context) {
        super(context, ACT_CODE, 1);
    }

    public static ThirdPartyBindRequest create(Context context, String phone, String smsCode, String accessToken) {
        ThirdPartyBindRequest request = new ThirdPartyBindRequest(context);
        request.put("AccessToken", accessToken).put("mobileNo", phone).put("code", smsCode);
        request.setLocalAccount(phone);
        return request;
    }
}
