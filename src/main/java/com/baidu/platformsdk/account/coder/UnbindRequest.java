package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

/**
 * 向独代手机号发送短信验证码（未登录时也可发送）.<br/>
 * option：1 注册，2 登录，3 游客升级为新手机帐号，4 游客升级绑定已有手机帐号；113 表示已发送的验证码仍有效
 */
public class UnbindRequest extends FieldsRequest<Void> {

    private static final short ACT_CODE = 85;

    private UnbindRequest(Context context) {
        super(context, ACT_CODE);
    }

    public static UnbindRequest create(Context context, String accessToken, String phone, String option) {
        UnbindRequest request = new UnbindRequest(context);
        request.put("AccessToken", TextUtils.isEmpty(accessToken) ? null : accessToken);
        request.put("mobileNo", phone).put("option", option);
        return request;
    }
}
