/*
 * Keeps the single in-memory login user for the SDK process and reports changes to it through
 * package-scoped broadcasts and listener callbacks. Stored passport data is handed off to a
 * BDPlatformPassportStore, which the private constructor creates. init must run before any
 * store-backed call so the store is set up with the current uidPreferType. A login goes through
 * updateNewLoginUser, which picks one of three broadcast actions. logout, logoutUser,
 * setLoginStateInvalid and destory each clear the user by a different route, and only the first
 * two broadcast.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginStateInvalidListener;
import com.baidu.platformsdk.MessageListener;
import com.baidu.platformsdk.account.coder.AccessTokenValidateCoder;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.ActionExecutor;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.action.ActionRequest;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.protocol.KeepAliveAlarm;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ServerClock;
import com.baidu.platformsdk.utils.CodecUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class BDPlatformPassportContext {

	/**
	 * Starts unset and changes only in getUIDPreferType. init passes whatever value it holds at
	 * that moment to the store, so the order of those two calls decides what the store receives.
	 */
	private int uidPreferType = AccountActions.PLATFORM_TYPE_UNSET;
	private BDPlatformPassportStore passportStore;
	public static final String ACTION_LOGIN_BDUSS = "com.baidu.platformsdk.intent.share";
	public static final String ACTION_LOGIN_BDUSS_KEY = "com.baidu.platformsdk.intent.share.key";
	private LoginUser loginUser;
	/**
	 * Held weakly so this process-wide singleton does not keep the listener reachable. Once the
	 * listener is collected, notifications stop without any error.
	 */
	private WeakReference<LoginStateInvalidListener> refLoginStateInvalidListener;
	private ICallback<Void> changeAccountCallback;
	private MessageListener mMessageListener;
	
	
	
	
	public ICallback<Void> getChangeAccountCallback() {
		return changeAccountCallback;
	}

	public void setChangeAccountCallback(ICallback<Void> changeAccountCallback) {
		this.changeAccountCallback = changeAccountCallback;
	}
	/**
	 * Forwards the result to the callback registered through setChangeAccountCallback. With none
	 * registered, it only logs and returns.
	 */
	public synchronized  void onCallbackChangeAccount(
			final int code, final String desc,final Void data){
		Log.i("Changer", "changeAccountCallback====="+(changeAccountCallback==null));
		if (changeAccountCallback == null) return;
		if (changeAccountCallback != null) {
			changeAccountCallback.onCallback(code, desc, data);
		}
	}
	/**
	 * Notifies only when a user is held and the listener is still reachable. If any of these is
	 * missing, it logs which one and returns. It does not clear loginUser itself.
	 */
	public synchronized void notifyLoginStateInvalid(Context context, String tip) {
		Log.i("GameService", "notifyLoginStateInvalid  loginUser : "+(loginUser==null));
		if (loginUser == null) return;
		Log.i("GameService", "LoginStateInvalid InvalidListener  : "+(refLoginStateInvalidListener==null));
		if (refLoginStateInvalidListener == null) return;
		LoginStateInvalidListener loginStateInvalidListener = refLoginStateInvalidListener.get();
		Log.i("GameService", "LoginStateInvalid listener  : "+(loginStateInvalidListener==null));
		if (loginStateInvalidListener != null) {
			loginStateInvalidListener.onLoginStateInvalid(context, tip);
		}
	}
	private BDPlatformPassportContext() {
		passportStore = new BDPlatformPassportStore();
	}

	/**
	 * The JVM initializes this nested class on the first getInstance call, which creates the
	 * single instance lazily without explicit locking.
	 */
	private static class BDPlatformPassportContextHolder {
		static BDPlatformPassportContext instance = new BDPlatformPassportContext();
	}

	public static BDPlatformPassportContext getInstance() {
		return BDPlatformPassportContextHolder.instance;
	}

	/**
	 * Calling setLoginStateInvalid here drops any user already held, without sending a logout
	 * broadcast.
	 */
	public void init(Context context) {
		passportStore.init(context, uidPreferType);
		setLoginStateInvalid(context);
	}

	/**
	 * Recomputes the type from the context on every call and caches it for a later init.
	 */
	public int getUIDPreferType(Context context) {
		uidPreferType = AccountActions.resolvePlatformType(context);
		return uidPreferType;
	}

	public synchronized void logoutUser(Context context) {
		setLoginUserInvalid(context);
	}

	/**
	 * Broadcasts only when a user was held, so repeated logouts send at most one logout broadcast.
	 */
	private void setLoginUserInvalid(Context context) {
		if (loginUser == null) {
			return;
		}
		loginUser = null;
		brocastLogout(context);
	}

	/**
	 * The previous user is compared only when the account names match, and the guest check comes
	 * first. Example: a guest replaced by the same account as a non-guest gives guest2fullmember.
	 * A previous uid type of 3 and a new type of 0 gives convert2baiduaccount. Anything else,
	 * including a first login, gives a plain login broadcast. user must be non-null, since its
	 * token is read unconditionally below.
	 */
	public synchronized void updateNewLoginUser(Context context, LoginUser user) {
		boolean isGuestConvert2Baidu = false;
		boolean isGuest2FullMember = false;
		if (this.loginUser != null
				&& this.loginUser.getAccountName().equals(
						user.getAccountName())) {
			if (this.loginUser.isGuest() && this.loginUser.isSameAccount(user)
					&& user.isNotGuest()) {
				// 游客升级为完整账号
				isGuest2FullMember = true;
			} else if (this.loginUser.getAutoLoginToken().getAutoLoginUidType() != 0
					&& user.getAutoLoginToken().getAutoLoginUidType() == 0) {
				// 老的正式账号转换为百度账号
				isGuestConvert2Baidu = true;
			}
		}
		// The user is replaced before broadcasting, so receivers that call getLoginUser see the
		// new user.
		this.loginUser = user;
		if (isGuest2FullMember) {
			broadcastGuest2FullMember(context);
		} else if (isGuestConvert2Baidu) {
			broadcastConvert2BaiduAccount(context);
		} else {
			broadcastLogin(context);
		}

		// The bduss is passed on only for uid type 0, a non-guest user and a non-empty bduss.
		if (this.loginUser.getAutoLoginToken().getAutoLoginUidType() == 0
				&& this.loginUser.isNotGuest()
				&& !TextUtils.isEmpty(this.loginUser.getBaiduBduss())) {
			broadcastBduss(context, this.loginUser.getBaiduBduss());
		}
	}

	/**
	 * Auto-login is enabled only when the store sync succeeded. The last login type is recorded
	 * either way.
	 */
	public void saveUserLoginRecord(Context context, LoginUser user) {
		boolean isSuccess = saveLoginUser(context, user);
		setAutoLogin(context, isSuccess);
		CodecUtils.setLastLoginType(context, user
				.getAutoLoginToken().getAutoLoginUidType());
	}

	public boolean saveLoginUser(Context context, LoginUser user) {
		// Stamps the record with server clock time rather than device time.
		long currentTime = ServerClock.getCurrentTime();
		return passportStore.syncNewLoginUser(context, user,
				currentTime);

	}

	/**
	 * Sends result_code -1003 with localized text. setPackage limits delivery to receivers in this
	 * app's own package.
	 */
	private static void brocastLogout(Context context) {
		Log.i("GameService", "brocastLogout :");
		Intent it = new Intent();
		it.setAction("com.baidu.platformsdk.intent.login");
		it.putExtra("result_code", -1003);
		it.putExtra("result_desc", context.getString(ResourceUtils.getStringId(context, "bdp_passport_logut")));
		it.setPackage(context.getPackageName());
		context.sendBroadcast(it);
	}

	public static void broadcastLogin(Context context) {
		Intent it = new Intent();
		it.setAction("com.baidu.platformsdk.intent.login");
		it.putExtra("result_code", 0);
		it.putExtra("result_desc",
				context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")));
		it.setPackage(context.getPackageName());
		context.sendBroadcast(it);
	}

	private static void broadcastGuest2FullMember(Context context) {
		Intent it = new Intent();
		it.setAction("com.baidu.platformsdk.intent.guest2fullmember");
		it.setPackage(context.getPackageName());
		context.sendBroadcast(it);
	}

	private static void broadcastConvert2BaiduAccount(Context context) {
		Intent it = new Intent();
		it.setAction("com.baidu.platformsdk.intent.convert2baiduaccount");
		it.setPackage(context.getPackageName());
		context.sendBroadcast(it);
	}

	private static void broadcastBduss(Context context, String bduss) {


	}
	

	public synchronized boolean isLogined() {
		return loginUser != null ? true : false;
	}

	public synchronized LoginUser getLoginUser() {
		return loginUser;
	}

	/**
	 * Stops the keep-alive alarm and clears the protocol session before dropping the user. It
	 * sends no broadcast and leaves the auto-login flag unchanged.
	 */
	public synchronized void destory(Context context) {
		KeepAliveAlarm.cancelKeepAlive(context);
		ProtocolContext protocolContext = ProtocolContext.getInstance();
		protocolContext.setKeepAliveSession(null);
		if (loginUser != null) {
			loginUser = null;
		}
	}

	public synchronized String getAccessToken() {
		return loginUser == null ? null : loginUser.getAccessToken();
	}
	public synchronized String getUeda() {
		return loginUser == null ? null : loginUser.getUeda();
	}
	public synchronized void setUeda(String ueda) {
		if (loginUser != null) {
			loginUser.setUeda(ueda);
		}
	}

	public void setAutoLoginTokenInvalid(Context context, AutoLoginToken token,
			long refreshMillis) {
		passportStore.syncAutoLoginTokenInvalid(context, token, refreshMillis);
	}

	public void setBdussInvalid(Context context, AutoLoginToken token,
			long refreshMillis) {
		passportStore.syncBdussInvalid(context, token, refreshMillis);
	}

	/**
	 * Turns auto-login off even when no user is held. With a user, it sends the access-token
	 * request first, then clears the user and broadcasts logout. Returns whether a user was held.
	 */
	public synchronized boolean logout(Context context) {
		setAutoLogin(context, false);
		if (loginUser != null) {
			logoutAccessToken(context, loginUser.getAccessToken());
			setLoginUserInvalid(context);
			return true;
		}
		return false;
	}

	public static void setAutoLogin(Context context, boolean isAutoLogin) {
		CodecUtils.setAutoLoginEnabled(context, Boolean.valueOf(isAutoLogin));
	}

	/**
	 * Clears the user silently, unlike logoutUser, which broadcasts. Returns true only when a user
	 * was actually dropped.
	 */
	public synchronized boolean setLoginStateInvalid(Context context) {
		if (loginUser == null) {
			return false;
		} else {
			loginUser = null;

			return true;
		}
	}

	/**
	 * Builds a request from the token and runs it with a null callback, so its outcome is not
	 * reported back to this class.
	 */
	private static void logoutAccessToken(Context context, String accessToken) {
		AccessTokenValidateCoder coder = AccessTokenValidateCoder.create(
				context, accessToken);
		ActionRequest action = new ActionRequest<>(context, coder,
				null);
		ActionExecutor executor = new ActionExecutor(context, action);
		executor.execute();

	}

	public BDPlatformPassport getAutoLoginPassport(Context context) {
		return passportStore.loadAutoLoginPassport(context);
	}

	public BDPlatformPassport getGuestAutoLoginPassport(Context context) {
		return passportStore.loadGuestAutoLoginPassport(context);
	}

	public List<BDPlatformPassport> loadManualLoginPassport(Context context,
			int filterPlatform) {
		return passportStore.loadManualLoginPassport(context, filterPlatform);
	}

	public BDPlatformPassport getPassport(Context context,
			AutoLoginToken autoLoginToken) {
		return passportStore.getPassport(context, autoLoginToken);
	}

	public void deletePassport(Context context, AutoLoginToken autoLoginToken) {
		passportStore.deletePassport(context, autoLoginToken);
	}

	public void deletePassport(Context context, int autoLoginUidType,
			String subPassportId) {
		passportStore.deletePassport(context, autoLoginUidType, subPassportId);
	}

	public boolean existPassport(Context context, int whichStorage) {
		return passportStore.existPassport(context, whichStorage);
	}

	/**
	 * Passing null removes the reference, so notifyLoginStateInvalid stops at its null check.
	 */
	public synchronized void setLoginStateInvalidListener(
			LoginStateInvalidListener loginStateInvalidListener) {
		if (loginStateInvalidListener == null) {
			refLoginStateInvalidListener = null;
		} else {
			refLoginStateInvalidListener = new WeakReference<LoginStateInvalidListener>(
					loginStateInvalidListener);
		}
	}
	/**
	 * A null argument leaves the current listener in place.
	 */
	public synchronized void setMessageListener(
			MessageListener messageListener) {
		if (messageListener != null) {
			mMessageListener = messageListener;
		}
	}
	/**
	 * The message is forwarded only when a listener has been set. Otherwise it is dropped.
	 */
	public synchronized void messageCallback(int code, String msg) {
		if (mMessageListener != null) {
			mMessageListener.onMessageCallback(code, msg);
		}

	}
}
