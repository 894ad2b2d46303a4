/*
 * Holds the SDK's shared runtime state in one instance: app key, platform types, channel id, RSA
 * key holder, passport context and the session used for keep-alive. init must run before most
 * other calls, because passportContext is set there and then used without null checks. Error
 * lookups and config updates create a fresh loader per call, so no loader state is kept here.
 * Login and logout go through the passport context, and logout also cancels the keep-alive alarm
 * and clears the session. The session, callback and basic config version have synchronized
 * accessors on this instance.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.config.SdkBaiduConfig;
import com.baidu.platformsdk.pay.channel.PayChannelConfigLoader;
import com.baidu.platformsdk.utils.LogUtils;

import java.security.interfaces.RSAPublicKey;

public final class ProtocolContext {

	static final short protocolVersion = 3;
	// AppKey
	private String appKey;
	// 渠道号
	private String channelId;

	private int platformType;

	private int bdPlatformType;

	private SdkBaiduConfig callback;

	private String passportId;

	private String basicConfigVersion = "";

	private BDPlatformPassportContext passportContext;

	private ChannelManager channelManager = new ChannelManager();

	private RsaKeyHolder rsaKeyProvider;

	private Context appContext;

	// 心跳使用的 session
	private SessionData keepAliveSession;

	private ProtocolContext() {
	}

	public static ProtocolContext getInstance() {
		return ProtocolContextHolder.instance;
	}

	/**
	 * The app key check runs after the fields are assigned, so an empty key throws with
	 * platformType, appKey and appContext already set; passportContext must be non-null because
	 * init is called on it directly.
	 */
	public void init(Context ctx, int platformType,
			String appKey, BDPlatformPassportContext passportContext) {
		this.platformType = platformType;
		this.appKey = appKey;
		this.appContext = ctx;

		if (TextUtils.isEmpty(appKey)) {
			throw new IllegalArgumentException("BaiduPlatformSDK: invalid AppKey");
		}

		rsaKeyProvider = new RsaKeyHolder();

		this.passportContext = passportContext;
		this.passportContext.init(ctx);
		channelManager.load(ctx);

		// Starts with no keep-alive session, so isKeepAliveSessionEmpty returns true until
		// startKeepAlive stores one.
		setKeepAliveSession(null);
	}

	public synchronized void setCallback(SdkBaiduConfig callback) {
		this.callback = callback;
	}

	public synchronized SdkBaiduConfig getCallback() {
		return callback;
	}

	public Context getAppContext() {
		return appContext;
	}

	/**
	 * An explicitly set channel id wins; otherwise the ChannelManager loaded in init supplies it.
	 */
	public String resolveChannelId(Context ctx) {
		Log.i("BDPlaform", "getPackageName= " + ctx.getPackageName());
		if (!TextUtils.isEmpty(channelId)) {
			return channelId;
		}
		return channelManager.getChannel(ctx);
	}

	/**
	 * Unlike resolveChannelId it never consults ChannelManager; with no id set it returns the
	 * fixed string "13744".
	 */
	public String getChannelId() {
		if (!TextUtils.isEmpty(channelId)) {
			return channelId;
		}
		return "13744";
	}

	/************************************************************************************
	 * Errors
	 ************************************************************************************/

	/**
	 * 获取错误码信息，找不到时使用 bdp_request_net_error
	 *
	 * @param ctx       context
	 * @param errorCode 错误码
	 * @return Pair2(errorCode, errorMessage)
	 */
	Pair2<Integer, String> getError(Context ctx, int errorCode) {
		// A new loader is made for each lookup, so stored tables are read through its load methods
		// every time.
		return (new CommonErrorLoader()).getErrorText(ctx, errorCode);
	}

	/************************************************************************************
	 * Updates
	 ************************************************************************************/

	/**
	 * 更新错误码配置信息
	 */
	void updateErrorConfig(Context ctx, String version) {
		(new CommonErrorLoader()).checkUpdate(ctx, version);
	}

	/**
	 * 更新支付渠道配置信息
	 */
	void updatePayChannelConfig(Context ctx, String version) {
		(new PayChannelConfigLoader()).updateConfig(ctx, version);
	}

	/**
	 * 后台加载活动配置
	 */
	void loadActivityConfig(Context ctx) {
		(new BackgroundConfigLoader()).preload(ctx);
	}

	/************************************************************************************
	 * APIs for 登录
	 ************************************************************************************/

	synchronized void setBasicConfigVersion(Context ctx, String basicConfigVersion) {
		this.basicConfigVersion = basicConfigVersion;
	}

	public synchronized String getBasicConfigVersion() {
		return basicConfigVersion;
	}

	/**
	 * Returns the passport context's value; bdPlatformType appears only in the log line.
	 */
	public int getUidPreferType(Context ctx) {

		Log.i("BDPlaform", "BDPlatformType: " + bdPlatformType + "_" + passportContext.getUIDPreferType(ctx));
		return passportContext.getUIDPreferType(ctx);
	}

	public String getAppKey() {
		return appKey;
	}

	public int getPlatformType() {
		return platformType;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setBdPlatformType(int bdPlatformType) {
		this.bdPlatformType = bdPlatformType;
	}

	public int getBdPlatformType() {
		return bdPlatformType;
	}

	/************************************************************************************
	 * APIs for 心跳包
	 ************************************************************************************/

	/**
	 * 获取心跳使用的 SessionData
	 */
	public synchronized SessionData getKeepAliveSession() {
		return keepAliveSession;
	}

	/**
	 * 设置新的session
	 */
	public synchronized void setKeepAliveSession(SessionData session) {
		this.keepAliveSession = session;
	}

	/**
	 * 是否为空
	 */
	public synchronized boolean isKeepAliveSessionEmpty() {
		return (keepAliveSession == null);
	}

	/************************************************************************************
	 * APIs for 账号
	 ************************************************************************************/

	public void markAutoLoginTokenInvalid(Context ctx, AutoLoginToken token) {
		// The invalidation time comes from ServerClock rather than the device clock.
		passportContext.setAutoLoginTokenInvalid(ctx, token, ServerClock.getCurrentTime());
	}

	public void markBdussInvalid(Context ctx, AutoLoginToken token) {
		passportContext.setBdussInvalid(ctx, token, ServerClock.getCurrentTime());
	}

	public BDPlatformPassport getPassport(Context ctx, AutoLoginToken token) {
		return passportContext.getPassport(ctx, token);
	}

	public void deletePassport(Context ctx, AutoLoginToken token) {
		passportContext.deletePassport(ctx, token);
	}

	public void checkLoginUser(Context ctx) {
		LoginUser user = passportContext.getLoginUser();

		if (user != null) {
		}
	}

	void logout(Context ctx) {
		resetSession(ctx);
	}

	/**
	 * Stops the keep-alive alarm, clears its session, then logs the user out through the passport
	 * context; both logout and logoutOnError end here.
	 */
	private void resetSession(Context ctx) {
		KeepAliveAlarm.cancelKeepAlive(ctx);
		setKeepAliveSession(null);
		logoutUser(ctx);
	}

	// 启动心跳定时器
	public void startKeepAlive(Context ctx, SessionData session) {
		LogUtils.info(ProtocolContext.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
		KeepAliveAlarm.startKeepAlive(ctx);
		setKeepAliveSession(session);
	}

	void logoutOnError(Context ctx, int errorCode) {
		if (passportContext.isLogined()) {
		}
		resetSession(ctx);
	}

	/**
	 * Unlike logoutOnError, this leaves the keep-alive alarm and session untouched and only logs
	 * the user out.
	 */
	void logoutSilently(Context ctx, int errorCode) {
		if (passportContext.isLogined()) {
		}
		logoutUser(ctx);
	}

	private void logoutUser(Context ctx) {
		passportContext.logoutUser(ctx);
	}

	/**
	 * A non-null user restarts the keep-alive alarm without changing the stored session; a null
	 * user is still passed to the passport context.
	 */
	public void updateLoginUser(Context ctx, LoginUser user) {
		if (user != null) {
			LogUtils.info(ProtocolContext.class.getSimpleName(),
					"start keep alive:" + SystemClock.elapsedRealtime());
			KeepAliveAlarm.startKeepAlive(ctx); // 上面有同样的启动定时器代码位置
		}
		passportContext.updateNewLoginUser(ctx, user);
	}

	public void saveLoginRecord(Context ctx, LoginUser user) {
		passportContext.saveUserLoginRecord(ctx, user);
	}

	/**
	 * Creates the holder lazily when init has not run; updateRsaModulus has no such check and
	 * needs init or an earlier call here.
	 */
	public RSAPublicKey getRsaPublicKey(Context ctx) {
		if (rsaKeyProvider == null) {
			rsaKeyProvider = new RsaKeyHolder();
		}
		return rsaKeyProvider.getPublicKey(ctx);
	}

	void updateRsaModulus(Context ctx, String modulus) {
		rsaKeyProvider.updateModulus(ctx, modulus);
	}

	void notifyLoginInvalid(Context ctx, String tip) {
		Log.i("GameService", "ProtocolContext LoginStateInvalid");
		passportContext.notifyLoginStateInvalid(ctx, tip);
	}

	public String getPassportId() {
		return passportId;
	}

	public void setPassportId(String passportId) {
		this.passportId = passportId;
	}

	/************************************************************************************
	 * Singleton
	 ************************************************************************************/

	private static class ProtocolContextHolder {
		/**
		 * Created when the holder class is first initialized, on the first getInstance call.
		 */
		static ProtocolContext instance = new ProtocolContext();
	}
}
