/*
 * Builds a QQ login request and reads its response. newInstance makes an anonymous subclass whose
 * request body carries the openid and QQ token, sets AES encryption and action 78, and keeps the
 * openid as userName. parseUser needs AccountID and AutoLoginSign and turns them into an
 * auto-login token. handleOtherResult turns four result codes into a LoginContext for the caller,
 * and deletes the stored QQ passport on two of them.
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

public abstract class QqLoginCoder extends BaseLoginRequest {

    /**
     * The openid from newInstance; used as the local account name and as the key when deleting the
     * stored passport.
     */
    private String userName;

    /**
     * Private, so instances come only from newInstance, which also supplies the request JSON.
     */
    private QqLoginCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);

        setUpdateNewLoginUser(false);
    }

    protected abstract JSONObject buildRequestJson(ProtocolContext protocolContext) throws JSONException;

    public static QqLoginCoder newInstance(Context context, final String openId, final String qqToken) {
        QqLoginCoder qqLoginCoder
                = new QqLoginCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance()) {
            @Override
            protected JSONObject buildRequestJson(ProtocolContext protocolContext) throws JSONException {
                JSONObject object = new JSONObject();
                object.put("openid", openId);
                object.put("qqToken", qqToken);
                return object;
            }
        };

        qqLoginCoder.setEncryptType(ENCRYPT_AES);
        qqLoginCoder.setAct((short) 78);
        qqLoginCoder.userName = openId;

        return qqLoginCoder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        // Delegates to the abstract hook, so the body is exactly the openid and qqToken object.
        return buildRequestJson(protocolContext);
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject json) {
        super.parseUser(user, json);

        // first is the success flag and second the error text; it starts as success and flips only
        // when a required field is empty.
        Pair2<Boolean, String> error = new Pair2<Boolean, String>(true, null);

        String accountId = JsonUtils.getString(json, "AccountID");
        // Returns before any token is built, so a missing AccountID leaves the user without an
        // auto-login token.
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
        // Type 4 is the same account type used for QQ in handleOtherResult and in passport
        // deletion.
        token.setAutoLoginUidType(4);
        token.setAutoLoginUid(accountId);
        token.setAutoLoginSign(autoLoginSign);

        // An empty openid keeps whatever local name super.parseUser left.
        if (!TextUtils.isEmpty(userName)) {
            user.setLocalAccountName(userName);
        }

        user.setAutoLoginToken(token);
        return error;
    }

    @Override
    protected boolean handleOtherResult(ProtocolContext protocolContext, int resultCode, Pair2<String, Object> result, JSONObject json) {
        if (resultCode == AccountActions.RESULT_CODE_41100
                || resultCode == AccountActions.RESULT_CODE_34100) {
            // 删除本地该QQ账号的记录
            if (!TextUtils.isEmpty(userName)) {
                AccountActions.deletePassportById(getAppContext(), 4, userName);
            }
        }
        // Covers both deleting codes plus 41101 and 34101; each of these places the LoginContext
        // in result.second.
        if (resultCode == AccountActions.RESULT_CODE_41100
                || resultCode == AccountActions.RESULT_CODE_34100
                || resultCode == AccountActions.RESULT_CODE_41101
                || resultCode == AccountActions.RESULT_CODE_34101
                ) {
            LoginContext loginContext = new LoginContext();
            loginContext.setAccessToken(JsonUtils.getString(json, "AccessToken"));
            if (!TextUtils.isEmpty(userName)) {
                loginContext.setAccountName(userName);
            }
            loginContext.setAccountType(4);

            LoginGuide loginGuide = new LoginGuide();
            loginGuide.setTitle(JsonUtils.getString(json, "AlertMessageTitle"));
            loginGuide.setContent(JsonUtils.getString(json, "AlertMessageBody"));

            loginContext.setGuide(loginGuide);
            result.second = loginContext;
        }
        // Returns true for every result code, including codes not matched above.
        return true;
    }
}
