/*
 * Sends an access token and a security code to act 17 in an AES-encrypted body. It reports "ok" in
 * result.first when the server answers with error code 0. No other data is read from the response,
 * and the request name follows SdkConfig.baseUrl when it is non-empty.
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
 * 校验安全码.<br/>
 * 
 */
public class SecurityCodeVerifyRequest extends ProtocolRequest<Void> {

    private final static short ACT_CODE = 17;

    private String accessToken;

    private String securityCode;

    private SecurityCodeVerifyRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static SecurityCodeVerifyRequest create(Context context, String accessToken, String securityCode) {
        SecurityCodeVerifyRequest request = new SecurityCodeVerifyRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(ACT_CODE);
        request.accessToken = accessToken;
        request.securityCode = securityCode;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();

        body.put("AccessToken", accessToken);
        // A null securityCode leaves the SecurityCode key out of the body, because org.json's put
        // removes a key whose value is null.
        body.put("SecurityCode", securityCode);

        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext context, int errorCode,
            Pair2<String, Void> result, JSONObject body) {
        // The base handler fills the result first; a non-zero error code keeps whatever it set,
        // and true is returned on every path.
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
