/*
 * Runs a phone-number SMS sign-in across two screens. The first screen asks the account service
 * for a registration code and then registers the phone with no password. If the service reports
 * that the number already exists, the flow switches to a second screen that requests a dynamic
 * password and signs in with it. Both success paths end in doBaiduLogin, which passes the
 * session's bduss to AccountActions and, on code 0, stores a finished result on the manager. The
 * screen controllers are kept in fields so the asynchronous callbacks can drive their countdowns
 * and loading indicators.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.GetRegCodeCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.GetRegCodeResult;
import com.baidu.sapi2.result.PhoneRegResult;

/**
 * 下行短信登录 Flow
 */
public class DownlinkSmsFlow {

    /**
     * Shared by every step for showing screens, reading the activity and storing the final result.
     */
    private ViewControllerManager manager;

    /**
     * Created in smsLogin and used by the registration callbacks; doBaiduLogin also uses it for
     * its loading indicator and context, even when the login came from the validation screen.
     */
    private DownlinkSmsViewController smsViewController;

    /**
     * Stays null until jumpToValidView runs; the callbacks in getValidVerifycode and doValid
     * dereference it.
     */
    private DownlinkSmsValidViewController smsValidViewController;

    public DownlinkSmsFlow(ViewControllerManager manager) {
        this.manager = manager;
    }

    /**
     * 开始短信登录流程
     */
    public void smsLogin() {
        // The listener routes the screen's three actions: request a code, register, and close back
        // to a login view.
        smsViewController = new DownlinkSmsViewController(manager,
                new DownlinkSmsViewController.ActionListener() {
                    @Override
                    public void actionVerifycode(String phone) {
                        getVerifycode(phone);
                    }

                    @Override
                    public void actionReg(String phone, String verifycode) {
                        doReg(phone, verifycode);
                    }

                    @Override
                    public void actionClose() {
                        jumpToLoginView();
                    }
                });

        // The screen is shown only from execute; if the pre-action step fails, the message is
        // toasted, the loading indicator is hidden and the SMS screen is never displayed.
        ActionTask actionTask =  new ActionTask(smsViewController.getContext()) {
            @Override
            protected void onPreActionFail(Context context, int result, String msg) {
                ToastUtils.show(context, msg);
                smsViewController.loadStatusHide();
            }

            @Override
            protected void execute(Context context) {
                // 切换页面，不能 push stack
                manager.showNextWithoutStack(smsViewController, null);
            }
        };
        AccountActions.startRequest(smsViewController.getContext(), actionTask);
    }

    /**
     * An empty phone is rejected locally with a toast, so no request is sent.
     */
    private void getVerifycode(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }
        SapiAccountManager.getInstance().getAccountService().getRegCode(new GetRegCodeCallback() {
            @Override
            public void onSuccess(GetRegCodeResult result) {
                ToastUtils.show(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_account_phonereg_sent_verifycode"));
            }

            // The countdown starts as soon as the request begins, before any result arrives, and
            // onFailure stops it so the user can ask again.
            @Override
            public void onStart() {
                smsViewController.startCountdown();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(GetRegCodeResult result) {
                LogUtils.info("BaiduPlatformSDK",
                        "pass send verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());

                ToastUtils.show(manager.getActivity(), result.getResultMsg());
                smsViewController.stopCountdown();
            }

            // An existing number is not treated as an error: the same phone is carried over to the
            // validation screen, which signs in instead of registering.
            @Override
            public void onPhoneNumberExist(GetRegCodeResult result) {
                ToastUtils.show(manager.getActivity(),
                        ResourceUtils.getStringId(manager.getActivity(),
                                "bdp_account_phonereg_phone_exist_toast"));
                jumpToValidView(phone);
            }
        }, phone);
    }


    private void doReg(final String phone, final String verifycode) {
        // The phone is checked before the code, so when both are empty only the phone message
        // appears.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        } else if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.show(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_error_empty_verifycode"));
            return;
        }

        PhoneRegDTO phoneRegDTO = new PhoneRegDTO();
        // Registers the number with no password set; the sign-in afterwards relies on the session
        // rather than on a password.
        phoneRegDTO.noPwd = true;
        phoneRegDTO.phoneNumber = phone;
        phoneRegDTO.regCode = verifycode;

        SapiCallback<PhoneRegResult> callback = new SapiCallback<PhoneRegResult>() {
            @Override
            public void onSuccess(PhoneRegResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login success");
                TagRecorder.onTag(manager.getActivity(), TagCodes.getTag(78));

                // A successful registration is followed straight away by the platform login for
                // the same phone.
                doBaiduLogin(phone);
            }

            // onStart and onFinish bracket the request with the account-creation loading
            // indicator.
            @Override
            public void onStart() {
                smsViewController.loadStatusShow(
                        ResourceUtils.getStringId(smsViewController.getContext(), "bdp_dialog_loading_account_create"));
            }

            @Override
            public void onFinish() {
                smsViewController.loadStatusHide();
            }

            @Override
            public void onFailure(PhoneRegResult result) {
                LogUtils.info("BaiduPlatformSDK",
                        "pass phone reg failed. result: " + result.getResultCode() + ", " + result.getResultMsg());

                ToastUtils.show(smsViewController.getContext(), result.getResultMsg());
            }
        };

        SapiAccountManager.getInstance().getAccountService().phoneReg(callback, phoneRegDTO);
    }


    /**
     * Only the phone is checked; the captcha is passed through as given, empty or not.
     */
    private void getValidVerifycode(final String phone, String captcha) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {
            @Override
            public void onSuccess(GetDynamicPwdResult result) {
                ToastUtils.show(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_account_phonereg_sent_verifycode"));
                // A successful send hides the captcha input, so a captcha asked for earlier does
                // not stay on screen.
                smsValidViewController.hideCaptcha();
            }

            @Override
            public void onStart() {
                smsValidViewController.startCountdown();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(GetDynamicPwdResult result) {
                // Result code 6 brings up the captcha input, and the message is still logged and
                // toasted below.
                if (result != null && result.getResultCode() == 6) {
                    smsValidViewController.requireCaptcha();
                }

                if (result != null) {
                    LogUtils.info("BaiduPlatformSDK",
                            "pass send valid verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());

                    ToastUtils.show(smsValidViewController.getContext(), result.getResultMsg());
                }

                // Runs for every failure, even a null result, so the resend control is never left
                // counting down.
                smsValidViewController.stopCountdown();
            }

            // Unlike onFailure, this path shows no toast; it only reveals the captcha and stops
            // the countdown.
            @Override
            public void onCaptchaRequired(GetDynamicPwdResult result) {
                smsValidViewController.requireCaptcha();
                smsValidViewController.stopCountdown();
            }
        }, phone, captcha);
    }


    /**
     * Uses the same checks and order as doReg: phone first, then code.
     */
    private void doValid(final String phone, final String verifycode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_error_empty_phone_no"));
            return;
        } else if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.show(manager.getActivity(), ResourceUtils.getStringId(manager.getActivity(), "bdp_error_empty_verifycode"));
            return;
        }

        DynamicPwdLoginCallback callback = new DynamicPwdLoginCallback() {
            @Override
            public void onSuccess(DynamicPwdLoginResult result) {
                doBaiduLogin(phone);
            }

            @Override
            public void onStart() {
                // The loading indicator is shown with no message text here, unlike the
                // registration path.
                smsValidViewController.loadStatusShow(null);
            }

            @Override
            public void onFinish() {
                smsValidViewController.loadStatusHide();
            }

            @Override
            public void onFailure(DynamicPwdLoginResult result) {
                LogUtils.info("BaiduPlatformSDK",
                        "pass sms login failed. result: " + result.getResultCode() + ", " + result.getResultMsg());

                ToastUtils.show(smsValidViewController.getContext(), result.getResultMsg());
            }
        };

        SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(callback, phone, verifycode);
    }


