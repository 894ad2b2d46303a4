package com.baidu.platformsdk.account.coder;

import android.content.Context;

/**
 * 绑定手机：手机号+短信验证码；换绑时另带密保邮箱验证码，或原手机号及其验证码.<br/>
 * BindType 0 直接绑定，1 经密保邮箱验证，2 经原手机验证
 */
public class QuickBindRequest extends FieldsRequest<Void> {

    private static final short ACT_CODE = 84;

    private QuickBindRequest(Context context) {
        super(context, ACT_CODE);
    }

    public static QuickBindRequest create(Context context, String accessToken, String phone, String code) {
        QuickBindRequest request = new QuickBindRequest(context);
        request.put("AccessToken", accessToken).put("PhoneNo", phone).put("VerifyCode", code).put("BindType", "0");
        return request;
    }

    public static QuickBindRequest create(Context context, String accessToken, String phone, String code, String emailCode) {
        QuickBindRequest request = create(context, accessToken, phone, code);
        request.put("BindType", "1").put("SecurityCode", emailCode);
        return request;
    }

    public static QuickBindRequest create(Context context, String accessToken, String phone, String code, String oldPhone, String oldPhoneCode) {
        QuickBindRequest request = create(context, accessToken, phone, code);
        request.put("BindType", "2").put("OldPhoneNo", oldPhone).put("SecurityCode", oldPhoneCode);
        return request;
    }
}
