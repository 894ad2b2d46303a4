/*
 * Confirms a card binding by sending the access token, the validate code and both order serials
 * from an earlier BindCardResult on top of the PayProtocol body built from the channel and order.
 * The two factories differ only in act code and in whether an analytics type is set. The reply is
 * not parsed; a zero result code just puts "ok" into endPair.first.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardConfirmRequest extends PayProtocol<Void>
{   
    private BindCardResult bindResult;
    private String accessToken;
    private String validateCode;

    private BindCardConfirmRequest(Context context, PayChannel<?> channel,
            PayOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    /**
     * Act 360 with analytics type 0; bindResult must be non-null by the time the body is built,
     * because both serials are read from it there.
     */
    public static BindCardConfirmRequest create(Context context, PayChannel<?> channel,
            PayOrder orderInfo, BindCardResult bindResult, String accessToken, String validateCode) {
        BindCardConfirmRequest request = new BindCardConfirmRequest(context, channel, orderInfo);
        request.setAct((short) 360);
        request.setEncryptType(ENCRYPT_AES);
        request.validateCode = validateCode;
        request.accessToken = accessToken;
        request.bindResult = bindResult;
        request.setAnalyticsType(0);
        return request;
    }
    
    /**
     * Act 381 variant; unlike create it does not call setAnalyticsType, so the parent's own
     * setting stays in effect.
     */
    public static BindCardConfirmRequest createBoundCard(Context context, PayChannel<?> channel,
            PayOrder orderInfo, BindCardResult bindResult, String accessToken, String validateCode) {
        BindCardConfirmRequest request = new BindCardConfirmRequest(context, channel, orderInfo);
        request.setAct((short) 381);
        request.setEncryptType(ENCRYPT_AES);
        request.validateCode = validateCode;
        request.accessToken = accessToken;
        request.bindResult = bindResult;
        return request;
    }

    @Override
    protected boolean handleResponse(ProtocolContext context, int resultCode, Pair2<String, Void> endPair, JSONObject resultJsonObject) {
        // Every reply counts as parsed; a caller tells success by endPair.first being "ok", and
        // endPair.second stays null since the result type is Void.
        if (resultCode == 0) {
            endPair.first = "ok";
        }
        return true;
    }
    
    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        // Extends the parent body, so the channel and order fields from PayProtocol go out
        // together with these four keys.
        JSONObject body = super.buildRequestBody(context);
        body.put("AccessToken", accessToken);
        body.put("BankOrderSerial", bindResult.getBankOrderSerial());
        body.put("CashOrderSerial", bindResult.getCashOrderSerial());
        body.put("ValidateCode", validateCode);
        return body;
    }
}