    /**
     * A new controller is built on each call and replaces the field, so the callbacks always drive
     * the screen currently shown.
     */
    private void jumpToValidView(String phone) {
        smsValidViewController = new DownlinkSmsValidViewController(manager, phone,
                new DownlinkSmsValidViewController.ActionListener() {
                    @Override
                    public void actionVerifycode(String phone, String captcha) {
                        getValidVerifycode(phone, captcha);
                    }

                    @Override
                    public void actionValid(String phone, String verifycode) {
                        doValid(phone, verifycode);
                    }

                    @Override
                    public void actionClose() {
                        jumpToLoginView();
                    }
                });

        manager.showNextWithoutStack(smsValidViewController, null);
    }


    /**
     * Picks the login screen from the platform type; any value other than 0, 1 or 2 matches no
     * case, so nothing is shown and the current screen stays.
     */
    private void jumpToLoginView() {
        switch (AccountActions.currentPlatformType(manager.getActivity())) {
            case 0:
                manager.showNextWithoutStack(new LoginBaiduViewNewControllerFt(manager), null);
                break;
            case 1:
                manager.showNextWithoutStack(new LoginDKViewController(manager), null);
                break;
            case 2:
                manager.showNextWithoutStack(new Login91ViewController(manager), null);
                break;
        }
    }

    private void doBaiduLogin(final String phone) {
        smsViewController.loadStatusShow(
                ResourceUtils.getStringId(smsViewController.getContext(), "bdp_dialog_loading_account_created_login"));

        // The bduss is read from the SAPI session after the registration or dynamic-password step
        // has succeeded, and is sent together with the phone.
        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        AccountActions.startBdussLogin(smsViewController.getContext(), phone, bduss, new ICallback<Object>() {
            @Override
            public void onCallback(int code, String msg, Object data) {
                // The indicator is hidden before the code is examined, so it clears whatever the
                // outcome.
                smsViewController.loadStatusHide();
                if (code == 0) {
                    finishWithSuccess();
                } else if (code == 95) {
                    // 账号被封禁
                    AccountForbiddenProcessor.showAccountForbidden(smsViewController.getContext(), msg, new AccountCallback() {
                        @Override
                        public void onCallback() {

                        }
                    });
                } else {
                    ToastUtils.show(smsViewController.getContext(), msg);
                }
            }
        });
    }


    /**
     * Stores result code 0 on the manager with the localized bdp_passport_login text and no data.
     */
    private void finishWithSuccess() {
        Context activity = manager.getActivity();
        int resId = ResourceUtils.getStringId(activity, "bdp_passport_login");
        manager.setFinishActivityCallbackResult(0,
                activity.getString(resId), null);
    }

}
