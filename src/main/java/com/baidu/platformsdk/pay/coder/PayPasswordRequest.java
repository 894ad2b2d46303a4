package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a pay password with an access token. The three factories build the same body and differ
 * only in the act code.
 */
public class PayPasswordRequest extends ProtocolRequest<Void> {

    private String payPassword;
    private String accessToken;

    /**
     * private constructor, instances come from the factory methods
     *
     * @param appContext  context
     * @param requestName request name
     * @param mContext    protocol context
     */
    private PayPasswordRequest(Context appContext, String requestName, ProtocolContext mContext) {
        super(appContext, requestName, mContext);
    }

    /**
     * create a Request object to set the pay password
     *
     * @param appContext  application context
     * @param accessToken accessToken
     * @param payPassword pay password
     * @return config to create request
     */
    public static PayPasswordRequest createSetPassword(
            Context appContext, String accessToken, String payPassword) {
        PayPasswordRequest request = new PayPasswordRequest(
                appContext, SdkConfig.payUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);

        // Each factory fixes its own act code, which selects the operation the server performs
        // with the same body.
        final short CODE_SDK_SET_PAY_PASSWORD = 0x132;
        request.setAct(CODE_SDK_SET_PAY_PASSWORD);

        request.payPassword = payPassword;
        request.accessToken = accessToken;
        return request;
    }

    /**
     * create a Request object to verify the pay password
     *
     * @param appContext  application context
     * @param accessToken accessToken
     * @param payPassword pay password
     * @return config to create request
     */
    public static PayPasswordRequest createVerifyBeanPassword(
            Context appContext, String accessToken, String payPassword) {
        PayPasswordRequest request = new PayPasswordRequest(
                appContext, SdkConfig.payUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);

        // This factory and createVerifyPassword share a description but send different act codes,
        // 0x133 and 0x170, so they cannot be swapped.
        final short CODE_SDK_VERIFY_PAY_PASSWORD = 0x133;
        request.setAct(CODE_SDK_VERIFY_PAY_PASSWORD);

        request.payPassword = payPassword;
        request.accessToken = accessToken;
        return request;
    }

    /**
     * create a Request object to verify the pay password
     *
     * @param appContext  application context
     * @param accessToken accessToken
     * @param payPassword pay password
     * @return config to create request
     */
    public static PayPasswordRequest createVerifyPassword(
            Context appContext, String accessToken, String payPassword) {
        PayPasswordRequest request = new PayPasswordRequest(
                appContext, SdkConfig.payUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);

        final short CODE_BDPAY_SDK_VERIFY_PASSWORD = 0x170;
        request.setAct(CODE_BDPAY_SDK_VERIFY_PASSWORD);

        request.payPassword = payPassword;
        request.accessToken = accessToken;
        return request;
    }

    /**
     * Always returns true and never writes errMsg. With a Void result, callers get no payload
     * whatever retCode comes back.
     */
    @Override
    protected boolean handleResponse(ProtocolContext mContext,
                                     int retCode,
                                     Pair2<String, Void> errMsg,
                                     JSONObject jobj) {
        return true;
    }

    /**
     * The password is put into the body exactly as given. Every factory sets AES before the body
     * is built.
     */
    @Override
    protected JSONObject buildRequestBody(ProtocolContext mContext) throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("PayPassword", payPassword);
        jobj.put("AccessToken", accessToken);
        return jobj;
    }

    /**
     * Uses SdkConfig.payUrl when it is non-empty, otherwise the parent's name.
     */
    @Override
    protected String fetchRequestName() {
        String name = SdkConfig.payUrl;
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        return super.fetchRequestName();
    }
}
