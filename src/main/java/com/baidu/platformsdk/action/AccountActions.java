/*
 * Static entry points for account work: many kinds of login, guest upgrades, phone, email and
 * user-name binding, security codes, real-name checks, update checks and local passport storage.
 * Network calls take one of two routes. Most logins wrap a request object and the callback in an
 * ActionRequest, run it through a new ActionExecutor and return that executor as a TaskHandle.
 * Binding and security calls hand the request to a fresh RequestExecutor with a UICallback-wrapped
 * callback and return a boolean saying whether anything was sent. Local passport reads and writes
 * run as AsyncTask2 Callables, and the passport context singleton's access token and login user
 * gate many of these calls.
 */
package com.baidu.platformsdk.action;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.UICallback;
import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.BasicConfigLoader;
import com.baidu.platformsdk.account.BindPhoneUser;
import com.baidu.platformsdk.account.ModifyPasswordUser;
import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthInfo;
import com.baidu.platformsdk.account.authenticate.realname.RealNameStatusRequest;
import com.baidu.platformsdk.account.authenticate.realname.RealNameVerifyRequest;
import com.baidu.platformsdk.account.cloudGame.CloudGameCuidLoginRequest;
import com.baidu.platformsdk.account.cloudGame.CloudGameLoginRequest;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.account.coder.PasswordLoginRequest;
import com.baidu.platformsdk.account.coder.PhoneSecurityRequest;
import com.baidu.platformsdk.account.coder.JsonLoginRequest;
import com.baidu.platformsdk.account.coder.EmailSecurityInfoRequest;
import com.baidu.platformsdk.account.coder.BindUsernameRequest;
import com.baidu.platformsdk.account.coder.PhoneSecurityInfoRequest;
import com.baidu.platformsdk.account.coder.ThirdPartyLoginRequest;
import com.baidu.platformsdk.account.coder.SecurityCodeVerifyRequest;
import com.baidu.platformsdk.account.coder.SecurityCodeRequest;
import com.baidu.platformsdk.account.coder.AuthCodeLoginRequest;
import com.baidu.platformsdk.account.coder.SmsCodeLoginRequest;
import com.baidu.platformsdk.account.coder.TokenRefreshRequest;
import com.baidu.platformsdk.account.coder.ModifyPasswordRequest;
import com.baidu.platformsdk.account.coder.ThirdPartyBindRequest;
import com.baidu.platformsdk.account.coder.QuickBindRequest;
import com.baidu.platformsdk.account.coder.QueryRequest;
import com.baidu.platformsdk.account.coder.AccountLinkRequest;
import com.baidu.platformsdk.account.coder.LoginRequest;
import com.baidu.platformsdk.account.coder.ContextLoginRequest;
import com.baidu.platformsdk.account.coder.ThirdPartyConfigCoder;
import com.baidu.platformsdk.account.coder.AutoLoginCoder;
import com.baidu.platformsdk.account.coder.MobileLoginCoder;
import com.baidu.platformsdk.account.coder.ChangePasswordCoder;
import com.baidu.platformsdk.account.coder.QqLoginCoder;
import com.baidu.platformsdk.account.coder.AutoLoginRequest;
import com.baidu.platformsdk.account.coder.BdussLoginRequest;
import com.baidu.platformsdk.account.coder.UserLoginRequest;
import com.baidu.platformsdk.account.coder.TokenExchangeRequest;
import com.baidu.platformsdk.account.coder.ProfileRequest;
import com.baidu.platformsdk.account.coder.UnbindRequest;
import com.baidu.platformsdk.account.coder.PassportInfoRequest;
import com.baidu.platformsdk.account.coder.AccountValidateRequest;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.update.GameUpdateRequest;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.SdkTypeUtil;
import com.baidu.platformsdk.utils.CodecUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Account related action
 */
public class AccountActions {

    public static final int MODE_SMS_LOGIN = 1;
    public static final int MODE_PASSWORD_LOGIN = 2;

    public static final int FLAG_SILENT = 0x4;

