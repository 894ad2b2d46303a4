package com.baidu.platformsdk.account.coder;

import android.content.Context;

/**
 * 游客升级：注册新的独代手机帐号（手机号+短信验证码）
 */
public class ModifyPasswordRequest extends SignLoginRequest {

    private static final short ACT_CODE = 86;

    private ModifyPasswordRequest(Context context) {
        super(context, ACT_CODE, 1);
    }

    public static ModifyPasswordRequest create(Context context, String accessToken, String phone, String smsCode) {
        ModifyPasswordRequest request = new ModifyPasswordRequest(context);
        request.put("AccessToken", accessToken).put("mobileNo", phone).put("code", smsCode);
        request.setLocalAccount(phone);
        return request;
    }
}
