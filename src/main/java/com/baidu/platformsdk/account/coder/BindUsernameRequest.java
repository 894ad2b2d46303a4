/*
 * Sends an access token and a user name to bind to it. createBind and createRebind build the same
 * AES-encrypted body and differ only in the act value, 21 or 38. The response is reported as "ok"
 * in result.first when the error code is 0. The request name falls back to the base one when
 * SdkConfig.baseUrl is empty.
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

public class BindUsernameRequest extends ProtocolRequest<Void> {

    private String accessToken;

    private String bindUserName;

    private BindUsernameRequest(Context context) {
        super(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
    }

    public static BindUsernameRequest createBind(Context context, String accessToken, String bindUserName) {
        BindUsernameRequest request = new BindUsernameRequest(context);
        request.setAct((short) 21);
        request.setEncryptType(ENCRYPT_AES);
        request.accessToken = accessToken;
        request.bindUserName = bindUserName;
        return request;
    }

    public static BindUsernameRequest createRebind(Context context, String accessToken, String bindUserName) {
        BindUsernameRequest request = new BindUsernameRequest(context);
        request.setAct((short) 38);
        request.setEncryptType(ENCRYPT_AES);
        request.accessToken = accessToken;
        request.bindUserName = bindUserName;
        return request;
    }

    @Override
    protected boolean handleResponse(ProtocolContext context, int errorCode,
            Pair2<String, Void> result, JSONObject body) {
        // The base handler runs first; this override only adds the "ok" marker on error code 0 and
        // otherwise leaves the result as the base left it.
        super.handleResponse(context, errorCode, result, body);
        if (errorCode == 0) {
            result.first = "ok";
        }
        // Returns true for every error code, whatever the base handler returned.
        return true;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();

        body.put("AccessToken", accessToken);
        body.put("BindUserName", bindUserName);

        return body;
    }


    @Override
    protected String fetchRequestName() {
        // Uses SdkConfig.baseUrl as the request name when it is set; a null or empty base URL
        // falls back to the base class's name.
        return TextUtils.isEmpty(SdkConfig.baseUrl) ? super.fetchRequestName(): SdkConfig.baseUrl;
    }
}
