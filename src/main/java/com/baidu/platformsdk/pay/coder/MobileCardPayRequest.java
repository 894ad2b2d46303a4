/*
 * Submits a mobile card number and password for an order on a channel. The factory copies the card
 * name from the channel's MobileCardInfo into bankId, the caller then sets number and password,
 * and buildRequestBody adds all three to the PayProtocol body. A zero-result reply must carry a
 * CashOrderSerial, returned inside a CardOrderResult.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.mobilecard.MobileCardInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileCardPayRequest extends PayProtocol<CardOrderResult> {

    private String cardNo;
    private String cardPwd;
    private String bankId; // a card name
    
    private MobileCardPayRequest(Context context, PayChannel<?> channel,
            PayOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    /**
     * Act 361 with analytics type 3; the channel's pay data must be non-null, as getCardName is
     * called at once.
     */
    public static MobileCardPayRequest create(Context context, PayChannel<MobileCardInfo> channel,
            PayOrder orderInfo) {
        MobileCardPayRequest request = new MobileCardPayRequest(context, channel, orderInfo);
        request.setAct((short) 361);
        request.setEncryptType(ENCRYPT_AES);
        request.bankId = channel.getPayData().getCardName();
        request.setAnalyticsType(3);
        return request;
    }
    
    /**
     * Call this and setCardPwd before sending; org.json's put removes the key for a null value, so
     * an unset field is left out of the body.
     */
    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
    
    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }
    
    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        // The card name goes out under the BankId key, next to the number and password, on top of
        // the parent's fields.
        JSONObject body = super.buildRequestBody(context);
        body.put("BankId", bankId);
        body.put("CardNo", cardNo);
        body.put("CardPwd", cardPwd);
        return body;
    }
    
    @Override
    protected boolean handleResponse(ProtocolContext context, int resultCode,
            Pair2<String, CardOrderResult> endPair, JSONObject resultJsonObject) {
        boolean parsed = true;
        if (resultCode == 0) {
            // An absent or empty serial gives a missing-field error and no result; a nonzero
            // result code skips parsing and returns true.
            String cashOrderSerial = JsonUtils.getString(resultJsonObject, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerial)) {
                endPair.first = formatAbsentError("CashOrderSerial");
                parsed = false;
                
            } else {
                CardOrderResult cardOrderResult = new CardOrderResult();
                cardOrderResult.setCashOrderSerial(cashOrderSerial);
                endPair.second = cardOrderResult;
            }
            
        }
        
        return parsed;
    }
}
