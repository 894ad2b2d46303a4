/*
 * Logs in with a cuid value sent under CloudGame_Cuid in an AES-encrypted request, and on reply
 * builds the auto-login token the LoginUser keeps. BaseLoginRequest handles sending and the common
 * user fields; this class adds the AccountID and AutoLoginSign checks. parseUser returns a pair of
 * a success flag and an error message, and the message names the first key found missing.
 */
package com.baidu.platformsdk.account.cloudGame;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.BaseLoginRequest;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameCuidLoginRequest extends BaseLoginRequest {
    private static final short requestCode = 80;
    private String cuid;

    private CloudGameCuidLoginRequest(Context appContext, String baseUrl, ProtocolContext context) {
        super(appContext, baseUrl, context);
    }

    public static CloudGameCuidLoginRequest create(final Context context,String cuid) {
        CloudGameCuidLoginRequest request = new CloudGameCuidLoginRequest(
                context,
                SdkConfig.BASE_URL,
                ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(requestCode);
        request.cuid = cuid;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("CloudGame_Cuid", cuid);
        return json;
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser loginUser, JSONObject json) {
        // The base parse runs first, but its returned pair is discarded. Only the checks below
        // decide what this method returns.
        super.parseUser(loginUser, json);

        // Starts as success with no message, and only a missing key flips it.
        Pair2<Boolean, String> parsed = new Pair2<Boolean, String>(true, null);
        String accountId = JsonUtils.getString(json, "AccountID");
        if (TextUtils.isEmpty(accountId)) {
            parsed.first = false;
            parsed.second = formatAbsentError("AccountID");
        } else {
            String autoLoginSign = JsonUtils.getString(json, "AutoLoginSign");
            if (TextUtils.isEmpty(autoLoginSign)) {
                parsed.first = false;
                parsed.second = formatAbsentError("AutoLoginSign");
            } else {
                AutoLoginToken token = new AutoLoginToken();
                // The uid type is always 0, so LoginUser.toPlatformUser maps this account to
                // UserType.Baidu and passes on its BDUSS and account name.
                token.setAutoLoginUidType(0);
                token.setAutoLoginUid(accountId);
                token.setAutoLoginSign(autoLoginSign);
                // The token is attached only when both keys are present. On failure, loginUser
                // keeps whatever token it held before.
                loginUser.setAutoLoginToken(token);
            }
        }
        return parsed;
    }
}
