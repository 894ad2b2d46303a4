package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.AccountUpgradeViewController;
import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.BasicConfigLoader;
import com.baidu.platformsdk.account.BindPhoneCheckMailViewController;
import com.baidu.platformsdk.account.BindPhoneCheckPhoneViewController;
import com.baidu.platformsdk.account.BindPhoneViewController;
import com.baidu.platformsdk.account.LoginAutoViewController;
import com.baidu.platformsdk.account.LoginBaiduViewController;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.NotBaiduAccountConvert2BaiduFlow;
import com.baidu.platformsdk.account.VisitorBindViewController;
import com.baidu.platformsdk.account.authenticate.AuthenticateFlow;
import com.baidu.platformsdk.account.cloudGame.CloudGameManager;
import com.baidu.platformsdk.account.cloudGame.CloudGameSession;
import com.baidu.platformsdk.account.coder.GuestConfigCoder;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.AutoLoginHelper;
import com.baidu.platformsdk.account.util.AutoLoginInfo;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.controller.ViewControllerActivity;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.RequestExecutor;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.ToastUtils;
import com.bridetra.platform.bean.UserInfo;
import com.bridetra.platform.c.UserDao;

/**
 * SDK 内部入口：初始化、登录、注销、切换帐号、支付与各独立界面
 */
public class BDPlatformSDK {

    private static final BDPlatformSDK instance = new BDPlatformSDK();

    private BDPlatformSDK() {
    }

    public static BDPlatformSDK getInstance() {
        return instance;
    }

