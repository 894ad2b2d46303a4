/*
 * Runs an auto login under act code 61 with ENCRYPT_RAW on top of BaseLoginRequest. It adds no
 * body fields of its own. A successful reply must carry AccountID and AutoLoginSign, which
 * parseUser stores on the LoginUser as a type 0 token without any local account name.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public class PlainAutoLoginCoder extends BaseLoginRequest {

    private PlainAutoLoginCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    public static PlainAutoLoginCoder create(Context context) {
        PlainAutoLoginCoder plainAutoLoginCoder
                = new PlainAutoLoginCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        plainAutoLoginCoder.setEncryptType(ENCRYPT_RAW);
        plainAutoLoginCoder.setAct((short) 61);

        return plainAutoLoginCoder;
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject json) {
        // The base parse runs first, and its return value is ignored.
        super.parseUser(user, json);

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
        AutoLoginToken token = new AutoLoginToken();
        // Type 0 marks this token. AutoLoginCoder sends "0" for it, keeps new-user updating on,
        // and skips passport deletion on code 36100.
        token.setAutoLoginUidType(0);
        token.setAutoLoginUid(accountId);
        token.setAutoLoginSign(autoLoginSign);

        // No local account name is set here, unlike the other login requests.
        user.setAutoLoginToken(token);
        return error;
    }
}
