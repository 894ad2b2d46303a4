/*
 * Sends the BindId of an already listed BankCard, on top of the PayProtocol channel and order
 * fields, and parses the reply the same way BindCardRequest does. The result is a BindCardResult
 * with the SmsConfirm flag and both order serials, set only when all three fields are present. The
 * two factories differ in act code and in whether an analytics type is set.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BoundCardSmsRequest extends PayProtocol<BindCardResult> {
    private BankCard bankCard;
    
    private BoundCardSmsRequest(Context context, PayChannel<?> channel, PayOrder orderInfo) {
        super(context, channel, orderInfo);
    }
    
    /**
     * Act 359 with analytics type 8, the same type BindCardRequest.create uses.
     */
    public static BoundCardSmsRequest create(Context context, BankCard bankCard, PayChannel<?> channel, PayOrder orderInfo) {
        BoundCardSmsRequest request = new BoundCardSmsRequest(context, channel, orderInfo);
        request.setAct((short) 359);
        request.setEncryptType(ENCRYPT_AES);
        request.setBankCard(bankCard);
        request.setAnalyticsType(8);
        return request;
    }
    
    /**
     * Act 380 variant; it does not call setAnalyticsType.
     */
    public static BoundCardSmsRequest createBoundCard(Context context, BankCard bankCard, PayChannel<?> channel, PayOrder orderInfo) {
        BoundCardSmsRequest request = new BoundCardSmsRequest(context, channel, orderInfo);
        request.setAct((short) 380);
        request.setEncryptType(ENCRYPT_AES);
        request.setBankCard(bankCard);
        return request;
    }
    
    /**
     * Private, so the card can only be supplied through a factory.
     */
    private void setBankCard(BankCard bankCard) {
        this.bankCard = bankCard;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = super.buildRequestBody(context);
        // A null card only logs a warning; the request is still built, just without a BindId key.
        if (bankCard == null) {
            LogUtils.warn(BoundCardSmsRequest.class.getSimpleName(), "bank card null");
        } else {
            body.put("BindId", bankCard.getBindId());
        }
        return body;
    }
    
    @Override
    protected boolean handleResponse(ProtocolContext context, int resultCode, Pair2<String, BindCardResult> endPair, JSONObject resultJsonObject) {
        // Same three-step check as BindCardRequest: SmsConfirm must parse as an integer, then both
        // serials must be non-empty before endPair.second is set.
        boolean parsed = true;
        
        if (resultCode == 0) {
            BindCardResult bindCardResult = new BindCardResult();
            
            String smsConfirm = resultJsonObject.optString("SmsConfirm");
            if (TextUtils.isEmpty(smsConfirm)) {
                endPair.first = formatAbsentError("SmsConfirm");
                parsed = false;
                
            } else {
                try {
                    // e.g. "2" counts as needing confirmation and "0" does not; a non-integer
                    // returns false with a format error.
                    boolean need = Integer.parseInt(smsConfirm) != 0;
                    bindCardResult.setSmsConfirm(need);
                } catch (Exception e) {
                    endPair.first = formatFormatError("SmsConfirm");
                    return false;
                }

                String cashOrderSerial = resultJsonObject.optString("CashOrderSerial");
                if (TextUtils.isEmpty(cashOrderSerial)) {
                    endPair.first = formatAbsentError("CashOrderSerial");
                    parsed = false;
                } else {
                    bindCardResult.setCashOrderSerial(cashOrderSerial);
                    
                    String bankOrderSerial = resultJsonObject.optString("BankOrderSerial");
                    if (TextUtils.isEmpty(bankOrderSerial)) {
                        endPair.first = formatAbsentError("BankOrderSerial");
                        parsed = false;
                    } else {
                        bindCardResult.setBankOrderSerial(bankOrderSerial);
                        endPair.second = bindCardResult;
                    }
                }
            }
        }
        
        // True for a nonzero result code and for a fully parsed reply; false only when a required
        // field was missing or malformed.
        return parsed;
    }
}
