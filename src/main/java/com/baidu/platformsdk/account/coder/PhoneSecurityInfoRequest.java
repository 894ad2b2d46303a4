/*
 * Fetches the phone security info for an access token, the same way as the e-mail request but
 * tagging the result as TYPE_PHONE. create fixes AES encryption and act 18, and the body holds
 * only the token. handleResponse turns a non-empty SecurityInfo string into a SecurityInfo when
 * the error code is 0.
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

/**
 * 获取手机密保信息.<br/>
 * 
 */
public class PhoneSecurityInfoRequest extends ProtocolRequest<SecurityInfo> {
    private final static short ACT_CODE = 18;

    private String accessToken;

    private PhoneSecurityInfoRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static PhoneSecurityInfoRequest create(Context context, String accessToken) {
        PhoneSecurityInfoRequest request = new PhoneSecurityInfoRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(ACT_CODE);
        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = new JSONObject();

        body.put("AccessToken", accessToken);

        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext context, int errorCode,
            Pair2<String, SecurityInfo> result, JSONObject body) {
        super.handleResponse(context, errorCode, result, body);

        // Only error code 0 with a non-empty SecurityInfo value fills the result; otherwise both
        // result fields stay as the base handler left them.
        if (errorCode == 0) {
            SecurityInfo info = null;
            String phoneNumberSecurityInfo = JsonUtils.getString(body, "SecurityInfo");

            if (!TextUtils.isEmpty(phoneNumberSecurityInfo)) {
                result.first = "ok";

                info = new SecurityInfo();
                // The string goes into info unchanged; only the type sets it apart from an e-mail
                // entry.
                info.setInfo(phoneNumberSecurityInfo);
                info.setInfoType(SecurityInfo.TYPE_PHONE);
                result.second = info;
            }
        }

        return true;
    }

    @Override
    protected String fetchRequestName() {
        // The request name is SdkConfig.baseUrl when it is non-empty, otherwise the base class's
        // name.
        return TextUtils.isEmpty(SdkConfig.baseUrl) ? super.fetchRequestName(): SdkConfig.baseUrl;
    }
}
