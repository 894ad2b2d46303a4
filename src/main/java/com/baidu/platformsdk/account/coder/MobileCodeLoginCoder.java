/*
 * Logs in with a mobile number and SMS code under act code 64 on top of BaseLoginRequest, sending
 * both values in an AES request. On success, parseUser requires AccountID and AutoLoginSign in the
 * reply. It stores them on the LoginUser as a type 1 auto-login token, with the mobile number as
 * the local account name.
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

public class MobileCodeLoginCoder extends BaseLoginRequest {
    private static final short PROTOCOL_CODE = 64;

    private String mobileNo;
    private String smsCode;

    private MobileCodeLoginCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    public static MobileCodeLoginCoder create(Context context, String mobileNo, String smsCode) {
        MobileCodeLoginCoder mobileCodeLoginCoder
                = new MobileCodeLoginCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        mobileCodeLoginCoder.setEncryptType(ENCRYPT_AES);
        mobileCodeLoginCoder.setAct(PROTOCOL_CODE);

        mobileCodeLoginCoder.mobileNo = mobileNo;
        mobileCodeLoginCoder.smsCode = smsCode;

        return mobileCodeLoginCoder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        // The keys are mobileNo and code. No AccessToken is ever added, unlike the act 70 login
        // request.
        body.put("mobileNo", mobileNo);
        body.put("code", smsCode);
        return body;
    }

    @Override
    protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject json) {
        // The base parse runs first, and its return value is ignored.
        super.parseUser(user, json);

        // (true, null) means success. The first empty field sets first to false and puts its
        // absence message in second.
        Pair2<Boolean, String> error = new Pair2<>(true, null);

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
        // Type 1 is fixed here regardless of the reply, so a later AutoLoginCoder run with this
        // token sends AccountIDType "1".
        token.setAutoLoginUidType(1);
        token.setAutoLoginUid(accountId);
        token.setAutoLoginSign(autoLoginSign);

        // The mobile number is stored as the local account name alongside the token.
        user.setLocalAccountName(mobileNo);
        user.setAutoLoginToken(token);
        return error;
    }
}
