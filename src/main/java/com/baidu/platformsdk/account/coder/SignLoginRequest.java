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
 * 以固定字段发送、回包带 AccountID + AutoLoginSign 的登录类请求的公共部分
 */
abstract class SignLoginRequest extends BaseLoginRequest {

    private final JSONObject body = new JSONObject();
    /** 0百度，1独代，2-91 */
    private final int accountType;
    private String localAccountName;

    SignLoginRequest(Context context, short act, int accountType) {
        super(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        setEncryptType(ENCRYPT_AES);
        setAct(act);
        this.accountType = accountType;
    }

    SignLoginRequest put(String key, String value) {
        try {
            body.put(key, value == null ? "" : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    void setLocalAccount(String name) {
        localAccountName = name;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext pctx) throws JSONException {
        return body;
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject resultJson) {
        Pair2<Boolean, String> result = new Pair2<Boolean, String>(true, null);
        String accountId = JsonUtils.getString(resultJson, "AccountID");
        String sign = JsonUtils.getString(resultJson, "AutoLoginSign");
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(sign)) {
            result.first = false;
            result.second = formatAbsentError(TextUtils.isEmpty(accountId) ? "AccountID" : "AutoLoginSign");
            return result;
        }
        AutoLoginToken token = new AutoLoginToken();
        token.setAutoLoginUidType(accountType);
        token.setAutoLoginUid(accountId);
        token.setAutoLoginSign(sign);
        user.setAutoLoginToken(token);
        if (!TextUtils.isEmpty(localAccountName)) {
            user.setLocalAccountName(localAccountName);
        }
        if (accountType == 0) {
            user.setBaiduBduss(body.optString("BDUSS"));
        }
        return result;
    }

    /** 回包中的提示（AlertMessageTitle / AlertMessageBody）放入登录内容 */
    static LoginContext toLoginContext(String accessToken, String accountName, int accountType, JSONObject resultJson) {
        LoginContext loginContext = new LoginContext();
        loginContext.setAccessToken(accessToken);
        loginContext.setAccountName(accountName);
        loginContext.setAccountType(accountType);
        String title = JsonUtils.getString(resultJson, "AlertMessageTitle");
        if (!TextUtils.isEmpty(title)) {
            LoginGuide guide = new LoginGuide();
            guide.setTitle(title);
            guide.setContent(JsonUtils.getString(resultJson, "AlertMessageBody"));
            loginContext.setGuide(guide);
        }
        return loginContext;
    }
}
