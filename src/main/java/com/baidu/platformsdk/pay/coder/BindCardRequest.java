/*
 * Starts binding a bank card: it sends the card number and mobile phone, plus either expiry and
 * Cvv2 or id card and real name depending on the factory, on top of the PayProtocol body. Optional
 * fields left unset are skipped when the body is built. A zero-result reply is parsed into a
 * BindCardResult holding the SmsConfirm flag and the cash and bank order serials, the type that
 * BindCardConfirmRequest and PayConfirmRequest take.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCardRequest extends PayProtocol<BindCardResult>
{
    private String cardNo;
    private String validThru;
    private String cvv2;
    private String mobilePhone;
    private String idCard;
    private String realName;
    
    private BindCardRequest(Context context, PayChannel<?> channel, PayOrder orderInfo) {
        super(context, channel, orderInfo);
    }
    
    /**
     * Act 358 path with analytics type 8: fills expiry and Cvv2 and leaves idCard and realName
     * null, so buildRequestBody omits those two.
     */
    public static BindCardRequest create(Context context, String cardNo, String validThru,
            String cvv2, String mobilePhone, PayChannel<?> channel, PayOrder orderInfo) {
        BindCardRequest request = new BindCardRequest(context, channel, orderInfo);
        request.setAct((short) 358);
        request.setEncryptType(ENCRYPT_AES);
        request.cardNo = cardNo;
        request.validThru = validThru;
        request.cvv2 = cvv2;
        request.mobilePhone = mobilePhone;
        request.setAnalyticsType(8);
        return request;
    }
    
    /**
     * Act 379 path: fills id card and real name and leaves expiry and Cvv2 null so they are
     * omitted; no analytics type is set here.
     */
    public static BindCardRequest createBoundCard(Context context, String cardNo,
            String mobilePhone, String idCard, String realName, PayChannel<?> channel, PayOrder orderInfo) {
        BindCardRequest request = new BindCardRequest(context, channel, orderInfo);
        request.setAct((short) 379);
        request.setEncryptType(ENCRYPT_AES);
        request.cardNo = cardNo;
        request.mobilePhone = mobilePhone;
        request.idCard = idCard;
        request.realName = realName;
        return request;
    }

    @Override
    protected boolean handleResponse(ProtocolContext context, int resultCode, Pair2<String, BindCardResult> endPair, JSONObject resultJsonObject) {
        // Fields are checked in the order SmsConfirm, CashOrderSerial, BankOrderSerial; the first
        // one missing sets the error and skips the rest, and endPair.second is set only when all
        // three are present.
        boolean parsed = true;
        
        if (resultCode == 0) {
            BindCardResult bindCardResult = new BindCardResult();
            
            String smsConfirm = resultJsonObject.optString("SmsConfirm");
            if (TextUtils.isEmpty(smsConfirm)) {
                endPair.first = formatAbsentError("SmsConfirm");
                parsed = false;
            } else {
                try {
                    // Any nonzero integer means confirmation is needed, e.g. "1" gives true and
                    // "0" gives false.
                    boolean need = Integer.parseInt(smsConfirm) != 0;
                    bindCardResult.setSmsConfirm(need);
                } catch (Exception e) {
                    // A value that is not an integer, e.g. "yes", returns false at once with a
                    // format error instead of an absent-field error.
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
        
        // A nonzero result code leaves this true and endPair untouched, so only a malformed
        // success reply reports false.
        return parsed;
    }
    
    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = super.buildRequestBody(context);
        
        // CardNo and MobilePhone are put unconditionally, unlike the four fields below, which are
        // added only when non-null and non-empty.
        body.put("CardNo", cardNo);
        
        if (!TextUtils.isEmpty(validThru)) {
            body.put("ValidThru", validThru);
        }
        
        if (!TextUtils.isEmpty(cvv2)) {
            body.put("Cvv2", cvv2);
        }
        
        body.put("MobilePhone", mobilePhone);
        
        if (!TextUtils.isEmpty(idCard)) {
            body.put("IdCard", idCard);
        }
        
        if (!TextUtils.isEmpty(realName)) {
            body.put("RealName", realName);
        }
        
        return body;
    }
}
