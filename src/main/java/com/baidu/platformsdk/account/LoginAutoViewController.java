/*
 * Shows a waiting screen while a login runs with no user input, then sends the result on.
 * exeAutoLogin starts a login from a saved token. exeCloudLogin starts a cloud-game sign-in: a
 * background thread polls CloudGameSession.accessToken, and once a token appears it starts a
 * server request. Results pass through LoginDelayHandler, which holds them until at least one
 * second after the handler was created. The result then finishes the activity, starts an upgrade
 * or account conversion flow, or replaces this screen with the manual login page. The running task
 * is kept in action so it can be cancelled when the controller is destroyed.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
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


    /**
     * Handle of the running login task, set by exeAutoLogin, switchToOldLoginLoading or the
     * polling thread; onDestory cancels it.
     */
    private TaskHandle action;

    private Context context;
    private int failCount; // 记录云游戏登录失败的次数
    private int mTimer = 0; // 定时器,累计达到6000则告知用户登录超时

    /**
     * Used only by the cloud flow; exeAutoLogin uses a local variable of the same name.
     */
    private LoginDelayHandler delayHandler;
    private Thread mThread; // 循环获取access token的线程
    /**
     * The polling thread sets this to false when a token is found or on timeout; the retry path
     * sets it back to true before starting a new thread.
     */
    private boolean keepPolling = true; // 控制获取access token的循环是否继续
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

    /**
     * Hides the account row, keeping its space, and shows the plain loading text instead of the
     * logging-in text.
     */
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

    /**
     * Type 2 shows the 91 label and type 1 the dk label; any other type leaves the label as it
     * was. An empty account leaves the account row untouched. The task is stored so onDestory can
     * cancel it.
     */
    public void switchToOldLoginLoading(int type, String account, TaskHandle action) {
        if (!TextUtils.isEmpty(account)) {
            lin_account.setVisibility(View.VISIBLE);
            txt_account.setText(account);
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

    /**
     * Puts the SSO title into the type label, hides the account name and shows the SSO loading
     * text.
     */
    private void switchToSSOLoginLoading() {
        final int loginTitleId = ResourceUtils.getStringId(getContext(), "bdp_sso_login_title");
        lin_account.setVisibility(View.VISIBLE);
        txt_login_type.setVisibility(View.VISIBLE);
        txt_login_type.setText(loginTitleId);
        txt_account.setVisibility(View.GONE);

        txt_now_logining.setText(ResourceUtils.getStringId(getContext(),
                "bdp_sso_login_loading"));
    }

    public void exeAutoLogin(final BDPlatformPassport passport) {


        Hashtable<String, String> args = new Hashtable<String, String>();
        args.put("actionname", "autologin");
        BiRecorder.recordEvent("sdkvdetail", args);
        ActionTracker.getInstance(getActivity()).track("autologin");
        // Created before the request starts, so the one-second floor counts from here. The
        // callback below calls this local instance, not the field.
        final LoginDelayHandler delayHandler = new LoginDelayHandler() {
            @Override
            protected void onTimeUp(int code, String desc, Object extraData) {
                if (code == 0) {
                    Hashtable<String, String> args = new Hashtable<String, String>();
                    args.put("actionname", "autologin_success");
                    BiRecorder.recordEvent("sdkvdetail", args);
                    ActionTracker.getInstance(getActivity()).track("autologin_success");

                    // Success analytics are split by uid type: 0, 1, 2 or any other value. Type 2
                    // goes only to ActionTracker, with no BiRecorder event.
                    switch (passport.getAutoLoginToken().getAutoLoginUidType()) {
                        case 0:
                            Hashtable<String, String> baiduSuccessArgs = new Hashtable<String, String>();
                            baiduSuccessArgs.put("actionname", "autologin_baidu_success");
                            BiRecorder.recordEvent("sdkvdetail", baiduSuccessArgs);
                            ActionTracker.getInstance(getActivity()).track("autologin_baidu_success");
                            break;
                        case 1:
                            Hashtable<String, String> bridetraSuccessArgs = new Hashtable<String, String>();
                            bridetraSuccessArgs.put("actionname", "autologin_bridetra_success");
                            BiRecorder.recordEvent("sdkvdetail", bridetraSuccessArgs);
                            ActionTracker.getInstance(getActivity()).track("autologin_bridetra_success");
                            break;
                        case 2:
                            ActionTracker.getInstance(getActivity()).track("autologin_91_success");
                            break;
                        default:
                            Hashtable<String, String> varietySuccessArgs = new Hashtable<String, String>();
                            varietySuccessArgs.put("actionname", "autologin_variety_success");
                            BiRecorder.recordEvent("sdkvdetail", varietySuccessArgs);
                            ActionTracker.getInstance(getActivity()).track("autologin_variety_success");
                            break;
                    }

                    if (passport.isGuest()) {
                        Hashtable<String, String> guestSuccessArgs = new Hashtable<String, String>();
                        guestSuccessArgs.put("actionname", "autologin_guest_success");
                        BiRecorder.recordEvent("sdkvdetail", guestSuccessArgs);
                        ActionTracker.getInstance(getActivity()).track("autologin_guest_success");
                    }

                    // Uid type 0 finishes the activity with the result. Any other type passes
                    // extraData, cast to LoginUser, into the flow that converts the account to a
                    // Baidu one.
                    if (passport.getAutoLoginToken().getAutoLoginUidType() == 0) {
                        setFinishActivityCallbackResult(code, desc, null);
                    } else {
                        new NotBaiduAccountConvert2BaiduFlow(getViewControllerManager(),
                                (LoginUser) extraData).convert2Baidu();
                    }
                } else if (code == AccountActions.RESULT_CODE_36100
                        && extraData instanceof LoginContext) {
                    new UserUpgradeFlow(getViewControllerManager(),
                            (LoginContext) extraData).tipBaiduLogin();
                } else if (code == 95) {
                    // For code 95 the forbidden-account notice is shown first, and the manual
                    // login page opens only from its callback.
                    AccountForbiddenProcessor.showAccountForbidden(getActivity(),
                            desc, new AccountCallback() {
                                @Override
                                public void onCallback() {
                                    showNextManulaLoginView();
                                }
                            });

                } else {
                    // Any other failure opens the manual login page and shows a toast: the
                    // server's desc, or the default text when desc is empty.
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

        // 0 means no label was chosen; the type label keeps its old text for an unlisted uid type
        // that is not a guest.
        int loginTypeTextId = 0;

        if (passport.isGuest()) {
            txt_account.setText(passport.getObfuscatedAccountName());
        } else {
            txt_account.setText(passport.getObfuscatedAccountName());
        }
        switch (passport.getAutoLoginToken().getAutoLoginUidType()) {
            case 0:
                loginTypeTextId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_baidu");
                Hashtable<String, String> baiduArgs = new Hashtable<String, String>();
                baiduArgs.put("actionname", "autologin_baidu");
                BiRecorder.recordEvent("sdkvdetail", baiduArgs);
                ActionTracker.getInstance(getActivity()).track("autologin_baidu");
                break;
            case 1:
                loginTypeTextId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_dk");
                Hashtable<String, String> bridetraArgs = new Hashtable<String, String>();
                bridetraArgs.put("actionname", "autologin_bridetra");
                BiRecorder.recordEvent("sdkvdetail", bridetraArgs);
                ActionTracker.getInstance(getActivity()).track("autologin_bridetra");
                break;
            case 2:
                loginTypeTextId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_91");
                ActionTracker.getInstance(getActivity()).track("autologin_91");
                break;
            default:
                Hashtable<String, String> varietyArgs = new Hashtable<String, String>();
                varietyArgs.put("actionname", "autologin_variety");
                BiRecorder.recordEvent("sdkvdetail", varietyArgs);
                ActionTracker.getInstance(getActivity()).track("autologin_variety");
                break;
        }
        // A guest label replaces the type label chosen above, and guest analytics are recorded on
        // top of the per-type events.
        if (passport.isGuest()) {
            loginTypeTextId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_guest");
            Hashtable<String, String> guestArgs = new Hashtable<String, String>();
            guestArgs.put("actionname", "autologin_guest");
            BiRecorder.recordEvent("sdkvdetail", guestArgs);
            ActionTracker.getInstance(getActivity()).track("autologin_guest");
        }
        if (loginTypeTextId != 0) {
            txt_login_type.setText(loginTypeTextId);
        }
        // Every result goes through the delay handler, so the loading screen stays up for at least
        // one second.
        ICallback<Object> callback = new ICallback<Object>() {
            @Override
            public void onCallback(final int code, final String desc,
                                   final Object extraData) {
                delayHandler.onLoginDone(code, desc, extraData);
            }
        };

        // Guests use startAutoLogin, all others startAutoLoginToken; both get the same token, and
        // the returned handle is kept for cancelling.
        if (passport.isGuest()) {
            action = AccountActions.startAutoLogin(getContext(),
                    null, passport.getAutoLoginToken(), callback);
        } else {
            action = AccountActions.startAutoLoginToken(getContext(),
                    null, passport.getAutoLoginToken(), callback);
        }
    }

    /**
     * Wraps the page switch in an ActionTask, so AccountActions.startRequest runs its own
     * pre-checks first. If they fail, only a toast is shown and this screen stays.
     */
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

    /**
     * Replaces this controller with the manual login controller without keeping it on the back
     * stack.
     */
    private void showManulaLoginView() {
        TagRecorder.onTag(getActivity(), TagCodes.getTag(2));
        LoginBaiduViewNewControllerFt loginController = new LoginBaiduViewNewControllerFt(
                getViewControllerManager());
        showNextWithoutStackFromController(loginController, null);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        cancelPendingRequest();
    }

    /**
     * The handle is cleared after cancel, so a second call does nothing.
     */
    private void cancelPendingRequest() {
        if (action != null) {
            action.cancel();
            action = null;
        }
    }

    /**
     * Polling starts before the analytics event is recorded; the event records only that the cloud
     * flow was entered.
     */
    public void exeCloudLogin() {
        switchToLoginLoading();
        getCloudGameUserInfo();
        Hashtable<String, String> cloudLoginArgs = new Hashtable<>();
        cloudLoginArgs.put("actionname", "cloud_login");
        BiRecorder.recordEvent("sdkvdetail", cloudLoginArgs);
        ActionTracker.getInstance(getActivity()).track("cloud_login");
    }

    /**
     * SSO登录——获取百度云游戏用户信息
     */
    private void getCloudGameUserInfo() {
        // The field is set once per call, and retries reuse it, so the one-second floor counts
        // from the first attempt, not from each retry.
        delayHandler = new LoginDelayHandler() {
            @Override
            protected void onTimeUp(int code, String desc,
                                    Object extraData) {
                if (code == 0) {
                    // 登录成功
                    failCount = 0;
                    setFinishActivityCallbackResult(code, desc,
                            null);
                } else if (code == -1001) {
                    // 授权失败，再请求一次
                    failCount++;
                    // Example: the first -1001 makes failCount 1 and asks for authorization again;
                    // a second -1001 makes it 2, turns off cloud-game mode and opens manual login.
                    if (failCount >= 2) {
                        // 第二次也获取不到，打开登录页面
                        SdkConfig.setCloudGameMode(false);
                        showNextManulaLoginView();
                        failCount = 0;
                    } else {
                        // 重新回复登录
                        if (BDGameSDK.getInstance(context).requestAuth()) {
                            // The flag and timer must be reset before the new thread starts;
                            // otherwise it would exit at once or hit the timeout on its first
                            // pass.
                            keepPolling = true;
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
                            // When the auth request cannot be made, cloud-game mode is turned off
                            // and manual login opens, without waiting for a second failure.
                            SdkConfig.setCloudGameMode(false);
                            showNextManulaLoginView();
                            failCount = 0;
                        }
                    }

                } else {
                    // 登录失败，结束并回调结果
                    failCount = 0;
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

    /**
     * Each pass either times out or reads the token, then adds 3000 to mTimer and sleeps 2000 ms.
     * Example: pass 1 reads at 0 and sets 3000; pass 2 reads at 3000 and sets 6000; pass 3 reports
     * -1001. That is two reads, about 4 seconds apart from start to timeout.
     */
    private class CloudRunnable implements Runnable {

        @Override
        public void run() {
            while (keepPolling) {
                if (mTimer >= 6000) {
                    // Set before the timeout is reported, so the loop ends after this pass's sleep
                    // and the failure is sent only once.
                    keepPolling = false;
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (delayHandler != null) {
                                // The timeout is reported as -1001, the same code the retry logic
                                // in getCloudGameUserInfo handles.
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

                            Hashtable<String, String> cloudLoginFailedArgs = new Hashtable<>();
                            cloudLoginFailedArgs.put("actionname", "cloud_login_failed");
                            BiRecorder.recordEvent("sdkvdetail", cloudLoginFailedArgs);
                            ActionTracker.getInstance(getActivity()).track("cloud_login_failed");

                        }
                    });
                } else {
                    // Reads the static token field each pass; an empty or null value means the
                    // loop keeps waiting.
                    mAccessToken = CloudGameSession.accessToken;
                    if (!TextUtils.isEmpty(mAccessToken)) {
                        // Stops the loop once a token is seen, so only one cloud-game request is
                        // started.
                        keepPolling = false;
                        ICallback<Object> callback = new ICallback<Object>() {
                            @Override
                            public void onCallback(final int code, final String desc,
                                                   final Object extraData) {

                                // The request callback may arrive on any thread; posting it to the
                                // UI thread means the delay handler's Handler and the views it
                                // touches run on the main looper.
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
                        // These success events are recorded as soon as the request is started,
                        // before its result is known.
                        Hashtable<String, String> cloudLoginSuccessArgs = new Hashtable<>();
                        cloudLoginSuccessArgs.put("actionname", "cloud_login_success");
                        BiRecorder.recordEvent("sdkvdetail", cloudLoginSuccessArgs);
                        Hashtable<String, String> loginSuccessArgs = new Hashtable<>();
                        loginSuccessArgs.put("actionname", "login_success");
                        BiRecorder.recordEvent("sdkvdetail", loginSuccessArgs);
                        ActionTracker.getInstance(getActivity()).track("cloud_login_success");
                        ActionTracker.getInstance(getActivity()).track("login_success");
                    }
                    // Logs the token value on every non-timeout pass, whether or not it is empty.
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

    /**
     * Holds a login result until at least one second after the handler was created, so the loading
     * screen does not just flash.
     */
    private abstract class LoginDelayHandler {
        private long timestamp = SystemClock.elapsedRealtime();

        protected abstract void onTimeUp(int code, String desc, Object extraData);

        public void onLoginDone(final int code, final String desc, final Object extraData) {
            // Example: a result 300 ms after creation gives a delay of 1000 - 300 = 700 ms; a
            // result after 1200 ms gives -200, so onTimeUp runs at once.
            long timeSpan = SystemClock.elapsedRealtime() - timestamp;

            long delayForOneSecond = DateUtils.SECOND_IN_MILLIS - timeSpan;
            if (delayForOneSecond > 0) {
                // The Handler binds to the calling thread's Looper, so onLoginDone must be called
                // from a thread that has one, such as the UI thread.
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
