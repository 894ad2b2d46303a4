package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.operationsdk.BDGameSDK;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.cloudGame.CloudGameSession;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.TaskHandle;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.Hashtable;

public class LoginAutoViewController extends ViewController {

    private TextView txt_account;
    private LinearLayout lin_account;
    private TextView txt_login_type;
    private TextView txt_now_logining;


    private TaskHandle action;

    private Context context;
    private int FAIL_COUNT; // 记录云游戏登录失败的次数
    private int mTimer = 0; // 定时器,累计达到6000则告知用户登录超时

    private LoginDelayHandler delayHandler;
    private Thread mThread; // 循环获取access token的线程
    private boolean flag = true; // 控制获取access token的循环是否继续
    private String mAccessToken;

    public LoginAutoViewController(ViewControllerManager vcm) {
        super(vcm);
    }

    @Override
    protected View onCreateView(Activity activity) {
        context = activity;
        View layout_main = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_login_auto"),
                        null);

        lin_account = (LinearLayout) layout_main.findViewById(ResourceUtils.getId(activity, "lin_account"));
        txt_login_type = (TextView) layout_main.findViewById(ResourceUtils.getId(activity, "txt_login_type"));
        txt_account = (TextView) layout_main.findViewById(ResourceUtils.getId(activity, "txt_account"));
        txt_now_logining = (TextView) layout_main.findViewById(ResourceUtils.getId(activity, "txt_now_logining"));

        return layout_main;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {

    }

    public void switchToNormalLoading() {
        lin_account.setVisibility(View.INVISIBLE);
        txt_now_logining.setText(ResourceUtils.getStringId(getContext(),
                "bdp_account_autologin_now_loading"));
    }

    private void switchToLoginLoading() {
        lin_account.setVisibility(View.VISIBLE);
        txt_now_logining.setText(ResourceUtils.getStringId(getContext(),
                "bdp_account_autologin_now_logining"));
    }

    public void switchToOldLoginLoading(int type, String mAccount, TaskHandle action) {
        if (!TextUtils.isEmpty(mAccount)) {
            lin_account.setVisibility(View.VISIBLE);
            txt_account.setText(mAccount);
        }

        if (2 == type) {
            txt_login_type
                    .setText(ResourceUtils.getStringId(getContext(),
                            "bdp_account_autologin_type_91"));
        } else if (1 == type) {
            txt_login_type
                    .setText(ResourceUtils.getStringId(getContext(),
                            "bdp_account_autologin_type_dk"));
        }

        txt_now_logining.setText(ResourceUtils.getStringId(getContext(),
                "bdp_account_autologin_now_logining"));
        this.action = action;
    }

    private void switchToSSOLoginLoading() {
        final int loginTitleId = ResourceUtils.getStringId(getContext(), "bdp_sso_login_title");
        lin_account.setVisibility(View.VISIBLE);
        txt_login_type.setVisibility(View.VISIBLE);
        txt_login_type.setText(loginTitleId);
        txt_account.setVisibility(View.GONE);

        txt_now_logining.setText(ResourceUtils.getStringId(getContext(),
                "bdp_sso_login_loading"));
    }

