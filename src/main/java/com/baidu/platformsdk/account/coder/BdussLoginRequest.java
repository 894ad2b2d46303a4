/*
 * Logs in with a BDUSS value under command 2 with AES, sending only BDUSS in the body. The
 * accountId is not sent; it becomes the user's local account name after a successful login. On
 * success the user gets an auto-login token of uid type 0 and keeps the bduss. The base default
 * stays in force, so the user is saved and made current.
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

public class BdussLoginRequest extends BaseLoginRequest {

	private static final short COMMAND_CODE = 2;
	
	public static BdussLoginRequest create(Context context,  String accountId, String bduss) {
		BdussLoginRequest request = new BdussLoginRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
		request.setEncryptType(ENCRYPT_AES);
		request.setAct(COMMAND_CODE);
		// accountId is used only in parseUser and never appears in buildRequestBody.
		request.bduss = bduss;
		request.accountId = accountId;
		return request;
	}
	
	private String bduss;
	private String accountId;

	private BdussLoginRequest(Context context, String requestName,
			ProtocolContext pcontext) {
		super(context, requestName, pcontext);
	}

	@Override
	protected JSONObject buildRequestBody(ProtocolContext pctx)
			throws JSONException {
		JSONObject bodyRoot = new JSONObject();
		bodyRoot.put("BDUSS", bduss);
		return bodyRoot;
	}

	@Override
	protected Pair2<Boolean, String> parseUser(LoginUser user,
			JSONObject resultJson) {
		super.parseUser(user, resultJson);

		final Pair2<Boolean, String> resultInfo = new Pair2<Boolean, String>(
				true, null);

		String accountID = JsonUtils.getString(resultJson, "AccountID");
		// A missing AccountID, or then a missing AutoLoginSign, fails naming the field. None of
		// the three user values below are set in that case.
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
				
				// The local account name, token and bduss are set together, and only once both
				// response fields are present.
				user.setLocalAccountName(accountId);
				user.setAutoLoginToken(autoLoginToken);
				user.setBaiduBduss(bduss);
			}
		}

		return resultInfo;
	}
}
