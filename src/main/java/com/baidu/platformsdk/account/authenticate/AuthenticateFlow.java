/*
 * Runs the authentication steps after login or from settings: it reads feature switches from
 * ConstantSetting, asks the server for the logged-in user's real-name and phone-binding status,
 * and then pushes the H5 real-name screen, pushes the bind-phone screen, or ends the flow. start()
 * sets isFirstFlow to true and startFromSettings() sets it to false. That flag picks the authFlag
 * sent to the server and the branch used to read its answer. Each ending this class produces goes
 * through finishFlow to the one listener given at construction. When the bind-phone screen is
 * pushed, this class reports nothing itself.
 */
package com.baidu.platformsdk.account.authenticate;

import android.os.Bundle;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.BindPhoneUser;
import com.baidu.platformsdk.account.BindPhoneViewController;
import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthInfo;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.utils.CodecUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.widget.LoadingWidget;

/**
 * 认证流程类
 */
public class AuthenticateFlow {

    /**
     * Gets one result per ending; errCode here is 0 on success, 1 when there is no login user or
     * the H5 page is closed, 2 when the cashier flag blocks, or else the server's own result code.
     */
    public interface OnFlowActionListener {
        /**
         * 流程完成
         *
         * @param success 是否成功
         * @param errCode 错误码
         * @param message 错误消息
         */
        void onFlowEnd(boolean success, int errCode, String message);
    }

    private ViewControllerManager controllerManager;
    private OnFlowActionListener flowListener;
    private LoadingWidget loadingDialog;
    /**
     * Must be set before checkAuth runs, because queryAuthStatus, openAuthH5 and the H5 success
     * callback all read it later.
     */
    private boolean isFirstFlow = true;
    /**
     * Filled from the server answer just before openAuthH5, which hands it to the H5 controller.
     */
    private String realNameAuthUrl;

    public AuthenticateFlow(ViewControllerManager manager, OnFlowActionListener listener) {
        this.controllerManager = manager;
        this.flowListener = listener;
        // The widget is built from the manager's activity, so the manager must already hold one.
        loadingDialog = new LoadingWidget(manager.getActivity());
    }

    /**
     * 启动认证流程
     */
    public void start() {
        // The checks are skipped only when both the login-time real-name switch and the bind-phone
        // switch are off; otherwise the server is asked.
        if (!ConstantSetting.getInstance().isLoginRealNameAuthOpen() && !ConstantSetting.getInstance().isBindPhoneOpen()) {
            // Flow直接结束
            finishFlow(true, 0, null);
        } else {
            isFirstFlow = true;
            checkAuth();
        }
    }

    /**
     * 启动认证流程（非首次）
     */
    public void startFromSettings() {
        isFirstFlow = false;
        checkAuth();
    }

    /**
     * 检查认证流程
     */
    private void checkAuth() {
        // Unlike start(), this tests the general real-name switch, so a settings run can still
        // query when only that switch is on.
        if (ConstantSetting.getInstance().isRealNameAuthOpen() || ConstantSetting.getInstance().isBindPhoneOpen()) {
            final LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
            LogUtils.debug("BaiduPlatformSDK", "LoginUser: " + loginUser);
            if (loginUser != null) {
                queryAuthStatus(loginUser);
            } else {
                // With no logged-in user there is no token to send, so the flow ends with errCode
                // 1.
                finishFlow(false, 1, null);
            }
        } else {
            // Flow直接结束
            LogUtils.debug("BaiduPlatformSDK",
                    "realNameAuthOpen: " + ConstantSetting.getInstance().isRealNameAuthOpen());
            finishFlow(true, 0, null);
        }
    }

