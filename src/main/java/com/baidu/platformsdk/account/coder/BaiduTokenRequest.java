/*
 * Logs in with a Baidu access token under command 3 with AES, sending it as Baidu_AccessToken. On
 * success, parseUser adds an auto-login token of uid type 0 built from AccountID and
 * AutoLoginSign. The base default of updating the login user is kept, so a successful login is
 * saved and made current. Non-zero codes go to the base handleOtherResult, which returns true and
 * leaves resultInfo unchanged.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduTokenRequest extends BaseLoginRequest {

	private static final short COMMAND_CODE = 3;
	
	public static BaiduTokenRequest create(Context context, String accessToken) {
		BaiduTokenRequest request = new BaiduTokenRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
		request.setEncryptType(ENCRYPT_AES);
		request.setAct(COMMAND_CODE);
		request.accessToken = accessToken;
		return request;
	}	
	
	private String accessToken;

	private BaiduTokenRequest(Context context, String requestName,
			ProtocolContext pcontext) {
		super(context, requestName, pcontext);
	}

	@Override
	protected JSONObject buildRequestBody(ProtocolContext pctx)
			throws JSONException {
		JSONObject bodyRoot = new JSONObject();
		// If accessToken is null, org.json's put removes the key, so the body is sent without
		// Baidu_AccessToken.
		bodyRoot.put("Baidu_AccessToken", accessToken);
		return bodyRoot;
	}

	@Override
	protected Pair2<Boolean, String> parseUser(LoginUser user,
			JSONObject resultJson) {
		super.parseUser(user, resultJson);

		final Pair2<Boolean, String> resultInfo = new Pair2<Boolean, String>(
				true, null);

		String accountID = JsonUtils.getString(resultJson, "AccountID");
		// A missing AccountID, or then a missing AutoLoginSign, returns false naming the field,
		// and no token is set on the user.
		if (TextUtils.isEmpty(accountID)) {
			resultInfo.first = false;
			resultInfo.second = formatAbsentError("AccountID");
		} else {
			String autoLoginSign = JsonUtils.getString(resultJson,
					"AutoLoginSign");
			if (TextUtils.isEmpty(autoLoginSign)) {
				resultInfo.first = false;
				resultInfo.second = formatAbsentError("AutoLoginSign");
			} else {
				AutoLoginToken autoLoginToken = new AutoLoginToken();
				autoLoginToken
						.setAutoLoginUidType(0);
				autoLoginToken.setAutoLoginUid(accountID);
				autoLoginToken.setAutoLoginSign(autoLoginSign);
				user.setAutoLoginToken(autoLoginToken);
			}
		}

		return resultInfo;
	}
}
