/*
 * Fetches the payment parameters for an order on a channel, picking the act code from
 * SdkConfig.cloudGameMode and, in that mode, adding the CloudGameSession IP to the PayProtocol
 * body. A zero-result reply must carry both CashOrderSerial and Parameter; they are stored in a
 * ChannelInfo placed in the pair's second slot. Missing either field sets an absent-field error
 * and returns false.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.cloudGame.CloudGameSession;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayParameterRequest extends PayProtocol<ChannelInfo>{

    private PayParameterRequest(Context context,PayChannel<?> channel,
            PayOrder orderInfo){
        super(context,channel,orderInfo);
    }
    
    public static PayParameterRequest create(Context context,PayChannel<?> channel,
            PayOrder orderInfo){
        PayParameterRequest request = new PayParameterRequest(context,channel,orderInfo);
        // cloudGameMode picks act 403 over 352 here; buildRequestBody reads the same flag again
        // when deciding whether to send IP.
        if (SdkConfig.cloudGameMode) {
            request.setAct((short) 403);
        } else {
            request.setAct((short) 352);
        }
        request.setEncryptType(ENCRYPT_AES);
        // Analytics type 4 is set in both modes.
        request.setAnalyticsType(4);
        return request;
    }
    
    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject body = super.buildRequestBody(context);
        
        if (SdkConfig.cloudGameMode) {
            // The IP is read from the session at body-building time, not when the request is
            // created.
            body.put("IP", CloudGameSession.ip);
        }
        
        return body;
    }
    
    @Override
    protected boolean handleResponse(ProtocolContext context, int resultCode,
            Pair2<String, ChannelInfo> channelInfoPair, JSONObject resultJsonObject) {
        boolean parsed = true;
        
        // CashOrderSerial is checked first; when it is missing, Parameter is not examined, so only
        // one error is reported.
        if(0 == resultCode){
            String cashOrderSerial  = JsonUtils.getString(resultJsonObject, "CashOrderSerial");
            if ( TextUtils.isEmpty(cashOrderSerial) ){
                channelInfoPair.first = formatAbsentError("CashOrderSerial");
                parsed = false;
                
            } else {
                String parameter = JsonUtils.getString(resultJsonObject, "Parameter");
                if (TextUtils.isEmpty(parameter)) {
                    channelInfoPair.first = formatAbsentError("Parameter");
                    parsed = false;
                    
                } else {
                    ChannelInfo channelInfo = new ChannelInfo();
                    channelInfo.setCashOrderSerial(cashOrderSerial);
                    channelInfo.setParameter(parameter);
                    // Set only when both values are non-empty; on any failure the second slot
                    // stays as it arrived.
                    channelInfoPair.second = channelInfo;
                }
            }
        }
        
        return parsed;
    }
}
