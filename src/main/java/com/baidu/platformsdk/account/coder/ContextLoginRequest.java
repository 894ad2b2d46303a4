package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONObject;

/**
 * 独代帐号升级：以升级提示中的 AccessToken 与百度帐号的 BDUSS 登录，成功后结果为 LoginContext
 */
public class ContextLoginRequest extends SignLoginRequest {

    private static final short ACT_CODE = 83;

    private LoginContext loginContext;

    private ContextLoginRequest(Context context) {
        super(context, ACT_CODE, 0);
    }

    public static ContextLoginRequest create(Context context, LoginContext loginContext, String bduss) {
        ContextLoginRequest request = new ContextLoginRequest(context);
        request.loginContext = loginContext;
        request.put("AccessToken", loginContext.getAccessToken()).put("BDUSS", bduss);
        return request;
    }

    @Override
    protected void onLoginSuccess(ProtocolContext pctx, int errorCode,
            Pair2<String, Object> resultInfo, Object userObject, JSONObject resultJson) {
        super.onLoginSuccess(pctx, errorCode, resultInfo, userObject, resultJson);
        LoginUser user = (LoginUser) userObject;
        // 删除本地旧帐号的登录记录
        AccountActions.deletePassportById(getAppContext(), loginContext.getAccountType(), loginContext.getAccountName());
        resultInfo.second = toLoginContext(user.getAccessToken(), user.getAccountName(), 0, resultJson);
    }
}
