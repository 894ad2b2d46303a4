/*
 * Logs in again with a saved auto-login token. create stores the local account name and the token,
 * and buildRequestBody sends the token's uid type, uid and sign. The BaseLoginRequest flow then
 * hands the response to parseUser, or to handleOtherResult for other result codes. parseUser
 * builds a fresh token from the returned AccountID and AutoLoginSign, keeping the original uid
 * type, and copies a stored BDUSS when the ProtocolContext has a passport for that token. A token
 * of uid type 0 must also pass TokenValidator, or the login is reported as failed.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.authenticate.TokenValidator;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度帐号token登录协议.<br/>
 */
public class AutoLoginRequest extends BaseLoginRequest {

    /**
     * Value given to setAct in create.
     */
    private final static short ACT_CODE = 46;

    private String userName;

    private AutoLoginToken autoLoginToken;

    private AutoLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static AutoLoginRequest create(Context context, String userName, AutoLoginToken autologinToken) {
        AutoLoginRequest request = new AutoLoginRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(ACT_CODE);
        request.userName = userName;
        request.autoLoginToken = autologinToken;

        // A uid type 0 token leaves the base class's update-new-login-user flag as it is; any
        // other type turns the flag off.
        if (autologinToken.getAutoLoginUidType() != 0) {
            request.setUpdateNewLoginUser(false);
        }
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();

        // The uid type goes out as a string, so type 2 is sent as "2"; the uid and the sign are
        // sent as stored.
        body.put("AccountIDType", String.valueOf(this.autoLoginToken.getAutoLoginUidType()));
        body.put("AccountIDValue", this.autoLoginToken.getAutoLoginUid());
        body.put("AutoLoginSign", this.autoLoginToken.getAutoLoginSign());

        return body;
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject body) {
        // Base parsing runs first, whatever the checks below decide.
        super.parseUser(user, body);
        Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);

        // A missing or empty AccountID ends parsing with a failure pair whose message names the
        // absent field, and the user gets no new token.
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

        // The new token keeps the request's uid type but takes its uid and sign from the response,
        // so a sign returned by the server replaces the one that was sent.
        AutoLoginToken token = new AutoLoginToken();
        token.setAutoLoginUidType(this.autoLoginToken.getAutoLoginUidType());
        token.setAutoLoginUid(uid);
        token.setAutoLoginSign(sign);

        user.setLocalAccountName(userName);
        user.setAutoLoginToken(token);

        // The passport is looked up with the new token; if none exists, the user's BDUSS is left
        // unchanged.
        BDPlatformPassport passport = getProtocolContext().getPassport(getAppContext(), token);
        if (passport != null) {
            user.setBaiduBduss(passport.getBaiduBDUSS());
        }
        // The type read here equals the request's type. A type 0 user rejected by TokenValidator
        // turns the result into a failure carrying the bdp_error_token_invalid string.
        if (user.getAutoLoginToken().getAutoLoginUidType() == 0 && !TokenValidator.isValid(getAppContext(), user)) {
            result.first = false;
            result.second = ResStringUtils.getString(getAppContext(), "bdp_error_token_invalid");
        }

        return result;
    }

    @Override
    protected boolean handleOtherResult(ProtocolContext context, int code,
            Pair2<String, Object> result, JSONObject body) {
        // Codes not listed here leave result untouched, and true is returned for every code.
        switch (code) {
            case AccountActions.RESULT_CODE_36005:
                // Result code 36005 marks the token that was sent as invalid in the
                // ProtocolContext.
                context.markAutoLoginTokenInvalid(getAppContext(), autoLoginToken);
                break;

            case AccountActions.RESULT_CODE_36100:
                // For result code 36100, a type 0 token only clears result.second. Any other type
                // drops the stored passport and returns a LoginContext built from the response's
                // AccessToken and alert title and body, together with the local account name and
                // the uid type.
                if (autoLoginToken.getAutoLoginUidType() == 0) {
                    result.second = null;
                } else {
                    context.deletePassport(getAppContext(), autoLoginToken);
                    LoginContext loginContext = new LoginContext();
                    loginContext.setAccessToken(JsonUtils.getString(body, "AccessToken"));
                    loginContext.setAccountName(userName);
                    loginContext.setAccountType(autoLoginToken.getAutoLoginUidType());
                    LoginGuide guide = new LoginGuide();
                    guide.setTitle(JsonUtils.getString(body, "AlertMessageTitle"));
                    guide.setContent(JsonUtils.getString(body, "AlertMessageBody"));
                    loginContext.setGuide(guide);
                    result.second = loginContext;
                }
                break;
        }
        return true;
    }

}
