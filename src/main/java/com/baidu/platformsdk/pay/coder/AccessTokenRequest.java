/*
 * Builds a protocol request that sends an access token to the pay URL in an AES-encrypted JSON
 * body and keeps the JSON response when the result code is zero. The constructor is private, so
 * newInstance is the only way to create one; it sets the encryption, the action code and the token
 * that buildRequestBody reads later.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends ProtocolRequest<JSONObject> {

	private String accessToken;
	
	private AccessTokenRequest(Context context, String requestName, ProtocolContext protocolContext) {
		super(context, requestName, protocolContext);
	}
	
	public static AccessTokenRequest newInstance(Context context, String accessToken) {
		AccessTokenRequest request = new AccessTokenRequest(context, SdkConfig.payUrl,
				ProtocolContext.getInstance());
		
		request.setEncryptType(ENCRYPT_AES);
		
		request.setAct((short)375);
		
		request.accessToken = accessToken;
		
		return request;
	}

	@Override
	protected boolean handleResponse(
			ProtocolContext context, int resultCode, 
			Pair2<String, JSONObject> result, JSONObject response) {
		
		// Only a zero result code stores the response in result.second. The method returns true
		// either way, so on any other code second keeps its earlier value.
		if(resultCode == 0) {
			result.second = response;
		}
		
		return true;
	}
	
	@Override
	protected JSONObject buildRequestBody(ProtocolContext ctx)
			throws JSONException {
		
		JSONObject body = new JSONObject();
		
		body.put("AccessToken", accessToken);
		
		return body;
	}

	@Override
	protected String fetchRequestName() {
		// TextUtils.isEmpty covers both null and "", and in either case the base class's request
		// name is used.
		if(!TextUtils.isEmpty(SdkConfig.payUrl)){
			return SdkConfig.payUrl;
		} else {
			return super.fetchRequestName();
		}
	}

}
