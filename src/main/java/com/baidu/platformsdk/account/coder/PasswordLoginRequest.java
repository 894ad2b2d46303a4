/*
 * Logs in with a user name, password and verification code, sent as userName, password and VerCode
 * in an AES-encrypted body under act 65. On success, parseUser requires AccountID and
 * AutoLoginSign in the response and stores them as an auto-login token of uid type 1. The typed
 * user name becomes the local account name. Unlike the token and JSON logins, this login does no
 * passport lookup and no TokenValidator check.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度帐号登录协议.<br/>
 */
public class PasswordLoginRequest extends BaseLoginRequest {

    private final static short ACT_CODE = 65;

    private String username;
    
    private String password;
    
    private String verCode;

    private PasswordLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static PasswordLoginRequest create(Context context, String username, String password, String verCode) {
        PasswordLoginRequest request = new PasswordLoginRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(ACT_CODE);
        request.username = username;
        request.password = password;
        request.verCode = verCode;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("userName", username);
        body.put("password", password);
        // A null verCode leaves the VerCode key out, because org.json's put removes a key whose
        // value is null.
        body.put("VerCode", verCode);
        return body;
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject body) {
        super.parseUser(user, body);
        Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);

        // The checks run in order, so a response missing both fields reports only AccountID as
        // absent.
        String uid = JsonUtils.getString(body, "AccountID");
        if (TextUtils.isEmpty(uid)) {
            result.first = false;
            result.second = formatAbsentError("AccountID");
            return result;
        }

        String sign = JsonUtils.getString(body, "AutoLoginSign");
        if (TextUtils.isEmpty(sign)) {
            result.first = false;
            result.second = formatAbsentError("AutoLoginSign");
            return result;
        }

        AutoLoginToken token = new AutoLoginToken();
        // AutoLoginRequest sends a token's type as AccountIDType and turns off the new-login-user
        // update for any type other than 0, which includes this type 1.
        token.setAutoLoginUidType(1);
        token.setAutoLoginUid(uid);
        token.setAutoLoginSign(sign);

        // The name the user typed is stored here, not a name from the response.
        user.setLocalAccountName(username);
        user.setAutoLoginToken(token);

        return result;
    }
}
