/*
 * Validates one access token with the server as a protocol request using act code 9 and
 * ENCRYPT_AES. create is the only way to build an instance and fixes these settings. The base
 * ProtocolRequest then calls buildRequestBody and handleResponse, and the request returns no
 * payload (Void).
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

public class AccessTokenValidateCoder extends ProtocolRequest<Void> {
    private static final short PROTOCOL_CODE = 9;

    private String accessToken;

    private AccessTokenValidateCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    /**
     * The constructor is private, so this factory is the only entry point. It reads
     * SdkConfig.baseUrl and the shared ProtocolContext instance at the moment it is called.
     */
    public static AccessTokenValidateCoder create(Context context, String accessToken) {
        AccessTokenValidateCoder accessTokenValidateCoder
                = new AccessTokenValidateCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        accessTokenValidateCoder.setEncryptType(ENCRYPT_AES);
        accessTokenValidateCoder.setAct(PROTOCOL_CODE);

        accessTokenValidateCoder.accessToken = accessToken;

        return accessTokenValidateCoder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);

        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int resultCode, Pair2<String, Void> result, JSONObject json) {
        // The base handler runs first. Code 0 only overwrites result.first with "ok", and true is
        // returned for every code, so a non-zero code keeps whatever message the base set.
        super.handleResponse(protocolContext, resultCode, result, json);

        if (resultCode == 0) {
            result.first = "ok";
        }
        return true;
    }
    @Override
    protected String fetchRequestName() {
        // A non-empty SdkConfig.baseUrl becomes the request name; otherwise the base class
        // supplies it.
        if (!TextUtils.isEmpty(SdkConfig.baseUrl)) {
            return SdkConfig.baseUrl;
        }
        return super.fetchRequestName();
    }
}
