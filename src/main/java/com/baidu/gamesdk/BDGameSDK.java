package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginStateInvalidListener;
import com.baidu.platformsdk.MessageListener;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayActivity;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.controller.ViewControllerActivity;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.bills.BaiduBeanDetailController;
import com.baidu.platformsdk.pay.bills.OrderDetailController;
import com.baidu.platformsdk.pay.cashier.PayFlowController;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.bridetra.platform.BridetraSdk;
import com.bridetra.platform.ExitCallback;
import com.bridetra.platform.model.SessionResponse;
import com.bridetra.platform.update.StatusCallback;

/**
 * 游戏调用的 SDK 入口
 */
public class BDGameSDK {

    private static Context appContext;

    private BDGameSDK() {
    }

    /**
     * 初始化 SDK
     *
     * @param orientation ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 或 SCREEN_ORIENTATION_PORTRAIT
     * @param callback    0 为成功
     */
    public static void init(Activity activity, int appId, String appKey, BDPlatformSetting.Domain domain,
                            int orientation, ICallback<Void> callback) {
        appContext = activity.getApplicationContext();
        BridetraSdk.init(activity, String.valueOf(appId), appKey,
                orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        BDPlatformSDK.getInstance().init(activity, appId, appKey, domain, callback);
    }

    /** 登录，0 为成功 */
    public static void login(Activity activity, ICallback<Void> callback) {
        BDPlatformSDK.getInstance().login(activity, afterLogin(activity, callback));
    }

    /** 登录成功后向运营服务上报登录状态，再取公告（公告框、登录广告） */
    private static ICallback<Void> afterLogin(final Activity activity, final ICallback<Void> callback) {
        return new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                if (resultCode == 0) {
                    String loginType = String.valueOf(BDPlatformPassportContext.getInstance().getLoginUser()
                            .getAutoLoginToken().getAutoLoginUidType());
                    BridetraSdk.getInstance().reportLogin(getLoginUid(), loginType, getLoginAccessToken(),
                            new ICallback<SessionResponse>() {
                                @Override
                                public void onCallback(int resultCode, String resultDesc, SessionResponse data) {
                                    if (resultCode == 0) {
                                        BridetraSdk.getInstance().checkNotice(activity, null);
                                    }
                                }
                            });
                }
                callback.onCallback(resultCode, resultDesc, data);
            }
        };
    }

    public static void logout() {
        BDPlatformSDK.getInstance().logout(appContext);
    }

    /** 切换帐号；callback 也用于游客升级界面里的“登录其他帐号” */
    public static void changeAccount(Activity activity, ICallback<Void> callback) {
        callback = afterLogin(activity, callback);
        BDPlatformSDK.getInstance().setChangeAccountListener(callback);
        BDPlatformSDK.getInstance().changeAccount(activity, callback);
    }

    public static boolean isLogined() {
        return BDPlatformSDK.getInstance().isLogined();
    }

    public static BDPlatformUser getLoginUser(Context context) {
        return BDPlatformSDK.getInstance().getLoginUserInternal(context);
    }

    public static String getLoginUid() {
        return BDPlatformSDK.getInstance().getLoginUid(appContext);
    }

    public static String getLoginAccessToken() {
        return BDPlatformSDK.getInstance().getLoginAccessToken();
    }

    /** 支付订单，结果在收银台关闭时回调 */
    public static void pay(final Activity activity, final PayOrderInfo order, final ICallback<Object> callback) {
        BDPlatformUser user = getLoginUser(activity);
        if (user != null && user.isGuest()) {
            // 游客先升级帐号，升级成功后进入收银台
            BDPlatformSDK.getInstance().upgradeGuest(activity, 3, new ICallback<Void>() {
                @Override
                public void onCallback(int resultCode, String resultDesc, Void data) {
                    if (resultCode == 0) {
                        pay(activity, order, callback);
                    } else {
                        callback.onCallback(resultCode, resultDesc, null);
                    }
                }
            });
            return;
        }
        PayActivity.show(activity, order, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                PayFlowController flow = new PayFlowController(manager);
                flow.setPayOrder(PayOrder.fromOrderInfo(order));
                flow.start();
            }
        }, callback);
    }

    /** 查询订单状态；未登录或游客时返回 false */
    public static boolean queryOrderStatus(Context context, String cpOrderSerial, final ICallback<OrderStatus> callback) {
        return PaymentActions.requestCooperatorOrderStatus(context, cpOrderSerial, new ICallback<com.baidu.platformsdk.pay.coder.PayOrderInfo>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, com.baidu.platformsdk.pay.coder.PayOrderInfo data) {
                callback.onCallback(resultCode, resultDesc, data == null ? null : data.toOrderStatus());
            }
        });
    }

    /** 百度币充值记录 */
    public static void showBaiduBeanBills(Activity activity, ICallback<Object> callback) {
        PayActivity.show(activity, null, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                manager.showNext(new BaiduBeanDetailController(manager), null);
            }
        }, callback);
    }

    /** 消费记录 */
    public static void showOrderBills(Activity activity, ICallback<Object> callback) {
        PayActivity.show(activity, null, new ViewControllerActivity.Starter() {
            @Override
            public void onStart(ViewControllerManager manager) {
                manager.showNext(new OrderDetailController(manager), null);
            }
        }, callback);
    }

    public static void upgradeGuest(Activity activity, ICallback<Void> callback) {
        BDPlatformSDK.getInstance().upgradeGuest(activity, callback);
    }

    public static void register(Activity activity, ICallback<Void> callback) {
        BDPlatformSDK.getInstance().register(activity, callback);
    }

    public static void bindGuest(Activity activity, ICallback<Void> callback) {
        BDPlatformSDK.getInstance().bindGuest(activity, callback);
    }

    public static void bindPhone(Activity activity, ICallback<Void> callback) {
        BDPlatformSDK.getInstance().bindPhone(activity, callback);
    }

    public static void realNameAuth(Activity activity, ICallback<Void> callback) {
        BDPlatformSDK.getInstance().realNameAuth(activity, callback);
    }

    public static void showExitDialog(Activity activity, ExitCallback callback) {
        BridetraSdk.getInstance().showExitDialog(activity, callback);
    }

    /** 检查更新，按情况显示更新提示（继续下载、安装、重试、流量提醒）；选择结果回调 callback */
    public static void checkUpdate(Activity activity, String pluginVersion, StatusCallback callback) {
        BridetraSdk.getInstance().checkUpdate(activity, pluginVersion, callback);
    }

    public static void showFloatView(Activity activity) {
        BridetraSdk.getInstance().showFloatView(activity);
    }

    public static void hideFloatView() {
        BridetraSdk.getInstance().hideFloatView();
    }

    public static void setLoginStateInvalidListener(LoginStateInvalidListener listener) {
        BDPlatformSDK.getInstance().setLoginStateInvalidListener(listener);
    }

    public static void setMessageListener(MessageListener listener) {
        BDPlatformSDK.getInstance().setMessageListener(listener);
    }

    public static String getDeviceID() {
        return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 下载游戏 */
    public static void downLoad(String pkg, String gameName, String gameId, String versionName, String url,
                                String icon) {
        BridetraSdk.getInstance().downLoad(pkg, gameName, gameId, versionName, url, icon);
    }
}
