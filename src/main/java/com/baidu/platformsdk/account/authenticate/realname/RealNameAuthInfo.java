/*
 * Holds the outcome of a real-name check and converts part of it to and from a JSON string.
 * fromJson and toJson handle the same five keys: version, status flag, cashier flag, URL and auth
 * info. A round trip therefore keeps only those five, and the OAuth id, real name, ID card and
 * bind-phone flag are neither written nor read. Both methods return null instead of throwing when
 * the input is empty or JSON handling fails.
 */
package com.baidu.platformsdk.account.authenticate.realname;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthInfo {
	private String isRealNameAuth;
	private String baiduOauthId;
	private String authInfo;
	private String realNameValue;
	private String idCardValue;
	private String bindPhoneFlag;
	
	public String getBindPhoneFlag() {
		return bindPhoneFlag;
	}

	public void setBindPhoneFlag(String bindPhoneFlag) {
		this.bindPhoneFlag = bindPhoneFlag;
	}

	private String realNameAuthUrl;//实名认证url
	
	public String getIsEnterCashier() {
		return isEnterCashier;
	}

	public void setIsEnterCashier(String isEnterCashier) {
		this.isEnterCashier = isEnterCashier;
	}

	private  String isEnterCashier;
	
	public String getRealNameAuthUrl() {
		return realNameAuthUrl;
	}

	public void setRealNameAuthUrl(String realNameAuthUrl) {
		this.realNameAuthUrl = realNameAuthUrl;
	}

	/**
	 * Stored as a plain int, so an object whose version was never set reports 0.
	 */
	private int realNameAuthVer;//实名认证版本号
	
	/*
	 * 从JSON字符串恢复部分字段,解析失败或为空时返回null
	 */
	public static RealNameAuthInfo fromJson(String realNameAuthInfo){
		// Null or empty input returns null before any parsing.
		if (TextUtils.isEmpty(realNameAuthInfo)){
			return null;
		}
		
		try {
			JSONObject object = new JSONObject(realNameAuthInfo);
			RealNameAuthInfo info = new RealNameAuthInfo();
			// optInt and optString fill in 0 and the empty string for missing keys, so a parsable
			// object that lacks them still yields an instance. For example, "{}" gives version 0
			// and empty strings for the four text fields.
			info.setRealNameAuthVer(object.optInt("realNameAuthVer"));
			info.setIsRealNameAuth(object.optString("IsRealNameAuth"));
			info.setIsEnterCashier(object.optString("IsEnterCashier"));
			info.setRealNameAuthUrl(object.optString("RealNameAuthUrl"));
			info.setAuthInfo(object.optString("AuthInfo"));
			return info;
		} catch (Exception e) {
			// Any failure, including malformed JSON, is logged and reported as null, the same
			// result as empty input.
			e.printStackTrace();
			return null;
		}
	}
	
	public String toJson(){
		// The status flag gates serialization. Without it toJson returns null even when the other
		// fields are set, which mirrors fromJson returning null for empty input.
		if (TextUtils.isEmpty(isRealNameAuth)){
			return null;
		}
		
		try {
			JSONObject newJson = new JSONObject();
			newJson.put("realNameAuthVer", realNameAuthVer);
			newJson.put("IsRealNameAuth", isRealNameAuth);
			newJson.put("IsEnterCashier", isEnterCashier);
			newJson.put("RealNameAuthUrl", realNameAuthUrl);
			newJson.put("AuthInfo", authInfo);
			return newJson.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public int getRealNameAuthVer() {
		return realNameAuthVer;
	}

	public void setRealNameAuthVer(int realNameAuthVer) {
		this.realNameAuthVer = realNameAuthVer;
	}

	public String getIsRealNameAuth() {
		return isRealNameAuth;
	}

	public void setIsRealNameAuth(String isRealNameAuth) {
		this.isRealNameAuth = isRealNameAuth;
	}
	
	public String getBaiduOauthId() {
		return baiduOauthId;
	}
	public void setBaiduOauthId(String baiduOauthId) {
		this.baiduOauthId = baiduOauthId;
	}
	public String getAuthInfo() {
		return authInfo;
	}
	public void setAuthInfo(String authInfo) {
		this.authInfo = authInfo;
	}
	public String getRealName() {
		return realNameValue;
	}

	public void setRealName(String realNameValue) {
		this.realNameValue = realNameValue;
	}

	public String getIdCard() {
		return idCardValue;
	}

	public void setIdCard(String idCardValue) {
		this.idCardValue = idCardValue;
	}
}
