/*
 * Asks the server to unbind a card by sending the access token, the channel's pay id and the
 * card's BindId to SdkConfig.payUrl. It extends ProtocolRequest directly, so the body holds only
 * these three keys and no order fields. The two factories differ only in act code, and every reply
 * is accepted without parsing.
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

public class UnbindCardRequest extends ProtocolRequest<Void>
{
    private PayChannel<?> channel;
    private BankCard bankCard;
    private String accessToken;
    
    private UnbindCardRequest(Context context) {
        super(context, SdkConfig.payUrl,
                ProtocolContext.getInstance());
    }
    
    /**
     * Act 364; channel and bankCard are kept as given and read only when the body is built, so
     * both must be non-null by then.
     */
    public static UnbindCardRequest create(Context context, PayChannel<?> channel, BankCard bankCard, String accessToken) {
        UnbindCardRequest request = new UnbindCardRequest(context);
        request.setAct((short) 364);
        request.setEncryptType(ENCRYPT_AES);
        request.channel = channel;
        request.accessToken = accessToken;
        request.bankCard = bankCard;
        return request;
    }
    
    /**
     * Act 383 variant with the same fields.
     */
    public static UnbindCardRequest createForBoundCard(Context context, PayChannel<?> channel, BankCard bankCard, String accessToken) {
        UnbindCardRequest request = new UnbindCardRequest(context);
        request.setAct((short) 383);
        request.setEncryptType(ENCRYPT_AES);
        request.channel = channel;
        request.accessToken = accessToken;
        request.bankCard = bankCard;
        return request;
    }

    @Override
    protected boolean handleResponse(ProtocolContext context, int resultCode,
            Pair2<String, Void> endPair, JSONObject resultJsonObject) {
        // Every reply counts as parsed; endPair is left as it arrived, since the result type is
        // Void.
        return true;
    }
    
    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        // Fresh object rather than a parent body, so these three keys are all that is sent.
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("PayID", channel.getPayId());
        body.put("BindId", bankCard.getBindId());
        return body;
    }
    
    @Override
    protected String fetchRequestName() {
        // Uses the configured pay URL as the request name when set, falling back to the parent's
        // name when it is null or empty.
        if (!TextUtils.isEmpty(SdkConfig.payUrl)) {
            return SdkConfig.payUrl;
        }
        
        return super.fetchRequestName();
    }
}
