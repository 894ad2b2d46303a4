/*
 * Logs in through a third-party platform by sending its type and OAuth parameters to act 47, with
 * OAuthVersion defaulting to "2". The constructor turns off the base class's new-login-user
 * update. parseUser needs only AccountID, which it stores in a uid type 2 token with no sign, and
 * it marks the user as third-party. Result codes 37100 and 37101 are turned into a LoginContext
 * that carries the response's access token and alert text, with no account name and account type
 * 2.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录协议.<br/>
 */
public class ThirdPartyLoginRequest extends BaseLoginRequest {

    private final static short ACT_CODE = 47;

    private String thirdPlatformType;
    private String oauthParams;
    private String oauthVersion;

    private ThirdPartyLoginRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
        // Unlike AutoLoginRequest, which turns the update off only for non-zero uid types, this
        // request always turns it off.
        setUpdateNewLoginUser(false);
    }

    public static ThirdPartyLoginRequest create(Context context, String thirdPlatformType, String oauthParams, String oauthVersion) {
        ThirdPartyLoginRequest request = new ThirdPartyLoginRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(ACT_CODE);
        request.thirdPlatformType = thirdPlatformType;
        request.oauthParams = oauthParams;
        request.oauthVersion = oauthVersion;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("ThirdPlatformType", this.thirdPlatformType);
        body.put("OAuthParams", this.oauthParams);
        // An empty or null oauthVersion sends "2"; any other value, such as "1", is sent as given.
        if (!TextUtils.isEmpty(oauthVersion)) {
            body.put("OAuthVersion", this.oauthVersion);
        } else {
            body.put("OAuthVersion", "2");
        }
        return body;
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject body) {
        super.parseUser(user, body);
        Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);
        // AccountID is the only required field; a missing AutoLoginSign does not fail this login.
        String uid = JsonUtils.getString(body, "AccountID");
        if (TextUtils.isEmpty(uid)) {
            result.first = false;
            result.second = formatAbsentError("AccountID");
            return result;
        }

        AutoLoginToken token = new AutoLoginToken();
        token.setAutoLoginUidType(2);
        token.setAutoLoginUid(uid);
        // The sign is null, so the token holds only the type and the uid from the response.
        token.setAutoLoginSign(null);

        user.setThirdParty(true);
        user.setAutoLoginToken(token);

        return result;
    }

    @Override
    protected boolean handleOtherResult(ProtocolContext context, int code,
            Pair2<String, Object> result, JSONObject body) {
        // Codes 37100 and 37101 build the same LoginContext; any other code leaves result
        // untouched, and true is returned for every code.
        switch (code) {
            case AccountActions.RESULT_CODE_37100:
            case AccountActions.RESULT_CODE_37101:
                LoginContext loginContext = new LoginContext();
                loginContext.setAccessToken(JsonUtils.getString(body, "AccessToken"));
                // The account name is set to null, and the type is fixed at 2 to match the token
                // type set in parseUser.
                loginContext.setAccountName(null);
                loginContext.setAccountType(2);

                LoginGuide guide = new LoginGuide();
                guide.setTitle(JsonUtils.getString(body, "AlertMessageTitle"));
                guide.setContent(JsonUtils.getString(body, "AlertMessageBody"));

                loginContext.setGuide(guide);
                result.second = loginContext;
                break;
        }
        return true;
    }
}
