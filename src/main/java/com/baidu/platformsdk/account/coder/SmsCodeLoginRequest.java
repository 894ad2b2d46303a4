/*
 * Sends an SMS-code login (command 77, AES) whose body holds only the code under "code". The base
 * handleResponse calls parseUser when errorCode is 0 and handleOtherResult otherwise. Success
 * yields an auto-login token of uid type 4. The 41100, 34100, 41101 and 34101 codes yield a
 * LoginContext with the server's alert title and body. Updating the default login user is
 * disabled, so the base class neither saves nor switches to the user.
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

public abstract class SmsCodeLoginRequest extends BaseLoginRequest {

	/**
	 * The code is captured by the anonymous buildBody and also stored in the field, which
	 * parseUser and handleOtherResult read.
	 */
	public static SmsCodeLoginRequest newInstance(Context context, final String authCode) {

		SmsCodeLoginRequest request = new SmsCodeLoginRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance()) {
			@Override
			protected JSONObject buildBody(ProtocolContext pctx) throws JSONException {
				JSONObject root = new JSONObject();
				root.put("code", authCode);
				return root;
			}
		};
		request.authCode = authCode;
		request.setEncryptType(ENCRYPT_AES);
		request.setAct((short) 77);
		return request;
	}

	private String authCode;
	
	private SmsCodeLoginRequest(Context context, String requestName,
					ProtocolContext pcontext) {
		super(context, requestName, pcontext);
		// Turns off the base class's saveUser and updateLoginUser step for this request.
		setUpdateNewLoginUser(false);
	}

	protected abstract JSONObject buildBody(ProtocolContext pctx) throws JSONException;
	
	@Override
	protected JSONObject buildRequestBody(ProtocolContext pctx)
			throws JSONException {
		return buildBody(pctx);
	}
	
	@Override
	protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject resultJson) {
		// The base implementation returns null, and that result is discarded.
		super.parseUser(user, resultJson);

		final Pair2<Boolean, String> resultInfo = new Pair2<Boolean, String>(true, null);
		
		String accountID = JsonUtils.getString(resultJson, "AccountID");
		// AccountID is checked first, then AutoLoginSign. The first one missing makes the pair
		// false with a message naming it, and no token is attached.
		if (TextUtils.isEmpty(accountID)) {
			resultInfo.first = false;
			resultInfo.second = formatAbsentError("AccountID");
		} else {
			String autoLoginSign = JsonUtils.getString(resultJson, "AutoLoginSign");
			if (TextUtils.isEmpty(autoLoginSign)) {
				resultInfo.first = false;
				resultInfo.second = formatAbsentError("AutoLoginSign");
			} else {
				AutoLoginToken autoLoginToken = new AutoLoginToken();
				// Uid type 4 is neither 2 nor 0, so the base class skips the HasEmail_91 check.
				autoLoginToken.setAutoLoginUidType(4);
				autoLoginToken.setAutoLoginUid(accountID);
				autoLoginToken.setAutoLoginSign(autoLoginSign);
				if(!TextUtils.isEmpty(authCode))
				{//设置本地帐号名
					user.setLocalAccountName(authCode);
				}
				user.setAutoLoginToken(autoLoginToken);
			}
		}
		
		return resultInfo;
	}
	
	@Override
	protected boolean handleOtherResult(ProtocolContext pctx, int errorCode,
			Pair2<String, Object> resultInfo, JSONObject resultJson) {
		
		// Only 41100 and 34100 remove the locally stored record of type 4 for this code, and only
		// when the code is non-empty.
		if((errorCode == AccountActions.RESULT_CODE_41100 || errorCode == AccountActions.RESULT_CODE_34100) && !TextUtils.isEmpty(authCode))
		{//删除本地存储的登录记录
			AccountActions.deletePassportById(getAppContext(), 4, authCode);
		}
		
		// All four codes get a LoginContext of account type 4 in resultInfo.second. Other non-zero
		// codes leave resultInfo alone, and true is returned either way.
		if (errorCode == AccountActions.RESULT_CODE_41100 || errorCode == AccountActions.RESULT_CODE_34100 || errorCode == AccountActions.RESULT_CODE_41101 || errorCode == AccountActions.RESULT_CODE_34101) 
		{
			// 填充登录内容信息
			LoginContext loginContext = new LoginContext();
			loginContext.setAccessToken(JsonUtils.getString(resultJson,	"AccessToken"));
			if(!TextUtils.isEmpty(authCode))
			{//设置本地帐号名
				loginContext.setAccountName(authCode);
			}
			loginContext.setAccountType(4);
		
			LoginGuide guide = new LoginGuide();
			guide.setTitle(JsonUtils.getString(resultJson, "AlertMessageTitle"));
			guide.setContent(JsonUtils.getString(resultJson, "AlertMessageBody"));
		
			loginContext.setGuide(guide);
		
			resultInfo.second = loginContext;
			return true;
		}
		return true;
	}
}