    /**
     * Manifest meta-data key read by resolvePlatformType; a value other than the three
     * PLATFORM_TYPE constants below ends up replaced by defaultPlatformType.
     */
    private static final String PLATFORM_TYPE_KEY = "BDPlatformType";
    public static final int PLATFORM_TYPE_UNSET = 0;
    public static final int PLATFORM_TYPE_PHONE = 1;
    public static final int PLATFORM_TYPE_EMAIL = 2;

    /**
     * Public and mutable. It is both the fallback given to the meta-data lookup and the value
     * substituted for an out-of-range result, so changing it at runtime changes what
     * resolvePlatformType returns for unset or invalid settings.
     */
    public static int defaultPlatformType = PLATFORM_TYPE_UNSET;
    public static int maxPlatformType = PLATFORM_TYPE_EMAIL;

    /**
     * Numeric result codes exposed for callers to compare against; no method in this class
     * branches on them.
     */
    public static final int RESULT_CODE_32100 = 32100;
    public static final int RESULT_CODE_32101 = 32101;
    public static final int RESULT_CODE_42100 = 42100;
    public static final int RESULT_CODE_42101 = 42101;
    public static final int RESULT_CODE_33100 = 33100;
    public static final int RESULT_CODE_34100 = 34100;
    public static final int RESULT_CODE_34101 = 34101;
    public static final int RESULT_CODE_41100 = 41100;
    public static final int RESULT_CODE_41101 = 41101;
    public static final int RESULT_CODE_35100 = 35100;
    public static final int RESULT_CODE_36005 = 36005;
    public static final int RESULT_CODE_36100 = 36100;

    /**
     * String-valued, so callers comparing against them need equals rather than reference
     * comparison.
     */
    public static final String SOURCE_TYPE_1 = "1";
    public static final String SOURCE_TYPE_3 = "3";
    public static final String SOURCE_TYPE_4 = "4";
    public static final String SOURCE_TYPE_5 = "5";

    public static final int RESULT_CODE_37103 = 37103;
    public static final int RESULT_CODE_37100 = 37100;
    public static final int RESULT_CODE_37101 = 37101;

    public static final int RESULT_CODE_53003 = 53003;

    /**
     * Generic runner for any ActionTask: binds an ActionExecutor to the context, starts it and
     * hands it back as the TaskHandle. Every startX method below repeats this create, execute and
     * return sequence with an ActionRequest as the task.
     */
    public static <T> TaskHandle startRequest(Context cxt, ActionTask actionTask) {
        ActionExecutor actionExecutor = new ActionExecutor(cxt, actionTask);
        actionExecutor.execute();
        return actionExecutor;
    }

    /**
     * 获取登陆验证方式
     */
    public static int getPlatformType(Context context) {
        // The CodecUtils value is checked first. A result of 0, 1 or 2 is returned unchanged, so
        // it takes precedence over the manifest and protocol settings. Any other value, for
        // example 9, is discarded and recomputed by resolvePlatformType.
        int platform = CodecUtils.getPlatformType(context);
        switch (platform) {
            case PLATFORM_TYPE_UNSET:
            case PLATFORM_TYPE_PHONE:
            case PLATFORM_TYPE_EMAIL:
                break;
            default:
                platform = resolvePlatformType(context);
                break;
        }
        return platform;
    }

    /**
     * Merges the manifest setting with the protocol context's platform type and clamps the result
     * to the three known values.
     */
    public static int resolvePlatformType(Context context) {
        // Reads the manifest meta-data, passing defaultPlatformType as the fallback value.
        int platform = SdkTypeUtil.getMetaDataInt(context, PLATFORM_TYPE_KEY, defaultPlatformType);
        int bdplatform = ProtocolContext.getInstance().getBdPlatformType();
        // The condition amounts to bdplatform >= platform, so the larger value wins. Manifest 1
        // with protocol 2 gives 2, manifest 2 with protocol 1 keeps 2, and equal values stay as
        // they are.
        if (bdplatform > platform || platform == bdplatform) {
            platform = bdplatform;
        }
        // Range check after the merge. Manifest 5 with protocol 1 keeps 5, which falls to default
        // and becomes defaultPlatformType with a debug log. A protocol value above 2 is reset the
        // same way.
        switch (platform) {
            case PLATFORM_TYPE_UNSET:
            case PLATFORM_TYPE_PHONE:
            case PLATFORM_TYPE_EMAIL:
                break;
            default:
                platform = defaultPlatformType;
                LogUtils.debug("BaiduPlatformSDK",
                        "Manifest: invalid BDPlatformType value, use default");
                break;
        }
        return platform;
    }

