package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 为帐号设置登录名与密码（名下验证码由 BindUsernameRequest 发送）.<br/>
 * 游客绑定用 create，正式帐号用 createWithToken；成功后回包的登录（百度帐号）更新为登录用户，结果为 LoginContext（含提示）
 */
public class AccountLinkRequest extends SignLoginRequest {

    private static final short ACT_GUEST = 91;
    private static final short ACT_TOKEN = 92;

    private String account;

    private AccountLinkRequest(Context context, short act) {
        super(context, act, 0);
    }

    public static AccountLinkRequest create(Context context, String accessToken, String account, String verifyCode, String password) {
        return createInternal(context, ACT_GUEST, accessToken, account, verifyCode, password);
    }

    public static AccountLinkRequest createWithToken(Context context, String accessToken, String account, String verifyCode, String password) {
        return createInternal(context, ACT_TOKEN, accessToken, account, verifyCode, password);
    }

    private static AccountLinkRequest createInternal(Context context, short act, String accessToken, String account, String verifyCode, String password) {
        AccountLinkRequest request = new AccountLinkRequest(context, act);
        request.account = account;
        request.put("AccessToken", accessToken).put("UserName", account).put("VerifyCode", verifyCode).put("Password", password);
        return request;
    }

    @Override
    protected void onLoginSuccess(ProtocolContext pctx, int errorCode, Pair2<String, Object> result, Object user, JSONObject json) {
        super.onLoginSuccess(pctx, errorCode, result, user, json);
        result.second = SignLoginRequest.toLoginContext(JsonUtils.getString(json, "AccessToken"), account, 0, json);
    }
}
