package com.baidu.platformsdk.account.coder;

import android.content.Context;

/**
 * 校验帐号：百度用户 id 与帐号名是否为同一帐号（0 为是）
 */
public class AccountValidateRequest extends FieldsRequest<Object> {

    private static final short ACT_CODE = 93;

    private AccountValidateRequest(Context context) {
        super(context, ACT_CODE);
    }

    public static AccountValidateRequest create(Context context, String baiduUserId, String userName) {
        AccountValidateRequest request = new AccountValidateRequest(context);
        request.put("BaiduUserId", baiduUserId).put("UserName", userName);
        return request;
    }
}
