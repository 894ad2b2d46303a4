/*
 * Sends a phone number for an access token to act 10, in one of three modes chosen by the factory.
 * create sends SecurityType "0" alone, while createEmailVerify sends "1" and createPhoneVerify
 * sends "2", each with the given security code. All three go through createInternal, which fixes
 * AES encryption. The response only reports "ok" on error code 0.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送手机验证码.<br/>
 * 
 */
public class PhoneSecurityRequest extends ProtocolRequest<Void> {

    private final static short ACT_CODE = 10;

    private String accessToken;
    private String phoneNo;
    /**
     * Null selects the plain mode, in which no SecurityCode key is written.
     */
    private String securityType = null;
    private String securityCode;

    private PhoneSecurityRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static PhoneSecurityRequest create(Context context, String accessToken, String phoneNo) {
        return createInternal(context, accessToken, phoneNo, null, null);
    }

    public static PhoneSecurityRequest createEmailVerify(Context context, String accessToken, String phoneNo, String securityCode) {
        return createInternal(context, accessToken, phoneNo, "1", securityCode);
    }

    public static PhoneSecurityRequest createPhoneVerify(Context context, String accessToken, String phoneNo, String securityCode) {
        return createInternal(context, accessToken, phoneNo, "2", securityCode);
    }

    /**
     * securityType is null only when called from create, which also passes a null code; the verify
     * factories always pass a non-null type.
     */
    private static PhoneSecurityRequest createInternal(Context context, String accessToken, String phoneNo, String securityType, String securityCode) {
        PhoneSecurityRequest request = new PhoneSecurityRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(ACT_CODE);
        request.accessToken = accessToken;
        request.phoneNo = phoneNo;
        request.securityType = securityType;
        request.securityCode = securityCode;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();

        body.put("AccessToken", accessToken);
        body.put("PhoneNo", phoneNo);

        // With securityType null, the body holds only AccessToken, PhoneNo and SecurityType "0".
        // For example, createPhoneVerify with code "1234" adds SecurityType "2" and SecurityCode
        // "1234".
        if (securityType == null) {
            body.put("SecurityType", "0");
        } else {
            body.put("SecurityType", securityType);
            body.put("SecurityCode", securityCode);
        }

        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext context, int errorCode,
            Pair2<String, Void> result, JSONObject body) {
        // Base handling runs first; only error code 0 adds "ok", and true is returned for every
        // code.
        super.handleResponse(context, errorCode, result, body);

        if (errorCode == 0) {
            result.first = "ok";
        }

        return true;
    }

    @Override
    protected String fetchRequestName() {
        return TextUtils.isEmpty(SdkConfig.baseUrl) ? super.fetchRequestName(): SdkConfig.baseUrl;
    }
}