    /**
     * 查询实名认证状态
     */
    private void queryAuthStatus(final LoginUser loginUser) {
        loadingDialog.loadStatusShow(null);
        String authFlag = isFirstFlow ? "0" : "1"; // 首次流程为0，否则为1
        AccountActions.startAuthenticate(controllerManager.getActivity(), loginUser.getAccessToken(), authFlag, new ICallback<RealNameAuthInfo>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, RealNameAuthInfo info) {
                // The loading widget is hidden before any branch, so failures also clear it.
                loadingDialog.loadStatusHide();
                if (resultCode == 0 && info != null) {
                    // 实名认证开启
                    if (ConstantSetting.getInstance().isRealNameAuthOpen()) {
                        if (isFirstFlow) { // 首次流程
                            // In the first run the H5 page opens only if the login-time switch is
                            // on and the server reports "0" (not authenticated); any other case
                            // falls through to the phone check.
                            if (ConstantSetting.getInstance().isLoginRealNameAuthOpen() && "0".equals(info.getIsRealNameAuth())) {
                                // H5实名认证的流程
                                realNameAuthUrl = info.getRealNameAuthUrl();
                                openAuthH5(loginUser, info.getAuthInfo());
                            } else {
                                if (!ConstantSetting.getInstance().isBindPhoneOpen()) {
                                    finishFlow(true, 0, null);
                                    return;
                                }
                                // 未绑定手机时打开绑定手机界面
                                if ("1".equals(info.getBindPhoneFlag())) {
                                    // The launching Intent's extras are handed on to the
                                    // bind-phone screen.
                                    Bundle extras = controllerManager.getActivity().getIntent().getExtras();
                                    BindPhoneUser bindPhoneUser = AccountActions.getBindPhoneUser(controllerManager.getActivity());
                                    // The server flag "1" alone is not enough: a local
                                    // BindPhoneUser must exist and have no phone number before the
                                    // bind screen is shown.
                                    if (bindPhoneUser == null) {
                                        // 获取不到用户信息，直接结束流程
                                        finishFlow(true, 0, null);
                                    } else if (bindPhoneUser.isHasPhoneNum()) {
                                        finishFlow(true, 0, null);
                                    } else {
                                        // 绑定手机控制器
                                        controllerManager.showNext(new BindPhoneViewController(controllerManager), extras);
                                    }
                                } else {
                                    finishFlow(true, 0, null);
                                }
                            }
                        } else {
                            // In a settings run, "0" opens the H5 page; an authenticated user with
                            // isEnterCashier "0" succeeds; any other flag ends with errCode 2 and
                            // authInfo as the message.
                            if ("0".equals(info.getIsRealNameAuth())) {
                                realNameAuthUrl = info.getRealNameAuthUrl();
                                openAuthH5(loginUser, info.getAuthInfo());
                            } else if (info.getIsEnterCashier().equals("0")) {
                                finishFlow(true, 0, null);
                            } else {
                                finishFlow(false, 2, info.getAuthInfo());
                            }
                        }
                    } else {
                        // With real-name off, the first run applies the same bind-phone check, and
                        // a settings run simply succeeds.
                        if (isFirstFlow) { // 首次流程
                            if (!ConstantSetting.getInstance().isBindPhoneOpen()) {
                                finishFlow(true, 0, null);
                                return;
                            }
                            // 未绑定手机时打开绑定手机界面
                            if ("1".equals(info.getBindPhoneFlag())) {
                                Bundle extras = controllerManager.getActivity().getIntent().getExtras();
                                BindPhoneUser bindPhoneUser = AccountActions.getBindPhoneUser(controllerManager.getActivity());
                                if (bindPhoneUser == null) {
                                    // 获取不到用户信息，直接结束流程
                                    finishFlow(true, 0, null);
                                } else if (bindPhoneUser.isHasPhoneNum()) {
                                    finishFlow(true, 0, null);
                                } else {
                                    // 绑定手机控制器
                                    controllerManager.showNext(new BindPhoneViewController(controllerManager), extras);
                                }
                            } else {
                                finishFlow(true, 0, null);
                            }
                        } else {
                            finishFlow(true, 0, null);
                        }
                    }

                } else {
                    // A failed call, or a success with no info, passes the server's code and
                    // description straight through.
                    finishFlow(false, resultCode, resultDesc);
                }
            }
        });
    }

    /**
     * 打开H5实名认证界面
     */
    private void openAuthH5(LoginUser loginUser, String authData) {
        String authFlag = isFirstFlow ? "0" : "1"; // 首次流程为0，否则为1
        AuthenticateH5Controller controller = new AuthenticateH5Controller(controllerManager,
                realNameAuthUrl, loginUser.getAccessToken(), authFlag, new AuthenticateH5Controller.OnActionListener() {
            @Override
            public void onClose() {
                // Closing the H5 page without finishing counts as errCode 1.
                finishFlow(false, 1, null);
            }

            @Override
            public void onSuccess(RealNameAuthInfo result) {
                // The returned info is stored before the outcome is reported.
                saveAuthResult(result);
                if (isFirstFlow) { // 首次认证成功，流程成功完成
                    finishFlow(true, 0, null);
                } else {
                    // In a settings run, isEnterCashier "1" after a successful H5 check still ends
                    // with errCode 2 and the authInfo text.
                    if (result.getIsEnterCashier().equals("1")) {
                        finishFlow(false, 2, result.getAuthInfo());
                    } else {
                        finishFlow(true, 0, null);
                    }
                }
            }
        });
        controllerManager.showNext(controller, null);
    }

    /**
     * 保存认证结果
     */
    private void saveAuthResult(RealNameAuthInfo result) {
        // The info is stored as JSON under the user's BaiduOauthId key.
        CodecUtils.putString(controllerManager.getActivity(), result.getBaiduOauthId(), result.toJson());
    }

    /**
     * 流程结束
     */
    private void finishFlow(boolean success, int errCode, String message) {
        // Only in offline mode can a failure reach the listener as false. For example, with
        // offline off, finishFlow(false, 1, null) is reported as (true, 1, null), so callers must
        // read errCode to see what happened.
        boolean isOfflineMode = ConstantSetting.getInstance().isOfflineMode();
        // 非离线模式下一律按成功结束
        flowListener.onFlowEnd(success || !isOfflineMode, errCode, message);
    }
}
