package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 独代（Bridetra）帐号登录：帐号+密码，或帐号+自动登录签名.<br/>
 * 34100 可升级为百度帐号、34101 提示升级时，结果为 LoginContext
 */
public class LoginRequest extends SignLoginRequest {

    private static final short ACT_PASSWORD = 81;
    private static final short ACT_TOKEN = 82;

    private final String accountName;

    private LoginRequest(Context context, short act, String accountName) {
        super(context, act, 1);
        this.accountName = accountName;
        setLocalAccount(accountName);
    }

    public static LoginRequest newInstance(Context context, String userName, String password) {
        LoginRequest request = new LoginRequest(context, ACT_PASSWORD, userName);
        request.put("UserName", userName).put("Password", password);
        return request;
    }

    public static LoginRequest newTokenInstance(Context context, String userName, String autoLoginSign) {
        LoginRequest request = new LoginRequest(context, ACT_TOKEN, userName);
        request.put("UserName", userName).put("AutoLoginSign", autoLoginSign);
        return request;
    }

    @Override
    protected boolean handleOtherResult(ProtocolContext pctx, int errorCode,
            Pair2<String, Object> resultInfo, JSONObject resultJson) {
        if (errorCode == AccountActions.RESULT_CODE_34100 || errorCode == AccountActions.RESULT_CODE_34101) {
            resultInfo.second = toLoginContext(JsonUtils.getString(resultJson, "AccessToken"), accountName, 1, resultJson);
        }
        return true;
    }
}
