/*
 * Confirms a payment by sending the access token, the bank order serial from an earlier
 * BindCardResult and the channel's pay id to SdkConfig.payUrl. It extends ProtocolRequest directly
 * rather than PayProtocol, so no order fields are added to the body. The two factories differ only
 * in act code, and the reply is accepted without parsing.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConfirmRequest extends ProtocolRequest<Void>
{
    private PayChannel<?> channel;
    private String accessToken;
    private BindCardResult bindResult;
    
    private PayConfirmRequest(Context context) {
        super(context, SdkConfig.payUrl,
                ProtocolContext.getInstance());
    }
    
    /**
     * Act 363; channel and bindResult are kept as given and read only when the body is built, so
     * both must be non-null by then.
     */
    public static PayConfirmRequest create(Context context, PayChannel<?> channel, BindCardResult bindResult, String accessToken) {
        PayConfirmRequest request = new PayConfirmRequest(context);
        request.setAct((short) 363);
        request.setEncryptType(ENCRYPT_AES);
        request.channel = channel;
        request.accessToken = accessToken;
        request.bindResult = bindResult;
        return request;
    }

    /**
     * Act 382 variant with the same three fields.
     */
    public static PayConfirmRequest createBoundCard(Context context, PayChannel<?> channel,
            BindCardResult bindResult, String accessToken) {
        PayConfirmRequest request = new PayConfirmRequest(context);
        request.setAct((short) 382);
        request.setEncryptType(ENCRYPT_AES);
        request.channel = channel;
        request.accessToken = accessToken;
        request.bindResult = bindResult;
        return request;
    }

    @Override
    protected boolean handleResponse(ProtocolContext context, int resultCode,
            Pair2<String, Void> endPair, JSONObject resultJsonObject) {
        // Every reply counts as parsed, and endPair is left as it arrived.
        return true;
    }
    
    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        // Fresh object, so only these three keys are sent; the cash order serial held in
        // bindResult is not part of this body.
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("BankOrderSerial", bindResult.getBankOrderSerial());
        body.put("PayID", channel.getPayId());
        return body;
    }
    
    @Override
    protected String fetchRequestName() {
        // Uses the configured pay URL as the request name when set, otherwise the parent's name.
        if (!TextUtils.isEmpty(SdkConfig.payUrl)) {
            return SdkConfig.payUrl;
        }
        
        return super.fetchRequestName();
    }
}
