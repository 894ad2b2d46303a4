/*
 * Builds an AES-encrypted request to SdkConfig.payUrl that asks for the cards tied to a pay
 * channel and parses the reply into BankCard objects. Either factory picks the act code and copies
 * the channel's pay id and the access token, which buildRequestBody then writes as PayID and
 * AccessToken. On result code 0, handleResponse turns each CardList entry into a BankCard and
 * stores the finished list in endPair.second. An entry that is not an object or lacks a field
 * stops parsing, with the error text in endPair.first.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankCardListRequest extends ProtocolRequest<List<BankCard>> {

    private String accessToken;
    private String payId;
    
    /**
     * Private so instances come only from the two factories, which set the act and the encryption
     * type before the request is used.
     */
    private BankCardListRequest(Context context) {
        super(context, SdkConfig.payUrl,
                ProtocolContext.getInstance());
    }

    /**
     * Act 357; the pay id is copied out of the channel now, so the channel object itself is not
     * kept by the request.
     */
    public static BankCardListRequest create(Context context, PayChannel<?> channel, String accessToken) {
        BankCardListRequest request = new BankCardListRequest(context);
        request.setAct((short) 357);
        request.setEncryptType(ENCRYPT_AES);
        request.payId = channel.getPayId();
        request.accessToken = accessToken;
        return request;
    }
    
    /**
     * Identical to create except for act 378; body building and response parsing are shared, so
     * only the act code differs on the wire.
     */
    public static BankCardListRequest createRefresh(Context context, PayChannel<?> channel, String accessToken) {
        BankCardListRequest request = new BankCardListRequest(context);
        request.setAct((short) 378);
        request.setEncryptType(ENCRYPT_AES);
        request.payId = channel.getPayId();
        request.accessToken = accessToken;
        return request;
    }
    
    @Override
    protected boolean handleResponse(ProtocolContext context, int resultCode,
            Pair2<String, List<BankCard>> endPair, JSONObject resultJsonObject) {
        // Stays true for a nonzero result code, so that case counts as parsed while endPair is
        // left as it arrived.
        boolean parsed = true;
        
        if (resultCode == 0) {
            List<BankCard> list = new ArrayList<BankCard>();
            
            // optJSONArray gives null when CardList is absent or not an array; that case yields an
            // empty list rather than an error.
            JSONArray cardList = resultJsonObject.optJSONArray("CardList");
            if (cardList != null) {
                for (int i = 0; i < cardList.length(); i++) {
                    try {
                        JSONObject cardJson = cardList.getJSONObject(i);
                        String bindId = cardJson.optString("BindId");
                        // optString returns an empty string for a missing key, so a missing and an
                        // empty BindId are rejected alike; the first bad entry ends parsing and
                        // drops the cards already collected.
                        if (TextUtils.isEmpty(bindId)) {
                            endPair.first = formatAbsentError("BindId");
                            return false;
                        }
                        
                        String cardLast = cardJson.optString("CardLast");
                        if (TextUtils.isEmpty(cardLast)) {
                            endPair.first = formatAbsentError("CardLast");
                            return false;
                        }
                        
                        String cardName = cardJson.optString("CardName");
                        if (TextUtils.isEmpty(cardName)) {
                            endPair.first = formatAbsentError("CardName");
                            return false;
                        }
                        
                        BankCard bankCard = new BankCard();
                        bankCard.setBindId(bindId);
                        bankCard.setCardLast(cardLast);
                        bankCard.setCardName(cardName);
                        
                        list.add(bankCard);
                        
                    } catch (JSONException e) {
                        // getJSONObject throws when an entry is not a JSON object; the error names
                        // CardList as a whole rather than the failing index.
                        endPair.first = formatFormatError("CardList");
                        return false;
                    }
                }
            }
            
            // Reached only after every entry passed, e.g. two valid entries give a two-element
            // list and an absent CardList gives an empty one.
            endPair.second = list;
        }
        
        return parsed;
    }
    
    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        // Starts from an empty object instead of a parent body, so the token and pay id are the
        // only fields sent.
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);
        body.put("PayID", payId);
        
        return body;
    }
    
    @Override
    protected String fetchRequestName() {
        // The configured pay URL serves as the request name when set; a null or empty value falls
        // back to the parent's name.
        if (!TextUtils.isEmpty(SdkConfig.payUrl)) {
            return SdkConfig.payUrl;
        }
        
        return super.fetchRequestName();
    }
}