    public static void fetchRetrievePasswordUrl(Context context, int flag, ICallback<String> callback) {
        // Uses the application context rather than the one passed in and wraps the callback with
        // UICallback; flag is forwarded to BasicConfigLoader untouched.
        new BasicConfigLoader().getRetrieveAccountPasswordUrl(context.getApplicationContext(), flag, UICallback.wrap(callback));
    }

    /**
     * 获取当前的用户登录类型（手机OR邮箱）
     */
    public static int currentPlatformType(Context context) {
        // Unlike getPlatformType, skips the CodecUtils value and always recomputes from the
        // manifest and protocol context.
        return resolvePlatformType(context);
    }

    /**
     * 启动BDUSS登陆请求
     */
    public static TaskHandle startBdussLogin(Context context, String userName, String bduss, ICallback<Object> callback) {
        // The callback goes to ActionRequest as given, with no UICallback.wrap, unlike the
        // RequestExecutor-based methods further down.
        BdussLoginRequest loginRequest = BdussLoginRequest.create(context, userName, bduss);
        ActionRequest actionRequest = new ActionRequest<>(context, loginRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    /**
     * 启动第三方登陆
     */
    public static TaskHandle startLoginByJson(Context context, JSONObject json, ICallback<Object> callback) {
        // Login request built from a caller-supplied JSON object; it follows the same executor
        // path as the other startX methods.
        JsonLoginRequest jsonRequest = JsonLoginRequest.create(context, json);
        ActionRequest actionRequest = new ActionRequest<>(context, jsonRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    /**
     * 账号密码方式登录
     */
    public static TaskHandle start91Login(Context context, String userName, String password, ICallback<Object> callback) {
        // User-name and password variant of UserLoginRequest. startTokenLogin below uses the same
        // request class, with an auto-login sign in place of the password.
        UserLoginRequest loginRequest = UserLoginRequest.newInstance(context, userName, password);
        ActionRequest actionRequest = new ActionRequest<>(context, loginRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startTokenLogin(Context context, String userName, String autoLoginSign, ICallback<Object> callback) {
        // Token variant: the auto-login sign goes to newTokenInstance, so the choice of factory
        // method decides which login form is sent.
        UserLoginRequest loginRequest = UserLoginRequest.newTokenInstance(context, userName, autoLoginSign);
        ActionRequest actionRequest = new ActionRequest<>(context, loginRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startLoginWithContext(Context context, LoginContext loginContext, String bduss, ICallback<Object> callback) {
        // Takes the same inputs as startLoginByContext but builds a TokenExchangeRequest instead
        // of a ContextLoginRequest, so choosing between the two methods chooses the request class.
        TokenExchangeRequest tokenRequest = TokenExchangeRequest.create(context, loginContext, bduss);
        ActionRequest actionRequest = new ActionRequest<>(context, tokenRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startSecureLogin(Context context, String userName, String password, ICallback<Object> callback) {
        // Same argument shape as start91Login but built through LoginRequest.
        // startTokenSecureLogin pairs with it the way startTokenLogin pairs with start91Login.
        LoginRequest loginRequest = LoginRequest.newInstance(context, userName, password);
        ActionRequest actionRequest = new ActionRequest<>(context, loginRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startTokenSecureLogin(Context context, String userName, String autoLoginSign, ICallback<Object> callback) {
        LoginRequest loginRequest = LoginRequest.newTokenInstance(context, userName, autoLoginSign);
        ActionRequest actionRequest = new ActionRequest<>(context, loginRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startLoginByContext(Context context, LoginContext loginContext, String bduss, ICallback<Object> callback) {
        // ContextLoginRequest counterpart of startLoginWithContext, with identical parameters.
        ContextLoginRequest loginRequest = ContextLoginRequest.create(context, loginContext, bduss);
        ActionRequest actionRequest = new ActionRequest<>(context, loginRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startAutoLoginToken(Context context, String userName, AutoLoginToken autoLoginToken, ICallback<Object> callback) {
        // Same parameters as startAutoLogin but builds an AutoLoginRequest rather than an
        // AutoLoginCoder.
        AutoLoginRequest autoLoginRequest = AutoLoginRequest.create(context, userName, autoLoginToken);
        ActionRequest actionRequest = new ActionRequest<>(context, autoLoginRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startAutoLogin(Context context, String userName, AutoLoginToken token, ICallback<Object> callback) {
        // AutoLoginCoder counterpart of startAutoLoginToken; both run through ActionRequest and
        // ActionExecutor.
        AutoLoginCoder autoLoginRequest = AutoLoginCoder.create(context, userName, token);
        ActionRequest actionRequest = new ActionRequest<>(context, autoLoginRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle fetchThirdPartyConfig(Context context, String thirdPlatformType, ICallback<ThirdPartyConfig> callback) {
        // Passes null as the last factory argument; the callback is typed to receive a
        // ThirdPartyConfig rather than a plain Object.
        ThirdPartyConfigCoder configRequest = ThirdPartyConfigCoder.create(context, thirdPlatformType, null);
        ActionRequest actionRequest = new ActionRequest<>(context, configRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startThirdPartyLogin(Context context, String thirdPlatformType, String oauthParams, ICallback<Object> callback) {
        // Sends the third-party platform type with the OAuth parameter string, again with null as
        // the last factory argument.
        ThirdPartyLoginRequest thirdPartyRequest = ThirdPartyLoginRequest.create(context, thirdPlatformType, oauthParams, null);
        ActionRequest actionRequest = new ActionRequest<>(context, thirdPartyRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static boolean isLogined(Context context) {
        // The context argument is not used; the answer comes only from the passport context
        // singleton.
        return BDPlatformPassportContext.getInstance().isLogined();
    }

    public static boolean logout(Context context) {
        // Runs synchronously on the caller's thread and returns the singleton's result directly.
        return BDPlatformPassportContext.getInstance().logout(context);
    }

    public static void deleteAutoLoginTokenAsync(final Context context, final AutoLoginToken token) {
        // Wraps deletePassport in an AsyncTask2 with a null callback, so the caller gets no
        // completion or failure signal. Call deletePassport directly when later steps depend on
        // the delete having happened.
        AsyncTask2<Void> task = new AsyncTask2<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                deletePassport(context, token);
                return null;
            }
        }, null);
        task.execute();
    }

    public static void deletePassport(Context context, AutoLoginToken token) {
        // Synchronous form used by deleteAutoLoginTokenAsync; it runs on whatever thread calls it.
        BDPlatformPassportContext.getInstance().deletePassport(context, token);
    }

    public static void deletePassportById(Context context, int autoLoginUidType, String subPassportId) {
        // A null or empty sub-passport id returns silently, so no delete for it reaches the
        // singleton.
        if (!TextUtils.isEmpty(subPassportId)) {
            BDPlatformPassportContext.getInstance().deletePassport(context, autoLoginUidType, subPassportId);
        }
    }

    public static void loadAutoLoginPassport(final Context context, ICallback<BDPlatformPassport> callback) {
        // The singleton lookup runs inside an AsyncTask2 Callable, and the result reaches the
        // caller through the UICallback-wrapped callback.
        AsyncTask2<BDPlatformPassport> task = new AsyncTask2<BDPlatformPassport>(new Callable<BDPlatformPassport>() {
            @Override
            public BDPlatformPassport call() {
                return BDPlatformPassportContext.getInstance().getAutoLoginPassport(context);
            }
        }, UICallback.wrap(callback));
        task.execute();
    }

    public static void loadGuestAutoLoginPassport(final Context context, ICallback<BDPlatformPassport> callback) {
        // Same pattern as loadAutoLoginPassport, but reads the guest auto-login passport.
        AsyncTask2<BDPlatformPassport> task = new AsyncTask2<BDPlatformPassport>(new Callable<BDPlatformPassport>() {
            @Override
            public BDPlatformPassport call() {
                return BDPlatformPassportContext.getInstance().getGuestAutoLoginPassport(context);
            }
        }, UICallback.wrap(callback));
        task.execute();
    }

    public static void loadManualLoginPassports(final Context context, final int limit, ICallback<List<BDPlatformPassport>> callback) {
        // The limit is captured as final and forwarded unchanged to loadManualLoginPassport; this
        // method applies no bound of its own.
        AsyncTask2<List<BDPlatformPassport>> task = new AsyncTask2<List<BDPlatformPassport>>(new Callable<List<BDPlatformPassport>>() {
            @Override
            public List<BDPlatformPassport> call() {
                return BDPlatformPassportContext.getInstance().loadManualLoginPassport(context, limit);
            }
        }, UICallback.wrap(callback));
        task.execute();
    }

    /**
     * 实名认证
     */
    public static TaskHandle startAuthenticate(Context context, String accessToken, String from, ICallback<RealNameAuthInfo> callback) {
        // Queries real-name status for the given access token and source; the callback receives a
        // RealNameAuthInfo.
        RealNameStatusRequest statusRequest = RealNameStatusRequest.create(context, accessToken, from);
        ActionRequest actionRequest = new ActionRequest<>(context, statusRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    /**
     * 检查更新
     */
    public static TaskHandle startGameUpdate(Context context, ICallback<GameUpdateModel> listenerCallback) {
        // Update check that needs only the context; the callback receives a GameUpdateModel.
        GameUpdateRequest gameUpdate = GameUpdateRequest.create(context);
        ActionRequest actionRequest = new ActionRequest<>(context, gameUpdate, listenerCallback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startRealNameVerify(Context context, String accessToken, String realName, String idCard, ICallback<RealNameAuthInfo> callback) {
        // Submits the real name and ID card number with the access token; the result arrives as a
        // RealNameAuthInfo like startAuthenticate.
        RealNameVerifyRequest verifyRequest = RealNameVerifyRequest.create(context, accessToken, realName, idCard);
        ActionRequest actionRequest = new ActionRequest<>(context, verifyRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;

    }

    public static void checkPassportExists(final Context context, final int accountType, ICallback<Boolean> callback) {
        // The existence check for accountType runs in an AsyncTask2, and the Boolean comes back
        // through the wrapped callback.
        AsyncTask2<Boolean> task = new AsyncTask2<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BDPlatformPassportContext.getInstance().existPassport(context, accountType);
            }
        }, UICallback.wrap(callback));
        task.execute();
    }

    public static void fetchCssUrl(Context context, ICallback<String> callback) {
        // Like fetchRetrievePasswordUrl, it switches to the application context and UI-wraps the
        // callback.
        new BasicConfigLoader().getBaiduUserCssUrl(context.getApplicationContext(), UICallback.wrap(callback));
    }

    private static void clearLoginUser(Context context) {
        // Does nothing when no user is logged in.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null) {
            // Only the auto-login sign on the existing token is blanked and the rest of the user
            // is kept. saveLoginUser must follow so the singleton stores the user with the emptied
            // sign.
            loginUser.getAutoLoginToken().setAutoLoginSign("");
            // 保存LoginUser
            BDPlatformPassportContext.getInstance().saveLoginUser(context, loginUser);
        }
    }

    public static void clearLoginUserAsync(final Context context, ICallback<Void> callback) {
        // Asynchronous wrapper for clearLoginUser; the Void callback only signals that the work
        // finished.
        AsyncTask2<Void> task = new AsyncTask2<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                clearLoginUser(context);
                return null;
            }
        }, UICallback.wrap(callback));
        task.execute();
    }

    public static void saveLoginUser(final Context context, final LoginUser loginUser) {
        // Saves the captured login user in an AsyncTask2 with a null callback, so callers cannot
        // tell when the write has finished.
        AsyncTask2<Void> task = new AsyncTask2<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                BDPlatformPassportContext.getInstance().saveLoginUser(context, loginUser);
                return null;
            }
        }, null);
        task.execute();
    }

    /**
     * 获取注册页面地址
     */
    public static void fetchRegisterUrl(Context cxt, ICallback<String> listener) {
        // Unlike fetchCssUrl, passes the context and listener exactly as given, with no
        // getApplicationContext and no UICallback.wrap.
        BasicConfigLoader basicConfigLoader = new BasicConfigLoader();
        basicConfigLoader.getBaiduPassportReigster_Url(cxt, listener);
    }

    public static TaskHandle startPassportRequest(Context context, ICallback<Object> callback) {
        // Fetches passport info with nothing but the context; the result comes back as an Object.
        PassportInfoRequest request = PassportInfoRequest.create(context);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startRegisterUsername(Context context, String userName, String password, String verifyCode, ICallback<Object> callback) {
        // Builds a PasswordLoginRequest from the user name, password and verification code.
        PasswordLoginRequest request = PasswordLoginRequest.create(context, userName, password, verifyCode);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startQuickLogin(Context context, String phone, String smsCode, ICallback<Object> callback) {
        // Logs in with a phone number and SMS code through MobileLoginCoder.
        MobileLoginCoder request = MobileLoginCoder.create(context, phone, smsCode);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static boolean upgradeGuestByNewBridetraPhone(Context context, String phone, String smsCode, ICallback<Object> callback) {
        // With no access token the method returns false and the callback is never invoked. True
        // only means the request was started; the outcome arrives later through the callback.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        ModifyPasswordRequest request = ModifyPasswordRequest.create(context, accessToken, phone, smsCode);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return true;
    }

    public static boolean startValidateRequest(Context context, String baiduUserId, String userName, ICallback<Object> callback) {
        // No token or login check: always returns true once the request is started.
        AccountValidateRequest request = AccountValidateRequest.create(context, baiduUserId, userName);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return true;
    }

    public static boolean upgradeGuestByBridetraPhone(Context context, String phone, String smsCode, ICallback<Object> callback) {
        // Unlike the neighbouring upgrade methods, there is no token check. The current token is
        // passed as it stands and the method always returns true.
        ThirdPartyBindRequest request = ThirdPartyBindRequest.create(context, phone, smsCode, BDPlatformPassportContext.getInstance().getAccessToken());
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return true;
    }

    public static boolean upgradeGuestByBridetraAccount(Context context, String userName, String password, ICallback<Object> callback) {
        // Same gate as the other guest upgrades: an empty token returns false before any request
        // is built.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        TokenRefreshRequest tokenRequest = TokenRefreshRequest.create(context, accessToken, userName, password);
        ActionRequest actionRequest = new ActionRequest<>(context, tokenRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return true;
    }

    public static boolean upgradeGuestByNewBridetraUsername(Context context, String userName, String password, ICallback<Object> callback) {
        // Same token gate; the user name and password go into a QueryRequest.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        QueryRequest upgradeRequest = QueryRequest.create(context, accessToken, userName, password);
        ActionRequest actionRequest = new ActionRequest<>(context, upgradeRequest, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return true;
    }

    public static boolean upgradeGuestByBaiduAccount(Context context, String userName, String bduss, ICallback<Object> callback) {
        // Same token gate; the user name and BDUSS go into a ProfileRequest.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        ProfileRequest request = ProfileRequest.create(context, accessToken, userName, bduss);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return true;
    }

    public static boolean sendBridetraSmsCode(Context context, String phone, String option, ICallback<Void> callback) {
        // No token check; always returns true, and the result arrives on the UI-wrapped callback
        // through RequestExecutor.
        UnbindRequest request = UnbindRequest.create(context, "", phone, option);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static TaskHandle startQqLogin(Context context, String openId, String qqToken, ICallback<Object> callback) {
        // Logs in with an openId and its token through QqLoginCoder, on the ActionExecutor path.
        QqLoginCoder request = QqLoginCoder.newInstance(context, openId, qqToken);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startGuestLogin(Context context, String authCode, ICallback<Object> callback) {
        // Sends the auth code through SmsCodeLoginRequest; startGuestAccount takes the same
        // argument but uses AuthCodeLoginRequest.
        SmsCodeLoginRequest request = SmsCodeLoginRequest.newInstance(context, authCode);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static boolean sendBindPhoneCodeByEmail(Context context, String phoneNo, String emailCode, ICallback<Void> callback) {
        // Email-verified variant of the phone security request; the token gate and the boolean
        // return follow the same pattern as sendBindPhoneCode.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        PhoneSecurityRequest request = PhoneSecurityRequest.createEmailVerify(context, accessToken, phoneNo, emailCode);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static TaskHandle startGuestAccount(Context context, String authCode, ICallback<Object> callback) {
        // AuthCodeLoginRequest counterpart of startGuestLogin.
        AuthCodeLoginRequest request = AuthCodeLoginRequest.newInstance(context, authCode);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static TaskHandle startCloudGameRequest(Context context, String cloudGameAccessToken, ICallback<Object> callback) {
        // Logs in with a cloud-game access token supplied by the caller rather than the
        // singleton's token.
        CloudGameLoginRequest request = CloudGameLoginRequest.create(context, cloudGameAccessToken);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static boolean sendBindPhone(Context context, String phone, String code, ICallback<Void> callback) {
        // Four-argument QuickBindRequest: phone and code only. sendBindPhoneByEmail and
        // sendBindPhoneByOldPhone add email or old-phone proof through wider overloads.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        QuickBindRequest request = QuickBindRequest.create(context, accessToken, phone, code);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static TaskHandle startCloudGameCuidLogin(Context context, String cuid, ICallback<Object> callback) {
        // Cloud-game login keyed by a caller-supplied cuid instead of a token.
        CloudGameCuidLoginRequest request = CloudGameCuidLoginRequest.create(context, cuid);
        ActionRequest actionRequest = new ActionRequest<>(context, request, callback);
        ActionExecutor actionExecutor = new ActionExecutor(context, actionRequest);
        actionExecutor.execute();
        return actionExecutor;
    }

    public static boolean fetchSecurityInfo(Context context, ICallback<SecurityInfo> callback) {
        // Email security info request; false means no token, so nothing was sent and the callback
        // will not fire.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        EmailSecurityInfoRequest request = EmailSecurityInfoRequest.create(context, accessToken);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static boolean sendSecurityCode(Context context, String code, ICallback<Void> callback) {
        // Sends a code through SecurityCodeVerifyRequest; the phone-side counterpart is
        // sendPhoneSecurityCode.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        SecurityCodeVerifyRequest request = SecurityCodeVerifyRequest.create(context, accessToken, code);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static boolean sendBindPhoneByEmail(Context context, String phone, String code, String emailCode, ICallback<Void> callback) {
        // Five-argument QuickBindRequest overload that also carries the email code.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        QuickBindRequest request = QuickBindRequest.create(context, accessToken, phone, code, emailCode);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static boolean fetchPhoneSecurityInfo(Context context, ICallback<SecurityInfo> callback) {
        // Phone counterpart of fetchSecurityInfo, with the same token gate and return meaning.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        PhoneSecurityInfoRequest request = PhoneSecurityInfoRequest.create(context, accessToken);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static boolean sendPhoneSecurityCode(Context context, String code, ICallback<Void> callback) {
        // Uses SecurityCodeRequest, whereas sendSecurityCode uses SecurityCodeVerifyRequest.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        SecurityCodeRequest request = SecurityCodeRequest.create(context, accessToken, code);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static ModifyPasswordUser getModifyPasswordUser() {
        // Returns null for no user or for a guest, so callers must null-check before offering a
        // password change.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            return ModifyPasswordUser.newInstance(loginUser);
        }
        return null;
    }

    public static boolean sendBindPhoneCodeByOldPhone(Context context, String phoneNo, String oldPhoneCode, ICallback<Void> callback) {
        // Old-phone variant of the phone security request; the old phone's code is sent with the
        // new number.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        PhoneSecurityRequest request = PhoneSecurityRequest.createPhoneVerify(context, accessToken, phoneNo, oldPhoneCode);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static boolean isGuest(Context context) {
        // False when no user is logged in; the context is not used.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        return loginUser != null && loginUser.isGuest();
    }

    public static boolean sendBindUsernameCode(Context context, String bindUserName, ICallback<Void> callback) {
        // Two gates: the current user must be a guest and the singleton token must be non-empty.
        // Failing either returns false with no request made.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && loginUser.isGuest()) {
            String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                BindUsernameRequest bindUsernameRequest = BindUsernameRequest.createBind(context, accessToken, bindUserName);
                RequestExecutor.create().startRequest(bindUsernameRequest, UICallback.wrap(callback));
                return true;
            }
        }
        return false;
    }

    public static boolean sendBindPhoneByOldPhone(Context context, String phone, String code, String oldPhone, String oldPhoneCode, ICallback<Void> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // Six-argument QuickBindRequest overload carrying the old phone and its code as proof.
        QuickBindRequest request = QuickBindRequest.create(context, accessToken, phone, code, oldPhone, oldPhoneCode);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static boolean sendBindPhoneCode(Context context, String phoneNo, ICallback<Void> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // Requests a code for phoneNo using the singleton token; false when the token is empty.
        PhoneSecurityRequest request = PhoneSecurityRequest.create(context, accessToken, phoneNo);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static boolean sendChangePassword(Context context, String oldPassword, String newPassword, ICallback<Void> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // Old and new passwords are sent together in one ChangePasswordCoder request; nothing is
        // checked locally beyond the token.
        ChangePasswordCoder request = ChangePasswordCoder.create(context, accessToken, oldPassword, newPassword);
        RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
        return true;
    }

    public static BindPhoneUser getBindPhoneUser(Context context) {
        // Same rule as getModifyPasswordUser: null unless a non-guest user is logged in.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && !loginUser.isGuest()) {
            return BindPhoneUser.newInstance(loginUser);
        }
        return null;
    }

    public static boolean sendRebindUsernameCode(Context context, String bindUserName, String accessToken, ICallback<Void> callback) {
        // Takes the token from the caller instead of the singleton and has no guest check, unlike
        // sendBindUsernameCode.
        if (!TextUtils.isEmpty(accessToken)) {
            BindUsernameRequest bindUsernameRequest = BindUsernameRequest.createRebind(context, accessToken, bindUserName);
            RequestExecutor.create().startRequest(bindUsernameRequest, UICallback.wrap(callback));
            return true;
        }
        return false;
    }

    public static boolean sendAccountLink(Context context, String account, String verifyCode, String password, ICallback<Object> callback) {
        // Requires a guest user and a singleton token. Returns true only after the request is
        // handed to RequestExecutor.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser != null && loginUser.isGuest()) {
            String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
            if (!TextUtils.isEmpty(accessToken)) {
                AccountLinkRequest request = AccountLinkRequest.create(context, accessToken, account, verifyCode, password);
                RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
                return true;
            }
        }
        return false;
    }

    public static boolean sendAccountLinkWithToken(Context context, String account, String verifyCode, String password, String accessToken, ICallback<Object> callback) {
        // Token-parameter variant of sendAccountLink: no guest check, and an empty token returns
        // false.
        if (!TextUtils.isEmpty(accessToken)) {
            AccountLinkRequest request = AccountLinkRequest.createWithToken(context, accessToken, account, verifyCode, password);
            RequestExecutor.create().startRequest(request, UICallback.wrap(callback));
            return true;
        }
        return false;
    }

}
