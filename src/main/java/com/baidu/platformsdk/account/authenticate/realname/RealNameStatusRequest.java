/*
 * Builds an AES-encrypted protocol request that asks for the real-name status tied to an access
 * token, and turns a successful reply into a RealNameAuthInfo. create sets the endpoint,
 * encryption type and action code and stores the two body values, which buildRequestBody then
 * sends. handleResponse checks five reply keys in a fixed order; the first empty one becomes the
 * error text and the method returns false. The bind-phone flag is read but not required, and the
 * version in the result comes from the local app context rather than from the reply.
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

public class RealNameStatusRequest extends ProtocolRequest<RealNameAuthInfo> {
	
	/**
	 * Action code handed to setAct in create.
	 */
	private static final short requestCode = 55;
	
	private String accessToken;
	private String from;
	
	protected RealNameStatusRequest(Context appContext, String baseUrl, ProtocolContext context){
		super(appContext, baseUrl, context);
	}
	
	public static RealNameStatusRequest create(final Context context,
			String accessToken, String from) {
		RealNameStatusRequest request = new RealNameStatusRequest(
				context, 
				SdkConfig.BASE_URL,
				ProtocolContext.getInstance());
		// create applies encryption and the action code to each new request before returning it,
		// so callers get a request ready to send.
		request.setEncryptType(ENCRYPT_AES);
		request.setAct(requestCode);
		request.accessToken = accessToken;
		request.from = from;
		return request;
	}

	@Override
	protected JSONObject buildRequestBody(ProtocolContext context)
			throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put("AccessToken", accessToken);
		json.put("From", from);
		
		return json;
	}
	
	@Override
	protected boolean handleResponse(final ProtocolContext context,
			int errCode, Pair2<String, RealNameAuthInfo> result, JSONObject json) {

		// The base handler runs for every error code. This override adds work only when errCode is
		// 0; for any other code it returns true and leaves result as the base handler set it.
		super.handleResponse(context, errCode, result, json);

		if (errCode == 0) {
			
			String isRealNameAuth = JsonUtils.getString(json,
					"IsRealNameAuth");
			// Checks stop at the first empty value. A reply missing both IsRealNameAuth and
			// AuthInfo therefore reports only IsRealNameAuth.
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
			
			String authInfo = JsonUtils.getString(json,
					"AuthInfo");
			if (TextUtils.isEmpty(authInfo)) {
				result.first = formatAbsentError("AuthInfo");
				return false;
			}
			
			String realNameAuthUrl = JsonUtils.getString(json,
					"RealNameAuthUrl");
			if (TextUtils.isEmpty(realNameAuthUrl)) {
				result.first = formatAbsentError("RealNameAuthUrl");
				return false;
			}
			
			String isEnterCashier = JsonUtils.getString(json,
					"IsEnterCashier");
			if (TextUtils.isEmpty(isEnterCashier)) {
				result.first = formatAbsentError("IsEnterCashier");
				return false;
			}
            // Not checked for emptiness, so a reply without this key still succeeds and stores
            // whatever JsonUtils.getString returns for it.
            String isBindPhoneFlag = JsonUtils.getString(json, "isBindPhoneFlag");
			RealNameAuthInfo info = new RealNameAuthInfo();
			info.setAuthInfo(authInfo);
			info.setBaiduOauthId(baiduOauthId);
			info.setIsRealNameAuth(isRealNameAuth);
			// The version is read locally through CodecUtils, not taken from the server reply.
			info.setRealNameAuthVer(CodecUtils.getRealNameAuthVer(getAppContext()));
			info.setRealNameAuthUrl(realNameAuthUrl);
			info.setIsEnterCashier(isEnterCashier);
            info.setBindPhoneFlag(isBindPhoneFlag);
			
			// Setting "ok" in first together with the parsed info in second is the success signal
			// read from the pair.
			result.first = "ok";
			result.second = info;
		}
		return true;
	}
}
