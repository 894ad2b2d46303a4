/*
 * Holds process-wide SDK settings in one instance reached through getInstance. Fields start with
 * fixed defaults and are read and changed through plain getters and setters. Nested classes group
 * integer codes for login, upgrade (bind) and registration types, while loginTypes, bindTypes and
 * regType keep codes as strings, loginTypes as a comma-separated list such as the default "0,7,8".
 * The three auth switches are set together through setAuthSwitches.
 */
package com.baidu.platformsdk.protocol;

import android.text.TextUtils;

/**
 * 配置信息
 */
public final class ConstantSetting {

	/**
	 * Values are not contiguous: 0 to 4, then 6 to 8, with 5 absent and -1 used separately.
	 */
	public static class LoginType {
		public final static int login_type_account_bd = 0;
		public final static int login_type_account_dk = 1;
		public final static int login_type_account_91 = 2;
		public final static int login_type_phone_bd = 3;
		public final static int login_type_phone_dk = 4;
		public final static int login_type_account_wk = 6;
		public final static int login_type_account_wx = 7;
		public final static int login_type_account_qq = 8;

		public final static int login_type_account_login_collection = -1; //登录合一
	}

	/**
	 * Bind codes run 0 to 3.
	 */
	public static class UpgradeType {
		public final static int bind_type_account_bd  = 0;
		public final static int bind_type_phone_bd    = 1;
		public final static int bind_type_account_dk  = 2;
		public final static int bind_type_phone_dk    = 3;
	}

	/**
	 * Declared as an inner, non-static class unlike the other two, but it holds only compile-time
	 * constants, which are read through the class name without any instance.
	 */
	public class RegistType {
		public final static int reg_type_account_dk  = 0;
		public final static int reg_type_phone_bd    = 1;
		public final static int reg_type_phone_dk    = 2;
	}

	/**
	 * SDK 类型
	 */
	private String sdkType = "1";

	/**
	 * 额外参数
	 */
	private String extraParam;

	/**
	 * 是否debug
	 */
	private boolean debugEnabled = false;

	/**
	 * 是否自动登录，默认false
	 */
	private boolean autoLogin = false;

	/**
	 * 是否可以短信登录
	 */
	private boolean smsEnabled = true;

	/**
	 * 是否可以手机账号登录
	 */
	private boolean phoneEnabled = true;

	/**
	 * 是否可以QQ登录
	 */
	private boolean qqEnabled = false;

	/**
	 * 是否离线模式
	 */
	private boolean offlineMode = false;

	/**
	 * 是否启用缓存
	 */
	private boolean cacheEnabled = true;

	/**
	 * 登录模式
	 */
	private String loginMode = "0";

	/**
	 * 支付模式
	 */
	private String payMode = "1";

	/**
	 * 登录类型
	 */
	private String loginTypes = "0,7,8";

	/**
	 * 绑定类型
	 */
	private String bindTypes = "0";

	/**
	 * 注册类型
	 */
	private String regType = "2";

	/**
	 * 用户类型
	 */
	private String userType = "0";

	/**
	 * 场景类型
	 */
	private String sceneType = "0";

	/**
	 * 主域名
	 */
	private String hostUrl = "";

	/**
	 * 接口域名
	 */
	private String apiUrl = "";

	/**
	 * Private so the holder class is the only place an instance is created.
	 */
	private ConstantSetting() {
	}

	/**
	 * Defaults to "1" until a caller sets another value.
	 */
	public String getSdkType() {
		return sdkType;
	}

	public void setSdkType(String sdkType) {
		this.sdkType = sdkType;
	}

	public String getExtraParam() {
		return extraParam;
	}

	public void setExtraParam(String extraParam) {
		this.extraParam = extraParam;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getSceneType() {
		return sceneType;
	}

	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}

	public String getHostUrl() {
		return hostUrl;
	}

	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}


	public static ConstantSetting getInstance() {
		return ConstantSetting.ConstantSettingHolder.instance;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}

	public boolean isSmsEnabled() {
		return smsEnabled;
	}

	public void setSmsEnabled(boolean smsEnabled) {
		this.smsEnabled = smsEnabled;
	}

	public boolean isPhoneEnabled() {
		return phoneEnabled;
	}

	public void setPhoneEnabled(boolean phoneEnabled) {
		this.phoneEnabled = phoneEnabled;
	}

	public boolean isQqEnabled() {
		return qqEnabled;
	}

	public void setQqEnabled(boolean qqEnabled) {
		this.qqEnabled = qqEnabled;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public boolean isOfflineMode() {
		return offlineMode;
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public String getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(String loginMode) {
		this.loginMode = loginMode;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	public String getLoginTypes() {
		return loginTypes;
	}

	/**
	 * Stores the string as given, including null or empty.
	 */
	public void setLoginTypes(String loginTypes) {
		if (!TextUtils.isEmpty(loginTypes)) {
			String[] loginTypeArray = loginTypes.split(",");
		}

		this.loginTypes = loginTypes;
	}

	public String getBindTypes() {
		return bindTypes;
	}

	public void setBindTypes(String bindTypes) {
		this.bindTypes = bindTypes;
	}

	public String getRegType() {
		return regType;
	}

	public void setRegType(String regType) {
		this.regType = regType;
	}

	/**
	 * 实名认证、登录时实名认证、绑定手机开关（会话下发）
	 */
	private boolean realNameAuthOpen = false;
	private boolean loginRealNameAuthOpen = false;
	private boolean bindPhoneOpen = false;

	public boolean isRealNameAuthOpen() {
		return realNameAuthOpen;
	}

	public boolean isLoginRealNameAuthOpen() {
		return loginRealNameAuthOpen;
	}

	public boolean isBindPhoneOpen() {
		return bindPhoneOpen;
	}

	/**
	 * Sets all three switches in one call; there are no separate setters for them.
	 */
	public void setAuthSwitches(boolean realNameAuthOpen, boolean loginRealNameAuthOpen, boolean bindPhoneOpen) {
		this.realNameAuthOpen = realNameAuthOpen;
		this.loginRealNameAuthOpen = loginRealNameAuthOpen;
		this.bindPhoneOpen = bindPhoneOpen;
	}

	private static class ConstantSettingHolder {
		/**
		 * Created when ConstantSettingHolder is first initialized, on the first getInstance call;
		 * class initialization runs this once.
		 */
		static final ConstantSetting instance = new ConstantSetting();
	}

}
