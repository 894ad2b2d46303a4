/*
 * Shared response handling for login requests. On errorCode 0 it validates the common fields and
 * builds a LoginUser. The subclass's parseUser then adds the auto-login token. After that the user
 * is optionally saved and made the current login user, and onLoginSuccess fills resultInfo. A
 * non-zero code goes to handleOtherResult instead. Any validation failure stores a message in
 * resultInfo.first and returns false.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 所有登录的基类
 */
public class BaseLoginRequest extends ProtocolRequest<Object> {

	
	protected BaseLoginRequest(Context context, String requestName,
			ProtocolContext pcontext) {
		super(context, requestName, pcontext);
		
	}

	
	/**
	 * Defaults to true. Subclasses that set it false keep successful logins out of the stored
	 * records and the current user.
	 */
	private boolean updateNewLoginUser = true;
	/**
	 * 
	 * @param updateNewLoginUser true:更新sdk中的默认登陆用户，false：不更新
	 */
	public void setUpdateNewLoginUser(boolean updateNewLoginUser)
	{
		this.updateNewLoginUser = updateNewLoginUser;
	}
	
	/**
	 * This method is final, so subclasses change behaviour only through parseUser,
	 * handleOtherResult and onLoginSuccess. Uid, HasPhoneNum, AccessToken and IsGuest are
	 * required, checked in that order. UserName and DisplayName may be empty.
	 */
	@Override
	protected final boolean handleResponse(ProtocolContext pctx, int errorCode,
			Pair2<String, Object> resultInfo, JSONObject resultJson) {
		// The parent's return value is ignored. Its effect on resultInfo can be overwritten by the
		// steps below.
		super.handleResponse(pctx, errorCode, resultInfo, resultJson);
	
		if (errorCode != 0) {
			return handleOtherResult(pctx, errorCode, resultInfo, resultJson);
		}
		
		String uid = JsonUtils.getString(resultJson, "Uid");
		if (TextUtils.isEmpty(uid)) {
			resultInfo.first = formatAbsentError("Uid");
			return false;
		}
		
		String userName = JsonUtils.getString(resultJson, "UserName");
		String displayName = JsonUtils.getString(resultJson, "DisplayName");
		String hasPhoneNum = JsonUtils.getString(resultJson, "HasPhoneNum");
		if (TextUtils.isEmpty(hasPhoneNum)) {
			resultInfo.first = formatAbsentError("HasPhoneNum");
			return false;
		}
		
		String accessToken = JsonUtils.getString(resultJson, "AccessToken");
		if (TextUtils.isEmpty(accessToken)) {
			resultInfo.first = formatAbsentError("AccessToken");
			return false;
		}
		
		String baiduAccessToken = JsonUtils.getString(resultJson, "Baidu_AccessToken");
		String baiduOauthId = JsonUtils.getString(resultJson, "BaiduOauthID");
		String ueda = JsonUtils.getString(resultJson, "Ueda");
		
		LoginUser user = new LoginUser();
		user.setCpUid(uid);
		user.setAccountName(userName);
		user.setDisplayName(displayName);
		try {
			// "0" gives false and any other integer gives true, so "2" counts as having a phone
			// number. Non-numeric text gives a format error.
			user.setHasPhoneNum(Integer.parseInt(hasPhoneNum) != 0);
		} catch (NumberFormatException e) {
			resultInfo.first = formatFormatError("HasPhoneNum");
			return false;
		}
		user.setAccessToken(accessToken);
		user.setBaiduAccessToken(baiduAccessToken);
		user.setBaiduOauthUid(baiduOauthId);
		if (!TextUtils.isEmpty(ueda)) {
			user.setUeda(ueda);
		}
		
		String isGuest = JsonUtils.getString(resultJson, "IsGuest");
		if (TextUtils.isEmpty(isGuest)) {
			resultInfo.first = formatAbsentError("IsGuest");
			return false;
		}
		try {
			user.setGuest(Integer.parseInt(isGuest) != 0);
		} catch (NumberFormatException e) {
			resultInfo.first = formatFormatError("IsGuest");
			return false;
		}		
		// A guest's display name longer than 8 characters is cut to its last 8, and the same value
		// replaces the account name. For example, "guest_123456789" (15 chars) becomes "23456789".
		if (user.isGuest() && !TextUtils.isEmpty(displayName) && displayName.length() > 8) {
			//目前是取后8位
	        String nowName = displayName.substring(displayName.length() - 8);
			user.setDisplayName(nowName);
			user.setAccountName(nowName);
		}
		
		// Subclasses must override parseUser to return a non-null pair. When that pair is true,
		// the user must also have an AutoLoginToken, because the next check dereferences it.
		Pair2<Boolean, String> pair = parseUser(user, resultJson);
		if (!pair.first) {
			resultInfo.first = pair.second;
			return false;
		}
		
		// Only uid type 2 requires HasEmail_91, parsed with the same rule as HasPhoneNum.
		if (user.getAutoLoginToken().getAutoLoginUidType() == 2) {
			String has91 = JsonUtils.getString(resultJson, "HasEmail_91");
			if (TextUtils.isEmpty(has91)) {
				resultInfo.first = formatAbsentError("HasEmail_91");
				return false;
			}
			try {
				user.setBind91Email(Integer.parseInt(has91) != 0);
			} catch (NumberFormatException e) {
				resultInfo.first = formatFormatError("HasEmail_91");
				return false;
			}	
		}
		
		// The login record is saved before the current login user is updated.
		if(this.updateNewLoginUser)
		{//是否需要sdk更新此用户为默认登陆用户
			saveUser(pctx, user);
			pctx.updateLoginUser(getAppContext(), user);
		}
		
		onLoginSuccess(pctx, errorCode, resultInfo, user, resultJson);
		return true;
	}

	/**
	 * Returns null. Every concrete login request overrides it.
	 */
	protected Pair2<Boolean, String> parseUser(LoginUser user, JSONObject resultJson) {
		return null;
	}

	/**
	 * The default accepts any non-zero code, returning true and leaving resultInfo unchanged.
	 */
	protected boolean handleOtherResult(ProtocolContext pctx, int errorCode,
			Pair2<String, Object> resultInfo, JSONObject resultJson) {
		return true;
	}

	/**
	 * Success is signalled by "ok" in first and the LoginUser in second. Overrides may replace
	 * second after calling this.
	 */
	protected void onLoginSuccess(ProtocolContext pctx, int errorCode,
			Pair2<String, Object> resultInfo, Object userObject,
			JSONObject resultJson) {
		resultInfo.first = "ok";
		resultInfo.second = userObject;
	}

	private void saveUser(ProtocolContext pctx, LoginUser user) {
		pctx.saveLoginRecord(getAppContext(), user);
	}
	
	/**
	 * A non-empty SdkConfig.baseUrl overrides the name given to the constructor. Otherwise the
	 * parent's choice is used.
	 */
	@Override
	protected String fetchRequestName() {
		return ( TextUtils.isEmpty(SdkConfig.baseUrl) ? super.fetchRequestName() : SdkConfig.baseUrl);
	}
}
