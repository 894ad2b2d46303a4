/*
 * Builds account logins in two forms. One sends UserName and Password under command 44; the other
 * sends UserName and UapAutoLoginSign under command 48. Both keep accountName for parseUser and
 * handleOtherResult, and both disable updating the default login user. Success gives an auto-login
 * token of uid type 2, which makes the base handleResponse require HasEmail_91. Codes 42100 and
 * 32100 delete the stored type-2 record. Those two codes plus 42101 and 32101 return a
 * LoginContext with the alert text.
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

public abstract class UserLoginRequest extends BaseLoginRequest {

	/**
	 * 以账号密码方式登录
	 * @param accountName 账号
	 * @param password 密码
	 */
	public static UserLoginRequest newInstance(Context context, final String accountName, final String password)
	{
		// The password is held only by the anonymous buildBody and is never stored in a field.
		UserLoginRequest request = new UserLoginRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance()) {
			@Override
			protected JSONObject buildBody(ProtocolContext pctx) throws JSONException {
				JSONObject root = new JSONObject();
				root.put("UserName", accountName);
				root.put("Password", password);
				return root;
			}
		};
		request.setEncryptType(ENCRYPT_AES);
		request.setAct((short) 44);
		
		request.accountName = accountName;
		
		return request;
	}

	/**
	 * 以AutoLoginSign为凭证登录
	 * @param accountName 用户本地帐号
	 * @param autoLoginSign 以UapAutoLoginSign字段发送的签名
	 */
	public static UserLoginRequest newTokenInstance(Context context, final String accountName, final String autoLoginSign)
	{
		// Same flow as newInstance, except the stored sign replaces the password and the command
		// is 48.
		UserLoginRequest request = new UserLoginRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance()) {
			@Override
			protected JSONObject buildBody(ProtocolContext pctx) throws JSONException {
				JSONObject root = new JSONObject();
				root.put("UserName", accountName);
				root.put("UapAutoLoginSign", autoLoginSign);
				return root;
			}
		};
		request.setEncryptType(ENCRYPT_AES);
		request.setAct((short) 48);
		
		request.accountName = accountName;
		
		return request;
	}
	
	
	private String accountName;
	
	private UserLoginRequest(Context context, String requestName,
			ProtocolContext pcontext) {
		super(context, requestName, pcontext);
		// Turns off saving and switching the default login user in the base handleResponse.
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
		super.parseUser(user, resultJson);

		final Pair2<Boolean, String> resultInfo = new Pair2<Boolean, String>(true, null);
		
		String accountID = JsonUtils.getString(resultJson, "AccountID");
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
				// Uid type 2 makes the base handleResponse require and parse HasEmail_91 after
				// this method returns true.
				autoLoginToken.setAutoLoginUidType(2);
				autoLoginToken.setAutoLoginUid(accountID);
				autoLoginToken.setAutoLoginSign(autoLoginSign);
				
				// An empty accountName leaves the local account name unset, but the token is still
				// attached.
				if(!TextUtils.isEmpty(accountName))
				{//设置本地帐号名
					user.setLocalAccountName(accountName);
				}
				
				user.setAutoLoginToken(autoLoginToken);
			}
		}
		
		return resultInfo;
	}
	
	@Override
	protected boolean handleOtherResult(ProtocolContext pctx, int errorCode,
			Pair2<String, Object> resultInfo, JSONObject resultJson) {
		
		// Only 42100 and 32100 delete the stored record of type 2 for this account name, and only
		// when the name is non-empty.
		if((errorCode == AccountActions.RESULT_CODE_42100 || errorCode == AccountActions.RESULT_CODE_32100) && !TextUtils.isEmpty(accountName))
		{//删除本地存储的登录记录
			AccountActions.deletePassportById(getAppContext(), 2, accountName);
		}
		
		// These four codes return a type-2 LoginContext in resultInfo.second. Other non-zero codes
		// leave resultInfo unchanged, and both paths return true.
		if ((errorCode == AccountActions.RESULT_CODE_42100 || errorCode == AccountActions.RESULT_CODE_32100) || (errorCode == AccountActions.RESULT_CODE_42101 || errorCode == AccountActions.RESULT_CODE_32101)) 
		{
			// 填充登录内容信息
			LoginContext loginContext = new LoginContext();
			loginContext.setAccessToken(JsonUtils.getString(resultJson,	"AccessToken"));
			if(!TextUtils.isEmpty(accountName))
			{//设置本地帐号名
				loginContext.setAccountName(accountName);
			}
			loginContext.setAccountType(2);
		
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
