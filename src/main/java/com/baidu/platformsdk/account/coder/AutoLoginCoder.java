/*
 * Performs an automatic login from a stored AutoLoginToken under act code 62, built on
 * BaseLoginRequest. create stores the local user name and the token, and buildRequestBody sends
 * the token's type, uid and sign. On success, parseUser puts a refreshed token on the LoginUser
 * and attaches the BDUSS from the passport that the ProtocolContext holds for that token.
 * handleOtherResult handles two error codes: it either deletes the stored passport and returns a
 * LoginContext with an alert guide, or marks the token invalid.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginCoder extends BaseLoginRequest {
    private static final short PROTOCOL_CODE = 62;

    private String userName;
    private AutoLoginToken autoLoginToken;

    private AutoLoginCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    public static AutoLoginCoder create(Context context, String userName, AutoLoginToken token) {
        AutoLoginCoder autoLoginCoder
                = new AutoLoginCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        autoLoginCoder.setEncryptType(ENCRYPT_AES);
        autoLoginCoder.setAct(PROTOCOL_CODE);

        autoLoginCoder.userName = userName;
        autoLoginCoder.autoLoginToken = token;
        // Any token type other than 0 turns off updating of the new login user in the base class;
        // type 0 keeps the base default.
        if (token.getAutoLoginUidType() != 0) {
            autoLoginCoder.setUpdateNewLoginUser(false);
        }
        return autoLoginCoder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        // The uid type is sent as a string, so type 4 goes out as "4".
        body.put("AccountIDType", String.valueOf(autoLoginToken.getAutoLoginUidType()));
        body.put("AccountIDValue", autoLoginToken.getAutoLoginUid());
        body.put("guestAutoLoginSign", autoLoginToken.getAutoLoginSign());
        return body;
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject json) {
        // The base parse runs first, but its return value is ignored; only the checks below decide
        // the returned pair.
        super.parseUser(user, json);

        // (true, null) means success. The first empty field, AccountID then AutoLoginSign, sets
        // first to false and puts its absence message in second.
        Pair2<Boolean, String> error = new Pair2<Boolean, String>(true, null);

        String accountId = JsonUtils.getString(json, "AccountID");
        if (TextUtils.isEmpty(accountId)) {
            error.first = false;
            error.second = formatAbsentError("AccountID");
            return error;
        }
        String autoLoginSign = JsonUtils.getString(json, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            error.first = false;
            error.second = formatAbsentError("AutoLoginSign");
            return error;
        }
        // The new token keeps this request's uid type but takes the id and sign from the reply, so
        // each successful auto login replaces the stored credentials.
        AutoLoginToken token = new AutoLoginToken();
        token.setAutoLoginUidType(this.autoLoginToken.getAutoLoginUidType());
        token.setAutoLoginUid(accountId);
        token.setAutoLoginSign(autoLoginSign);

        user.setLocalAccountName(userName);
        user.setAutoLoginToken(token);


        ProtocolContext protocolContext = getProtocolContext();
        // 取该令牌对应的百度账号
        BDPlatformPassport passport = protocolContext.getPassport(getAppContext(), token);
        // With no stored passport the BDUSS is left unset, and the login still counts as
        // successful.
        if (passport != null) {
            user.setBaiduBduss(passport.getBaiduBDUSS());
        }
        return error;
    }

    @Override
    protected boolean handleOtherResult(ProtocolContext protocolContext, int resultCode, Pair2<String, Object> result, JSONObject json) {
        switch (resultCode) {
            case AccountActions.RESULT_CODE_36100:
                // For a type 0 token no passport is deleted and result.second is set to null, so
                // the caller gets no LoginContext.
                if (autoLoginToken.getAutoLoginUidType() != 0) {
                    // 删除本地该账号的token
                    protocolContext.deletePassport(getAppContext(), autoLoginToken);
                    // The LoginContext carries the server's AccessToken, the local name and the
                    // token type. The alert title and body become its guide.
                    LoginContext loginContext = new LoginContext();
                    loginContext.setAccessToken(JsonUtils.getString(json, "AccessToken"));
                    loginContext.setAccountName(userName);
                    loginContext.setAccountType(autoLoginToken.getAutoLoginUidType());

                    LoginGuide loginGuide = new LoginGuide();
                    loginGuide.setTitle(JsonUtils.getString(json, "AlertMessageTitle"));
                    loginGuide.setContent(JsonUtils.getString(json, "AlertMessageBody"));

                    loginContext.setGuide(loginGuide);

                    result.second = loginContext;
                } else {
                    result.second = null;
                }
                break;
            case AccountActions.RESULT_CODE_36005:
                // Code 36005 only marks the token invalid in the ProtocolContext and leaves result
                // untouched.
                protocolContext.markAutoLoginTokenInvalid(getAppContext(), autoLoginToken);
                break;
            default:
                break;
        }
        // Returns true for every code; codes not listed above change nothing.
        return true;
    }
}
