/*
 * Sends a password change as an AES protocol request with act code 13, carrying the access token
 * and the old and new passwords. When the server returns code 0, the result message is set to
 * "ok". create is the only way to build an instance, and the base ProtocolRequest then calls
 * buildRequestBody and handleResponse in turn.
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

public class ChangePasswordCoder extends ProtocolRequest<Void> {
    private static final short PROTOCOL_CODE = 13;

    private String accessToken;
    private String oldPassword;
    private String newPassword;

    private ChangePasswordCoder(Context context, String baseUrl, ProtocolContext protocolContext) {
        super(context, baseUrl, protocolContext);
    }

    public static ChangePasswordCoder create(Context context, String accessToken,
                                             String oldPassword, String newPassword) {
        ChangePasswordCoder changePasswordCoder
                = new ChangePasswordCoder(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        changePasswordCoder.setEncryptType(ENCRYPT_AES);
        changePasswordCoder.setAct(PROTOCOL_CODE);

        changePasswordCoder.accessToken = accessToken;

        changePasswordCoder.oldPassword = oldPassword;
        changePasswordCoder.newPassword = newPassword;
        return changePasswordCoder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);

        // Both passwords are put as given. org.json's put removes the key instead of storing a
        // null value.
        body.put("OldPassword", oldPassword);
        body.put("NewPassword", newPassword);

        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int resultCode, Pair2<String, Void> result, JSONObject json) {
        // The base handler runs first. Only code 0 sets "ok", and true is returned for all codes.
        super.handleResponse(protocolContext, resultCode, result, json);

        if (resultCode == 0) {

            result.first = "ok";
        }
        return true;
    }


    @Override
    protected void onComplete(int resultCode, String message, Void data) {
        // Adds nothing to the base completion handling.
        super.onComplete(resultCode, message, data);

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