    /**
     * 初始化：建立会话并取基本配置（会话带回错误表、支付渠道配置版本），再取登录配置；结果回调 callback
     */
    public void init(Context context, int appId, String appKey, BDPlatformSetting.Domain domain,
                     final ICallback<Void> callback) {
        final Context app = context.getApplicationContext();
        SdkConfig.domain = domain;
        ProtocolContext.getInstance().init(app, appId, appKey, BDPlatformPassportContext.getInstance());
        CloudGameManager.getInstance().init(app);
        new BasicConfigLoader().getBaiduServicePhone(app, new ICallback<String>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, String data) {
                if (resultCode != 0) {
                    callback.onCallback(resultCode, resultDesc, null);
                    return;
                }
                RequestExecutor.create().startRequest(GuestConfigCoder.create(app), new ICallback<Void>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, Void data) {
                        callback.onCallback(resultCode, resultDesc, null);
                    }
                });
            }
        });
    }

    /**
     * 登录：有记住的帐号时自动登录，云游戏下取云游戏帐号，否则打开登录页
     */
    public void login(final Context context, ICallback<Void> callback) {
        LoginActivity.show(context, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(final ViewControllerManager manager) {
                final LoginAutoViewController auto = new LoginAutoViewController(manager);
                manager.showNext(auto, null);
                if (!TextUtils.isEmpty(CloudGameSession.accessToken)) {
                    SdkConfig.setCloudGameMode(true);
                    auto.exeCloudLogin();
                    return;
                }
                auto.switchToNormalLoading();
                // 先确保会话：连不上服务器时结束登录并把错误交给游戏
                AccountActions.startRequest(context, new ActionTask(context) {
                    @Override
                    protected void onPreActionFail(Context ctx, int code, String desc) {
                        manager.setFinishActivityCallbackResult(code, desc, null);
                    }

                    @Override
                    protected void execute(Context ctx) {
                        AccountActions.loadAutoLoginPassport(ctx, new ICallback<BDPlatformPassport>() {
                            @Override
                            public void onCallback(int resultCode, String resultDesc, BDPlatformPassport passport) {
                                if (passport != null) {
                                    auto.exeAutoLogin(passport);
                                } else {
                                    loginOldAccount(manager, auto);
                                }
                            }
                        });
                    }
                });
            }
        }, callback);
    }

    /**
     * 旧版 91 SDK（首选项中的帐号与自动登录签名）或多酷 SDK（dk_user 库中上次登录的用户）留下的登录：
     * 本 SDK 还没有登录记录时以其签名登录一次，成功后记为本 SDK 的登录用户；否则打开登录页
     */
    private void loginOldAccount(final ViewControllerManager manager, final LoginAutoViewController auto) {
        final Context ctx = manager.getActivity();
        AutoLoginInfo info = AutoLoginHelper.getAutoLoginInfo(ctx);
        UserInfo old = info != null ? null : UserDao.getInstance(ctx).getLoginUser();
        final int type;
        final String name;
        final String sign;
        if (info != null) {
            type = 2;
            name = info.getUserName();
            sign = info.getAutoLoginSign();
        } else if (old != null && old.getLoginType() == UserInfo.LoginType.USER_LOGINTYPE_BRIDETRA.ordinal()) {
            type = 1;
            name = old.getUsername();
            sign = old.getSessionId();
        } else if (old != null && old.getLoginType() == UserInfo.LoginType.USER_LOGINTYPE_91.ordinal()) {
            type = 2;
            name = old.getUsername();
            sign = old.getBaidu91Token();
        } else {
            type = 0;
            name = null;
            sign = null;
        }
        if (type == 0 || TextUtils.isEmpty(name) || TextUtils.isEmpty(sign)) {
            manager.showNextWithoutStack(new LoginBaiduViewNewControllerFt(manager), null);
            return;
        }
        final ICallback<Object> callback = new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                if (resultCode == 0) {
                    new NotBaiduAccountConvert2BaiduFlow(manager, (LoginUser) data).convert2Baidu();
                } else {
                    ToastUtils.show(ctx, resultDesc);
                    manager.showNextWithoutStack(new LoginBaiduViewNewControllerFt(manager), null);
                }
            }
        };
        // 已有本 SDK 的登录记录（已迁移过或已登录过）时不再迁移
        AccountActions.checkPassportExists(ctx, 1, new ICallback<Boolean>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Boolean exists) {
                if (Boolean.TRUE.equals(exists)) {
                    manager.showNextWithoutStack(new LoginBaiduViewNewControllerFt(manager), null);
                } else {
                    auto.switchToOldLoginLoading(type, name, type == 2
                            ? AccountActions.startTokenLogin(ctx, name, sign, callback)
                            : AccountActions.startTokenSecureLogin(ctx, name, sign, callback));
                }
            }
        });
    }

    public void logout(Context context) {
        BDPlatformPassportContext.getInstance().logout(context);
    }

    /**
     * 切换帐号：注销当前帐号后打开登录页
     */
    public void changeAccount(Activity activity, ICallback<Void> callback) {
        BDPlatformPassportContext.getInstance().logout(activity);
        LoginActivity.show(activity, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                manager.showNext(new LoginBaiduViewNewControllerFt(manager), null);
            }
        }, callback);
    }

    public boolean isLogined() {
        return BDPlatformPassportContext.getInstance().isLogined();
    }

    public BDPlatformUser getLoginUserInternal(Context context) {
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        return user == null ? null : user.toPlatformUser(context);
    }

    public String getLoginUid(Context context) {
        LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
        return user == null ? null : user.getCpUid();
    }

    public String getLoginAccessToken() {
        return BDPlatformPassportContext.getInstance().getAccessToken();
    }

    /** 游客升级 */
    public void upgradeGuest(Context context, ICallback<Void> callback) {
        upgradeGuest(context, 1, callback);
    }

    /** 游客升级；upgradeFrom 3 为支付前升级 */
    public void upgradeGuest(Context context, final int upgradeFrom, ICallback<Void> callback) {
        LoginActivity.show(context, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                manager.showNext(new AccountUpgradeViewController(manager, upgradeFrom), null);
            }
        }, callback);
    }

    /** 注册帐号（按登录配置的注册方式：多酷用户名、百度手机号、多酷手机号） */
    public void register(Context context, ICallback<Void> callback) {
        LoginActivity.show(context, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                LoginBaiduViewController hub = new LoginBaiduViewController(manager);
                manager.showNext(hub, null);
                hub.registNewAccount();
            }
        }, callback);
    }

    /** 游客绑定手机号或邮箱 */
    public void bindGuest(Context context, ICallback<Void> callback) {
        LoginActivity.show(context, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                manager.showNext(new VisitorBindViewController(manager), null);
            }
        }, callback);
    }

    /** 绑定手机 */
    public void bindPhone(Context context, ICallback<Void> callback) {
        LoginActivity.show(context, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                // 已绑定手机时先验证原手机再换绑；91帐号有密保邮箱时先验证邮箱
                LoginUser user = BDPlatformPassportContext.getInstance().getLoginUser();
                manager.showNext(user != null && user.hasPhoneNum() ? new BindPhoneCheckPhoneViewController(manager)
                        : user != null && user.isBind91Email() ? new BindPhoneCheckMailViewController(manager)
                        : new BindPhoneViewController(manager), null);
            }
        }, callback);
    }

    /** 实名认证 */
    public void realNameAuth(Context context, ICallback<Void> callback) {
        LoginActivity.show(context, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(final ViewControllerManager manager) {
                new AuthenticateFlow(manager, new AuthenticateFlow.OnFlowActionListener() {
                    @Override
                    public void onFlowEnd(boolean success, int errCode, String message) {
                        manager.setFinishActivityCallbackResult(success ? 0 : errCode, message, null);
                    }
                }).startFromSettings();
            }
        }, callback);
    }

    public void setLoginStateInvalidListener(LoginStateInvalidListener listener) {
        BDPlatformPassportContext.getInstance().setLoginStateInvalidListener(listener);
    }

    public void setMessageListener(MessageListener listener) {
        BDPlatformPassportContext.getInstance().setMessageListener(listener);
    }

    public void setChangeAccountListener(ICallback<Void> listener) {
        BDPlatformPassportContext.getInstance().setChangeAccountCallback(listener);
    }
}
