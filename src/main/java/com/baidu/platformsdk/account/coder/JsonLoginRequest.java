/*
 * Logs in with a JSON body built by the caller: create keeps the given JSONObject and
 * buildRequestBody returns it, so the caller chooses every field that is sent. parseUser then
 * requires AccountID and AutoLoginSign and attaches a uid type 0 auto-login token. It copies a
 * stored BDUSS when a passport exists and fails the login if TokenValidator rejects the user.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.authenticate.TokenValidator;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

import org.json.JSONObject;

/**
 * 百度帐号json登录协议.<br/>
 */
public class JsonLoginRequest extends BaseLoginRequest {

    private final static short ACT_CODE = 31;

    private JSONObject requestJson;

    private JsonLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static JsonLoginRequest create(Context context, JSONObject defaultRequest) {
        JsonLoginRequest request = new JsonLoginRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(ACT_CODE);
        // The object is kept by reference, so changes the caller makes before buildRequestBody
        // runs show up in the body.
        request.requestJson = defaultRequest;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) {
        // Returns the stored object itself, with no field added.
        return requestJson;
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject body) {
        super.parseUser(user, body);
        Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);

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
        // The type is fixed at 0, so the TokenValidator check below applies to every user parsed
        // by this request.
        token.setAutoLoginUidType(0);
        token.setAutoLoginUid(uid);
        token.setAutoLoginSign(sign);

        // Unlike the password and token logins, this login sets no local account name on the user.
        user.setAutoLoginToken(token);

        BDPlatformPassport passport = getProtocolContext().getPassport(getAppContext(), token);
        if (passport != null) {
            user.setBaiduBduss(passport.getBaiduBDUSS());
        }

        // A user rejected by TokenValidator keeps the attached token and BDUSS, but the result
        // reports failure with the bdp_error_token_invalid string.
        if (!TokenValidator.isValid(getAppContext(), user)) {
            result.first = false;
            result.second = ResStringUtils.getString(getAppContext(), "bdp_error_token_invalid");
        }

        return result;
    }
}
