/*
 * Builds an AES-encrypted protocol request that binds a mobile number to the account behind an
 * access token. Both public factories go through createInternal, which fixes the URL, encryption
 * type and act code. buildRequestBody then turns the stored fields into the JSON body, and
 * handleResponse marks success after the base class has processed the reply.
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
 * 绑定手机协议.<br/>
 * 
 */
public class MobileBindRequest extends ProtocolRequest<Void> {

    private final static short ACT_CODE = 66;
    
    private String accessToken;
    private String mobileNo;
    /**
     * Stays null when built through create; buildRequestBody uses that null to choose the default
     * body.
     */
    private String option = null;
    private String securityCode;

    private MobileBindRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static MobileBindRequest create(Context context, String accessToken, String mobileNo) {
        return createInternal(context, accessToken, mobileNo, null, null);
    }

    public static MobileBindRequest createWithOption(Context context, String accessToken, String mobileNo, String option, String securityCode) {
        return createInternal(context, accessToken, mobileNo, option, securityCode);
    }

    /**
     * SdkConfig.baseUrl is read once here, so later changes to it do not affect a request already
     * built; the ProtocolContext instance comes from getInstance.
     */
    private static MobileBindRequest createInternal(Context context, String accessToken, String mobileNo, String option, String securityCode) {
        MobileBindRequest request = new MobileBindRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(ACT_CODE);
        request.accessToken = accessToken;
        request.mobileNo = mobileNo;
        request.option = option;
        request.securityCode = securityCode;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();

        body.put("AccessToken", accessToken);
        body.put("mobileNo", mobileNo);

        // With no option, "0" is sent and SecurityCode is left out; otherwise both are sent, even
        // if securityCode is null.
        if (option == null) {
            body.put("option", "0");
        } else {
            body.put("option", option);
            body.put("SecurityCode", securityCode);
        }

        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext context, int errorCode,
            Pair2<String, Void> result, JSONObject body) {
        // Base handling runs first; result.first becomes "ok" only for error code 0, and true is
        // returned for every code.
        super.handleResponse(context, errorCode, result, body);

        if (errorCode == 0) {
            result.first = "ok";
        }

        return true;
    }

    @Override
    protected String fetchRequestName() {
        // Uses the base class name only when baseUrl is null or empty.
        return TextUtils.isEmpty(SdkConfig.baseUrl) ? super.fetchRequestName(): SdkConfig.baseUrl;
    }
}
