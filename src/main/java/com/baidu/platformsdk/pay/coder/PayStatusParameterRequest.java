/*
 * Queries the pay status of an order on a channel with act 388, sending the PayProtocol body
 * unchanged and setting no analytics type. A zero-result reply becomes a PayStatus holding the
 * numeric Status, the JumpInfo text and a ChannelInfo with CashOrderSerial and Parameter. Status
 * is the only required field.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public class PayStatusParameterRequest extends PayProtocol<PayStatus> {

    private static final short COMMAND_ID = 388;
    
    protected PayStatusParameterRequest(Context context, PayChannel<?> channel,
            PayOrder orderInfo){
        super(context, channel, orderInfo);
    }
       
    public static PayStatusParameterRequest create(Context context,PayChannel<?> channel,
            PayOrder orderInfo){
        PayStatusParameterRequest request = new PayStatusParameterRequest(context, channel, orderInfo);
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(COMMAND_ID);
         return request;
     }
     
     @Override
        protected boolean handleResponse(ProtocolContext context, int resultCode,
                Pair2<String, PayStatus> endPair, JSONObject resultJsonObject) {
            boolean parsed = true;
            
            if (resultCode == 0) {
                Number status = JsonUtils.getNumber(resultJsonObject, "Status");
                
                // A null from getNumber is reported through formatFormatError, not
                // formatAbsentError, and leaves the second slot unset.
                if (status == null) {
                    endPair.first = formatFormatError("Status");
                    parsed = false;
                    
                } else {
                    // These three values are not checked, so whatever JsonUtils returns for a
                    // missing key lands in the result, unlike PayParameterRequest, which requires
                    // both serial and Parameter.
                    String cashOrderSerial = JsonUtils.getString(resultJsonObject,"CashOrderSerial");
                    String parameter = JsonUtils.getString(resultJsonObject, "Parameter");
                    String jumpInfo = JsonUtils.getString(resultJsonObject, "JumpInfo");
                    ChannelInfo channelInfo = new ChannelInfo();
                    channelInfo.setCashOrderSerial(cashOrderSerial);
                    channelInfo.setParameter(parameter);
                    PayStatus payStatus = new PayStatus();
                    // intValue truncates a fractional number, e.g. 2.7 is stored as 2.
                    payStatus.setStatus(status.intValue());
                    payStatus.setText(jumpInfo);
                    payStatus.setInfo(channelInfo);
                    endPair.second = payStatus;
                
                }
            } 
            
            return parsed;
        }
}
