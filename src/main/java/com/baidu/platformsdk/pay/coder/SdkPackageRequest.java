/*
 * Sends act 387 with the package name of the request's app context added to the PayProtocol body,
 * and turns a zero-result reply into a PayStatusResult from the Status, CashOrderSerial and
 * JumpInfo fields. Only Status is required; without it the pair gets a format error and no result.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkPackageRequest extends PayProtocol<PayStatusResult>{
	
	 private static final short COMMAND_ID = 387;
	 
	 protected SdkPackageRequest(Context context,PayChannel<?> channel,
	            PayOrder orderInfo){
		super(context, channel, orderInfo);
	 }

	 
	 public static SdkPackageRequest create(Context context,PayChannel<?> channel,
	            PayOrder orderInfo){
		 SdkPackageRequest request = new SdkPackageRequest(context, channel, orderInfo);
	     request.setEncryptType(ENCRYPT_AES);
		// Unlike most requests here, the encryption type is set before the act; the two setters
		// are independent, so the order has no effect.
		request.setAct(COMMAND_ID);
		 return request;
	 }
	 
	 @Override
	    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
	        JSONObject body = super.buildRequestBody(context);
	        // The package name comes from getAppContext, so it names the app the request was
	        // created in.
	        body.put("SdkPackageName", getAppContext().getPackageName());
	        return body;
	   }
	 
	 @Override
	    protected boolean handleResponse(ProtocolContext context, int resultCode,
	            Pair2<String, PayStatusResult> endPair, JSONObject resultJsonObject) {
	        // Stays true for a nonzero result code, when the reply body is not examined.
	        boolean parsed = true;
	        if (resultCode == 0) {
	        	Number status = JsonUtils.getNumber(resultJsonObject, "Status");
                // A null Status is reported with formatFormatError, not formatAbsentError.
                if (status == null) {
                	 endPair.first = formatFormatError("Status");
                     parsed = false;
                } else {
                	// Serial and JumpInfo are passed through unchecked, so either can be whatever
                	// JsonUtils returns for a missing key.
                	String cashOrderSerial = JsonUtils.getString(resultJsonObject,"CashOrderSerial");
                	String jumpInfo = JsonUtils.getString(resultJsonObject, "JumpInfo");
                	PayStatusResult payStatusResult =new PayStatusResult();
                	// Stored as an int, e.g. 0 equals STATUS_SUCCESS and 1 STATUS_FAILURE; any
                	// other value passes through unchanged.
                	payStatusResult.setStatus(status.intValue());
                	payStatusResult.setCashOrderSerial(cashOrderSerial);
                	payStatusResult.setJumpInfo(jumpInfo);
                	endPair.second = payStatusResult;
                }
	        }
	        return parsed;
	    
	 }

}