    public void exeAutoLogin(final BDPlatformPassport result) {


        Hashtable<String, String> args = new Hashtable<String, String>();
        args.put("actionname", "autologin");
        BiRecorder.recordEvent("sdkvdetail", args);
        ActionTracker.getInstance(getActivity()).track("autologin");
        final LoginDelayHandler delayHandler = new LoginDelayHandler() {
            @Override
            protected void onTimeUp(int code, String desc, Object extraData) {
                if (code == 0) {
                    Hashtable<String, String> args = new Hashtable<String, String>();
                    args.put("actionname", "autologin_success");
                    BiRecorder.recordEvent("sdkvdetail", args);
                    ActionTracker.getInstance(getActivity()).track("autologin_success");

                    switch (result.getAutoLoginToken().getAutoLoginUidType()) {
                        case 0:
                            Hashtable<String, String> args7 = new Hashtable<String, String>();
                            args7.put("actionname", "autologin_baidu_success");
                            BiRecorder.recordEvent("sdkvdetail", args7);
                            ActionTracker.getInstance(getActivity()).track("autologin_baidu_success");
                            break;
                        case 1:
                            Hashtable<String, String> args4 = new Hashtable<String, String>();
                            args4.put("actionname", "autologin_bridetra_success");
                            BiRecorder.recordEvent("sdkvdetail", args4);
                            ActionTracker.getInstance(getActivity()).track("autologin_bridetra_success");
                            break;
                        case 2:
                            ActionTracker.getInstance(getActivity()).track("autologin_91_success");
                            break;
                        default:
                            Hashtable<String, String> args5 = new Hashtable<String, String>();
                            args5.put("actionname", "autologin_variety_success");
                            BiRecorder.recordEvent("sdkvdetail", args5);
                            ActionTracker.getInstance(getActivity()).track("autologin_variety_success");
                            break;
                    }

                    if (result.isGuest()) {
                        Hashtable<String, String> args6 = new Hashtable<String, String>();
                        args6.put("actionname", "autologin_guest_success");
                        BiRecorder.recordEvent("sdkvdetail", args6);
                        ActionTracker.getInstance(getActivity()).track("autologin_guest_success");
                    }

                    if (result.getAutoLoginToken().getAutoLoginUidType() == 0) {
                        setFinishActivityCallbackResult(code, desc, null);
                    } else {
                        new NotBaiduAccountConvert2BaiduFlow(getViewControllerManager(),
                                (LoginUser) extraData).convert2Baidu();
                    }
                } else if (code == 36100
                        && extraData instanceof LoginContext) {
                    new UserUpgradeFlow(getViewControllerManager(),
                            (LoginContext) extraData).tipBaiduLogin();
                } else if (code == 95) {
                    AccountForbiddenProcessor.showAccountForbidden(getActivity(),
                            desc, new AccountCallback() {
                                @Override
                                public void onCallback() {
                                    showNextManulaLoginView();
                                }
                            });

                } else {
                    showNextManulaLoginView();

                    if (TextUtils.isEmpty(desc)) {
                        ToastUtils.show(
                                getContext(),
                                ResourceUtils.getStringId(getContext(),
                                        "bdp_account_autologin_fail"));
                    } else {
                        ToastUtils.show(getContext(), desc);
                    }
                }
            }
        };
        switchToLoginLoading();

        int pti = 0;

        if (result.isGuest()) {
            txt_account.setText(result.getObfuscatedAccountName());
        } else {
            txt_account.setText(result.getObfuscatedAccountName());
        }
        switch (result.getAutoLoginToken().getAutoLoginUidType()) {
            case 0:
                pti = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_baidu");
                Hashtable<String, String> args0 = new Hashtable<String, String>();
                args0.put("actionname", "autologin_baidu");
                BiRecorder.recordEvent("sdkvdetail", args0);
                ActionTracker.getInstance(getActivity()).track("autologin_baidu");
                break;
            case 1:
                pti = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_dk");
                Hashtable<String, String> args1 = new Hashtable<String, String>();
                args1.put("actionname", "autologin_bridetra");
                BiRecorder.recordEvent("sdkvdetail", args1);
                ActionTracker.getInstance(getActivity()).track("autologin_bridetra");
                break;
            case 2:
                pti = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_91");
                ActionTracker.getInstance(getActivity()).track("autologin_91");
                break;
            default:
                Hashtable<String, String> args2 = new Hashtable<String, String>();
                args2.put("actionname", "autologin_variety");
                BiRecorder.recordEvent("sdkvdetail", args2);
                ActionTracker.getInstance(getActivity()).track("autologin_variety");
                break;
        }
        if (result.isGuest()) {
            pti = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_guest");
            Hashtable<String, String> args3 = new Hashtable<String, String>();
            args3.put("actionname", "autologin_guest");
            BiRecorder.recordEvent("sdkvdetail", args3);
            ActionTracker.getInstance(getActivity()).track("autologin_guest");
        }
        if (pti != 0) {
            txt_login_type.setText(pti);
        }
        ICallback<Object> callback = new ICallback<Object>() {
            @Override
            public void onCallback(final int code, final String desc,
                                   final Object extraData) {
                delayHandler.onLoginDone(code, desc, extraData);
            }
        };

        if (result.isGuest()) {
            action = AccountActions.startAutoLogin(getContext(),
                    null, result.getAutoLoginToken(), callback);
        } else {
            action = AccountActions.startAutoLoginToken(getContext(),
                    null, result.getAutoLoginToken(), callback);
        }
    }

    private void showNextManulaLoginView() {
        ActionTask actionTask = new ActionTask(context) {

            @Override
            protected void onPreActionFail(Context context, int code,
                                           String desc) {
                ToastUtils.show(context,
                        desc);
            }

            @Override
            protected void execute(Context context) {
                showManulaLoginView();
            }
        };

        AccountActions.startRequest(context, actionTask);
    }

    private void showManulaLoginView() {
        TagRecorder.onTag(getActivity(), TagCodes.getTag(2));
        LoginBaiduViewNewControllerFt fragmentTransaction = new LoginBaiduViewNewControllerFt(
                getViewControllerManager());
        showNextWithoutStackFromController(fragmentTransaction, null);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        cancelPendingRequest();
    }

    private void cancelPendingRequest() {
        if (action != null) {
            action.cancel();
            action = null;
        }
    }

    public void exeCloudLogin() {
        switchToLoginLoading();
        getCloudGameUserInfo();
        Hashtable<String, String> args7 = new Hashtable<>();
        args7.put("actionname", "cloud_login");
        BiRecorder.recordEvent("sdkvdetail", args7);
        ActionTracker.getInstance(getActivity()).track("cloud_login");
    }

