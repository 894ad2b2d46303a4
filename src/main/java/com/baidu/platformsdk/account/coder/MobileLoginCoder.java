/*
 * Logs in with a mobile number and SMS code under act code 70 on top of BaseLoginRequest,
 * optionally carrying an access token. The two create overloads differ only in whether accessToken
 * is set, and buildRequestBody adds AccessToken only when it is non-null. On success, parseUser
 * requires AccountID and AutoLoginSign and saves them on the LoginUser as a type 1 auto-login
 * token named after the mobile number.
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

public class MobileLoginCoder extends BaseLoginRequest {
    private static final short PROTOCOL_CODE = 70;

    private String mobileNo;
    private String smsCode;
    private String accessToken;

    private MobileLoginCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    /**
     * The token is stored as given. A null token produces the same body as the three-argument
     * overload.
     */
    public static MobileLoginCoder create(Context context, String mobileNo, String smsCode, String token) {
        MobileLoginCoder mobileLoginCoder
                = new MobileLoginCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        mobileLoginCoder.setEncryptType(ENCRYPT_AES);
        mobileLoginCoder.setAct(PROTOCOL_CODE);
        mobileLoginCoder.mobileNo = mobileNo;
        mobileLoginCoder.smsCode = smsCode;
        mobileLoginCoder.accessToken = token;

        return mobileLoginCoder;
    }

    /**
     * 手机短信登录，请求中不带 AccessToken。
     */
    public static MobileLoginCoder create(Context context, String mobileNo, String smsCode) {
        MobileLoginCoder mobileLoginCoder
                = new MobileLoginCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        mobileLoginCoder.setEncryptType(ENCRYPT_AES);
        mobileLoginCoder.setAct(PROTOCOL_CODE);
        mobileLoginCoder.mobileNo = mobileNo;
        mobileLoginCoder.smsCode = smsCode;

        return mobileLoginCoder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("mobileNo", mobileNo);
        body.put("code", smsCode);
        // Only null is checked, so an empty-string token is still sent as AccessToken.
        if (accessToken != null) {
            body.put("AccessToken", accessToken);
        }
        return body;
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject json) {
        // The base parse runs first; only the checks below decide the returned pair.
        super.parseUser(user, json);

        Pair2<Boolean, String> error = new Pair2<Boolean, String>(true, null);

        // Fields are checked in order, AccountID then AutoLoginSign. The first empty one ends
        // parsing with first set to false and its absence message.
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
        AutoLoginToken token = new AutoLoginToken();
        // Type 1 is used for every login through this request, the same type as the act 64
        // SMS-code login.
        token.setAutoLoginUidType(1);
        token.setAutoLoginUid(accountId);
        token.setAutoLoginSign(autoLoginSign);

        user.setLocalAccountName(mobileNo);
        user.setAutoLoginToken(token);
        return error;
    }


    @Override
    protected String fetchRequestName() {
        // A non-empty SdkConfig.baseUrl becomes the request name; otherwise the base class
        // decides.
        if (!TextUtils.isEmpty(SdkConfig.baseUrl)) {
            return SdkConfig.baseUrl;
        }
        return super.fetchRequestName();
    }
}
