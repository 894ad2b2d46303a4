/*
 * Sends an access token together with a real name and ID card number as an AES-encrypted
 * verification request, and parses the reply into a RealNameAuthInfo. It follows the same create,
 * buildRequestBody and handleResponse flow as the status request but sends different body keys. An
 * empty IsRealNameAuth, BaiduOauthID or RealName in the reply makes handleResponse return false
 * with that key named in the error text. The result takes the name and ID card from the reply, not
 * from the values the request sent.
 */
package com.baidu.platformsdk.account.authenticate.realname;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.CodecUtils;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerifyRequest extends ProtocolRequest<RealNameAuthInfo> {
	
	private static final short requestCode = 53;
	
	private String accessToken;
	private String realName;
	private String idCard;
	
	protected RealNameVerifyRequest(Context appContext, String baseUrl, ProtocolContext context){
		super(appContext, baseUrl, context);
	}
	
	public static RealNameVerifyRequest create(final Context context,
			String accessToken, String realName, String idCard) {
		RealNameVerifyRequest request = new RealNameVerifyRequest(
				context, 
				SdkConfig.BASE_URL,
				ProtocolContext.getInstance());
		request.setEncryptType(ENCRYPT_AES);
		request.setAct(requestCode);
		request.accessToken = accessToken;
		request.realName = realName;
		request.idCard = idCard;
		return request;
	}

	@Override
	protected JSONObject buildRequestBody(ProtocolContext context)
			throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("AccessToken", accessToken);
		json.put("RealName", realName);
		json.put("IdCard", idCard);
		
		return json;
	}
	
	@Override
	protected boolean handleResponse(final ProtocolContext context,
			int errCode, Pair2<String, RealNameAuthInfo> result, JSONObject json) {

		// The base handler always runs first; the parsing below happens only for errCode 0, and
		// other codes return true unchanged.
		super.handleResponse(context, errCode, result, json);

		if (errCode == 0) {
			
			// Required keys are checked in this order, so the first missing one is the only one
			// reported.
			String isRealNameAuth = JsonUtils.getString(json,
					"IsRealNameAuth");
			if (TextUtils.isEmpty(isRealNameAuth)) {
				result.first = formatAbsentError("IsRealNameAuth");
				return false;
			}
			
			String baiduOauthId = JsonUtils.getString(json,
					"BaiduOauthID");
			if (TextUtils.isEmpty(baiduOauthId)) {
				result.first = formatAbsentError("BaiduOauthID");
				return false;
			}
			
			String realName = JsonUtils.getString(json,
					"RealName");
			if (TextUtils.isEmpty(realName)) {
				result.first = formatAbsentError("RealName");
				return false;
			}
			
			String idCard = JsonUtils.getString(json,
					"IdCard");
			if (TextUtils.isEmpty(idCard)) {
                result.first = formatAbsentError("IdCard");
            }
			
			// Unlike the status reply, this result leaves the URL, cashier flag and auth info
			// unset and fills in the real name and ID card instead.
			RealNameAuthInfo info = new RealNameAuthInfo();
			info.setBaiduOauthId(baiduOauthId);
			info.setIsRealNameAuth(isRealNameAuth);
			info.setRealName(realName);
			info.setIdCard(idCard);
			// Version comes from the local app context, matching the status request.
			info.setRealNameAuthVer(CodecUtils.getRealNameAuthVer(getAppContext()));
			
			result.first = "ok";
			result.second = info;
		}
		return true;
	}
}
