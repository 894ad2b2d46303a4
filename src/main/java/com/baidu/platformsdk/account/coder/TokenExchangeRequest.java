/*
 * Exchanges a prior login's access token, taken from a LoginContext, plus an optional BDUSS for a
 * full login under command 45. parseUser accepts only AccountIDType 0 or 2. It stores the local
 * account name for type 2 or the bduss for type 0. On success, onLoginSuccess replaces
 * resultInfo.second with a new LoginContext, and for type 0 deletes the stored record of the
 * original account. Error 33100 yields a type-2 LoginContext with the alert text.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenExchangeRequest extends BaseLoginRequest {

	private static final short COMMAND_CODE = 45;
	
	public static TokenExchangeRequest create(Context context, LoginContext loginContext, String bduss) {
		TokenExchangeRequest request = new TokenExchangeRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
		request.setEncryptType(ENCRYPT_AES);
		request.setAct(COMMAND_CODE);
		request.loginContext = loginContext;
                // loginContext must be non-null, because buildRequestBody, parseUser,
                // handleOtherResult and onLoginSuccess all read it.
                request.bduss = bduss;
		return request;
	}
	
	private LoginContext loginContext;
	private String bduss;

	private TokenExchangeRequest(Context context, String requestName,
			ProtocolContext pcontext) {
		super(context, requestName, pcontext);
	}

	@Override
	protected JSONObject buildRequestBody(ProtocolContext pctx)
			throws JSONException {
		JSONObject root = new JSONObject();
                // A null bduss becomes "" so the BDUSS key is always sent. This also changes the
                // field, so a type-0 login later stores "" rather than null.
                bduss = bduss == null ? "" : bduss;
        root.put("BDUSS", bduss);
		root.put("AccessToken", loginContext.getAccessToken());
		return root;
	}

	@Override
	protected Pair2<Boolean, String> parseUser(LoginUser user,
			JSONObject resultJson) {
		super.parseUser(user, resultJson);

		final Pair2<Boolean, String> resultInfo = new Pair2<Boolean, String>(
				true, null);
		
		String accountId = JsonUtils.getString(resultJson, "AccountID");
		if (TextUtils.isEmpty(accountId)) {
			resultInfo.first = false;
			resultInfo.second = formatAbsentError("AccountID");
		} else {
			String autoLoginSign = JsonUtils.getString(resultJson, "AutoLoginSign");
			if (TextUtils.isEmpty(autoLoginSign)) {
				resultInfo.first = false;
				resultInfo.second = formatAbsentError("AutoLoginSign");
			} else {
				AutoLoginToken token = new AutoLoginToken();
				// A missing or non-numeric AccountIDType is reported as absent.
				Number accountIdType = JsonUtils.getNumber(resultJson, "AccountIDType");
				if (accountIdType == null) {
					resultInfo.first = false;
					resultInfo.second = formatAbsentError("AccountIDType");
				} else {
					int loginType = accountIdType.intValue();
					// For example, AccountIDType 2 gives a type-2 token and the original context's
					// account name, and the base class then requires HasEmail_91. Type 0 stores
					// the bduss instead. Any other value, such as 4, fails as illegal.
					switch (loginType) {
					case 2://用户名登录
					case 0://百度账号
						token.setAutoLoginUidType(loginType);
						token.setAutoLoginUid(accountId);
						token.setAutoLoginSign(autoLoginSign);
						user.setAutoLoginToken(token);
						
						if(loginType == 2)
						{//设置本地帐号名
							user.setLocalAccountName(loginContext.getAccountName());
						}
						else if(loginType == 0)
						{//保存百度BDUSS
							user.setBaiduBduss(bduss);
						}
						
						break;
					default:
						resultInfo.first = false;
						resultInfo.second = formatIllegalError("AccountIDType");
						break;
					}
				}
			}
		}

		return resultInfo;
	}

	@Override
	protected boolean handleOtherResult(ProtocolContext pctx, int errorCode,
			Pair2<String, Object> resultInfo, JSONObject resultJson) {
		// Only 33100 fills resultInfo.second. Other codes leave it unchanged, and true is returned
		// regardless.
		switch (errorCode) {
		case AccountActions.RESULT_CODE_33100:
			LoginContext loginContext = new LoginContext();
			loginContext.setAccessToken(JsonUtils.getString(resultJson, "AccessToken"));
			// The account name comes from the LoginContext passed to create, not from the
			// response.
			loginContext.setAccountName(this.loginContext.getAccountName());
			loginContext.setAccountType(2);
			
			LoginGuide guide = new LoginGuide();
			guide.setTitle(JsonUtils.getString(resultJson, "AlertMessageTitle"));
			guide.setContent(JsonUtils.getString(resultJson, "AlertMessageBody"));
			
			loginContext.setGuide(guide);
			resultInfo.second = loginContext;
		}
		return true;
	}

	@Override
	protected void onLoginSuccess(ProtocolContext pctx, int errorCode,
			Pair2<String, Object> resultInfo, Object userObject,
			JSONObject resultJson) {
		// super sets "ok" and the user, and then second is overwritten with the LoginContext
		// below.
		super.onLoginSuccess(pctx, errorCode, resultInfo, userObject, resultJson);
		LoginUser user = (LoginUser) userObject;
		LoginContext loginContext = new LoginContext();
		loginContext.setAccessToken(user.getAccessToken());
		loginContext.setAccountName(user.getAccountName());
		loginContext.setAccountType(user.getAutoLoginToken().getAutoLoginUidType());
		
		LoginGuide guide = new LoginGuide();
		guide.setTitle(JsonUtils.getString(resultJson, "AlertMessageTitle"));
		guide.setContent(JsonUtils.getString(resultJson, "AlertMessageBody"));
		
		loginContext.setGuide(guide);
		
		// The deletion uses the original context's type and name, not the new login's.
		if(loginContext.getAccountType() == 0)
		{//删除本地对应的登录记录
			AccountActions.deletePassportById(getAppContext(), this.loginContext.getAccountType(), this.loginContext.getAccountName());
		}
		
		resultInfo.second = loginContext;
	}
}
