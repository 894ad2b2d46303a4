/*
 * Asks the server, under act code 12 with AES, for the phone number and message content used to
 * bind a phone by SMS, sending the user's access token. On code 0, handleResponse requires
 * non-empty SMSNumber and SMSContent and returns them in a QuickBindPhoneNoSMS with the message
 * "ok". If either field is missing, the result message becomes an absence error and the method
 * returns false.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickBindPhoneNoSmsCoder extends ProtocolRequest<QuickBindPhoneNoSMS> {
    private static final short PROTOCOL_CODE = 12;

    private String accessToken;

    private QuickBindPhoneNoSmsCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    public static QuickBindPhoneNoSmsCoder create(Context context, String accessToken) {
        QuickBindPhoneNoSmsCoder quickBindPhoneNoSmsCoder
                = new QuickBindPhoneNoSmsCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        quickBindPhoneNoSmsCoder.setEncryptType(ENCRYPT_AES);
        quickBindPhoneNoSmsCoder.setAct(PROTOCOL_CODE);

        quickBindPhoneNoSmsCoder.accessToken = accessToken;

        return quickBindPhoneNoSmsCoder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int resultCode, Pair2<String, QuickBindPhoneNoSMS> result, JSONObject json) {
        // The base handler runs first. Non-zero codes skip the parsing and return true with
        // whatever the base set.
        super.handleResponse(protocolContext, resultCode, result, json);

        if (resultCode == 0) {

            String phoneNo = JsonUtils.getString(json, "SMSNumber");
            // SMSNumber is checked before SMSContent, so when both are missing only the SMSNumber
            // error is reported.
            if (TextUtils.isEmpty(phoneNo)) {
                result.first = formatAbsentError("SMSNumber");
                return false;
            }
            String content = JsonUtils.getString(json, "SMSContent");
            if (TextUtils.isEmpty(content)) {
                result.first = formatAbsentError("SMSContent");
                return false;
            }
            // This is built only once both fields are present; on the failure paths result.second
            // stays unset.
            QuickBindPhoneNoSMS quickBindPhoneNoSMS = new QuickBindPhoneNoSMS();
            quickBindPhoneNoSMS.setPhoneNo(phoneNo);
            quickBindPhoneNoSMS.setContent(content);

            result.first = "ok";
            result.second = quickBindPhoneNoSMS;
        }
        return true;
    }
    @Override
    protected String fetchRequestName() {
        // A non-empty SdkConfig.baseUrl replaces the base request name.
        if (!TextUtils.isEmpty(SdkConfig.baseUrl)) {
            return SdkConfig.baseUrl;
        }
        return super.fetchRequestName();
    }
}
