package com.baidu.platformsdk.account.coder;

import android.content.Context;

/**
 * 游客升级：注册新的独代帐号（用户名+密码）
 */
public class QueryRequest extends SignLoginRequest {

    private static final short ACT_CODE = 89;

    private QueryRequest(Context context) {
        super(context, ACT_CODE, 1);
    }

    public static QueryRequest create(Context context, String accessToken, String userName, String password) {
        QueryRequest request = new QueryRequest(context);
        request.put("AccessToken", accessToken).put("UserName", userName).put("Password", password);
        request.setLocalAccount(userName);
        return request;
    }
}