    /**
     * SSO登录——获取百度云游戏用户信息
     */
    private void getCloudGameUserInfo() {
        delayHandler = new LoginDelayHandler() {
            @Override
            protected void onTimeUp(int code, String desc,
                                    Object extraData) {
                if (code == 0) {
                    // 登录成功
                    FAIL_COUNT = 0;
                    setFinishActivityCallbackResult(code, desc,
                            null);
                } else if (code == -1001) {
                    // 授权失败，再请求一次
                    FAIL_COUNT++;
                    if (FAIL_COUNT >= 2) {
                        // 第二次也获取不到，打开登录页面
                        SdkConfig.setCloudGameMode(false);
                        showNextManulaLoginView();
                        FAIL_COUNT = 0;
                    } else {
                        // 重新回复登录
                        if (BDGameSDK.getInstance(context).requestAuth()) {
                            flag = true;
                            mTimer = 0;
                            mThread = new Thread(new CloudRunnable());
                            mThread.start();

                            LogUtils.debug(
                                    "BaiduPlatformSDK",
                                    "cloud game :"
                                            + getContext()
                                            .getString(
                                                    ResourceUtils
                                                            .getStringId(getContext(),
                                                                    "bdp_get_userinfo_fail")));
                        } else {
                            SdkConfig.setCloudGameMode(false);
                            showNextManulaLoginView();
                            FAIL_COUNT = 0;
                        }
                    }

                } else {
                    // 登录失败，结束并回调结果
                    FAIL_COUNT = 0;
                    if (TextUtils.isEmpty(desc)) {
                        ToastUtils.show(
                                getContext(),
                                ResourceUtils.getStringId(getContext(),
                                        "bdp_get_userinfo_fail"));
                    } else {
                        ToastUtils.show(getContext(), desc);
                    }

                    LogUtils.debug(
                            "BaiduPlatformSDK",
                            "cloud game :"
                                    + getContext()
                                    .getString(
                                            ResourceUtils
                                                    .getStringId(getContext(),
                                                            "bdp_get_userinfo_fail")));
                    setFinishActivityCallbackResult(code, desc,
                            null);
                }
            }
        };

        // 登录
        mThread = new Thread(new CloudRunnable());
        mThread.start();
    }

    private class CloudRunnable implements Runnable {

        @Override
        public void run() {
            while (flag) {
                if (mTimer >= 6000) {
                    flag = false;
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (delayHandler != null) {
                                delayHandler
                                        .onLoginDone(
                                                -1001,
                                                getContext()
                                                        .getString(
                                                                ResourceUtils
                                                                        .getStringId(getContext(),
                                                                                "bdp_get_userinfo_fail")),
                                                null);
                            }

                            Hashtable<String, String> args7 = new Hashtable<>();
                            args7.put("actionname", "cloud_login_failed");
                            BiRecorder.recordEvent("sdkvdetail", args7);
                            ActionTracker.getInstance(getActivity()).track("cloud_login_failed");

                        }
                    });
                } else {
                    mAccessToken = CloudGameSession.accessToken;
                    if (!TextUtils.isEmpty(mAccessToken)) {
                        flag = false;
                        ICallback<Object> callback = new ICallback<Object>() {
                            @Override
                            public void onCallback(final int code, final String desc,
                                                   final Object extraData) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (delayHandler != null) {
                                            delayHandler.onLoginDone(code,
                                                    desc, extraData);
                                        }
                                    }
                                });
                            }
                        };
                        action
                                = AccountActions.startCloudGameRequest(getContext(),
                                mAccessToken, callback);
                        Hashtable<String, String> args7 = new Hashtable<>();
                        args7.put("actionname", "cloud_login_success");
                        BiRecorder.recordEvent("sdkvdetail", args7);
                        Hashtable<String, String> args8 = new Hashtable<>();
                        args8.put("actionname", "login_success");
                        BiRecorder.recordEvent("sdkvdetail", args8);
                        ActionTracker.getInstance(getActivity()).track("cloud_login_success");
                        ActionTracker.getInstance(getActivity()).track("login_success");
                    }
                    LogUtils.debug("BaiduPlatformSDK", "cloud game accesstoken:" + CloudGameSession.accessToken);
                }
                mTimer = mTimer + 3000;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private abstract class LoginDelayHandler {
        private long timestamp = SystemClock.elapsedRealtime();

        protected abstract void onTimeUp(int code, String desc, Object extraData);

        public void onLoginDone(final int code, final String desc, final Object extraData) {
            long timeSpan = SystemClock.elapsedRealtime() - timestamp;

            long delayForOneSecond = 1000 - timeSpan;
            if (delayForOneSecond > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onTimeUp(code, desc, extraData);
                    }
                }, delayForOneSecond);
            } else {
                onTimeUp(code, desc, extraData);
            }
        }
    }
}
