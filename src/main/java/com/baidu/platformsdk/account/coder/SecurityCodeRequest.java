/*
 * Submits an access token and a security code under command 19 with AES, without building a login
 * user. When errorCode is 0, resultInfo.first becomes "ok". Otherwise resultInfo keeps whatever
 * the parent's handleResponse put there. The method returns true in every case, so callers must
 * inspect resultInfo rather than the return value.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCodeRequest extends ProtocolRequest<Void> {

	private static final short COMMAND_CODE = 19;

	private String accessToken;

	private String securityCode;
	

	private SecurityCodeRequest(Context context, String requestName,
			ProtocolContext pcontext) {
		super(context, requestName, pcontext);
	}
	
	public static SecurityCodeRequest create(Context context, String accessToken, String securityCode) {
		SecurityCodeRequest request = new SecurityCodeRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
		request.setEncryptType(ENCRYPT_AES);
		request.setAct(COMMAND_CODE);
		request.accessToken = accessToken;
		request.securityCode = securityCode;
		return request;
	}

	@Override
	protected JSONObject buildRequestBody(ProtocolContext pctx)
			throws JSONException {
		JSONObject bodyRoot = new JSONObject();
		bodyRoot.put("AccessToken", accessToken);
		// A null argument makes put remove that key, so the request then goes out without it.
		bodyRoot.put("SecurityCode", securityCode);
		return bodyRoot;
	}

	@Override
	protected String fetchRequestName() {
		return ( TextUtils.isEmpty(SdkConfig.baseUrl) ? super.fetchRequestName() : SdkConfig.baseUrl);
	}

	@Override
	protected boolean handleResponse(ProtocolContext pctx, int errorCode,
			Pair2<String, Void> resultInfo, JSONObject resultJson) {
		// The parent runs first, so "ok" below overwrites anything it stored in first.
		super.handleResponse(pctx, errorCode, resultInfo, resultJson);
		if (errorCode == 0)
		{//成功
			resultInfo.first = "ok";
		}
		return true;
	}

}
