/*
 * Drives a phone-number login screen: it inflates a layout, wires text and focus watchers that
 * toggle the clear icons, and routes every click through onClick. Asking for an SMS code goes
 * through the ActionListener to requestVerifyCode, which calls the SAPI account service. That
 * call's callbacks start or stop the button countdown kept by ResetVerifyCodeGettingHandler, and
 * show or hide a captcha row that loadCaptcha fills. The login button opens SapiWebActivityNew
 * with this object as its SapiLoginResultListener. A success there runs loginWithSession, which
 * trades the SAPI bduss session for a platform login and reports through the
 * ViewControllerManager. The views are built in the constructor or in getView, before any callback
 * touches them.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.SapiLoginResultListener;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;

/**
 * 手机号登录页面控制器
 */
public class LoginPhoneController implements View.OnClickListener, SapiLoginResultListener {
    /**
     * Taken from the view controller in initViews and used for resource lookups and toasts
     * throughout.
     */
    private Context context;
    private View rootView;
    private ViewController viewController;

    private EditText phoneEdit;
    private ImageView phoneClearView;
    private EditText verifycodeEdit;
    private ImageView verifycodeClearView;
    private Button getVerifycodeButton;
    private Button regButton;
    /**
     * Countdown that disables the get-code button while a code request is pending; its hooks
     * receive the view controller as their data argument.
     */
    private ResetVerifyCodeGettingHandler verifyCodeHandler;


    /**
     * Captcha row, hidden or shown by hideCaptcha and showCaptcha depending on how the SAPI
     * service answers a code request.
     */
    private LinearLayout captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaImage;
    private ImageView captchaClearView;
    private ImageView captchaLoadingView;
    private ImageView changeCaptchaView;

    /**
     * Internal listener used by onClick; only actionVerifycode does any work, forwarding to
     * requestVerifyCode.
     */
    private ActionListener actionListener;

    /**
     * Views are built first so the handler and the listener created below can refer to them.
     */
    public LoginPhoneController(final ViewController viewController, boolean isLogin) {
        this.viewController = viewController;
        initViews();
        verifyCodeHandler = new ResetVerifyCodeGettingHandler(viewController);
        actionListener = new ActionListener() {
            @Override
            public void actionVerifycode(String phoneNo, String captchaCode) {
                requestVerifyCode(phoneNo, captchaCode);
            }

            @Override
            public void actionValid(String semiSessionId,String verifyCode) {
            }

            @Override
            public void actionClose() {
            }
        };
    }

    /**
     * Inflates with a null parent, so layout params come from whatever later attaches rootView;
     * ids are resolved by resource name through ResourceUtils. Listeners are wired only after all
     * lookups have run.
     */
    private void initViews() {
        context = viewController.getContext();
        rootView = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "bdp_view_controller_account_phonelogin_new"), null);
        phoneEdit = (EditText) rootView
                .findViewById(ResourceUtils.getId(context, "edtPhone"));
        phoneClearView = (ImageView) rootView
                .findViewById(ResourceUtils.getId(context, "imgPhoneDel"));

        verifycodeEdit = (EditText) rootView
                .findViewById(ResourceUtils.getId(context, "edtVerifycode"));
        verifycodeClearView = (ImageView) rootView
                .findViewById(ResourceUtils.getId(context, "imgVerifycodeDel"));
        getVerifycodeButton = (Button) rootView
                .findViewById(ResourceUtils.getId(context, "btnGetVerifycode"));


        regButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btnReg"));

        captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "linCaptcha"));
        captchaEdit = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtCaptcha"));
        captchaClearView = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgCaptcha"));
        captchaLoadingView = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgCaptchaLoading"));
        changeCaptchaView = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgChangeCaptcha"));

        initListeners();
    }

    private void initListeners() {

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty; the tag is
                // recorded only on the change from INVISIBLE to VISIBLE, so typing further
                // characters does not record it again.
                if (phoneEdit.isFocused() && s.length() > 0) {
                    if (phoneClearView.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, TagCodes.getTag(77));
                    }
                    phoneClearView.setVisibility(ImageView.VISIBLE);
                } else {
                    phoneClearView.setVisibility(ImageView.INVISIBLE);
                }
                updateRegButtonState();
            }
        });
        // Focus changes do not fire afterTextChanged, so the same visibility rule is applied here
        // too.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneEdit.getText().length() > 0) {
                        phoneClearView.setVisibility(ImageView.VISIBLE);
                    } else {
                        phoneClearView.setVisibility(ImageView.INVISIBLE);
                    }
                } else {
                    phoneClearView.setVisibility(ImageView.INVISIBLE);
                }
            }
        });

        verifycodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This icon uses GONE rather than INVISIBLE, so its space collapses when hidden.
                if (verifycodeEdit.isFocused() && s.length() > 0) {
                    verifycodeClearView.setVisibility(ImageView.VISIBLE);
                } else {
                    verifycodeClearView.setVisibility(ImageView.GONE);
                }
                updateRegButtonState();
            }
        });
        verifycodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (verifycodeEdit.getText().length() > 0) {
                        verifycodeClearView.setVisibility(ImageView.VISIBLE);
                    } else {
                        verifycodeClearView.setVisibility(ImageView.GONE);
                    }
                } else {
                    verifycodeClearView.setVisibility(ImageView.GONE);
                }
            }
        });

        // All clear icons, buttons and captcha controls share onClick, which tells them apart by
        // view identity.
        phoneClearView.setOnClickListener(this);
        verifycodeClearView.setOnClickListener(this);
        getVerifycodeButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        verifycodeClearView.setOnClickListener(this);
        getVerifycodeButton.setOnClickListener(this);
        captchaClearView.setOnClickListener(this);
        changeCaptchaView.setOnClickListener(this);

        // Sets the button state once before the user has typed anything.
        updateRegButtonState();
    }

    /**
     * Enables the login button whatever the fields contain, so every watcher call leaves it
     * enabled.
     */
    private void updateRegButtonState() {
        regButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {

        if (v == phoneClearView) {
            phoneEdit.setText("");
        } else if (v == verifycodeClearView) {
            verifycodeEdit.setText("");
        } else if (v == getVerifycodeButton) {
            // Both texts are passed as typed, so the captcha argument is an empty string until one
            // has been entered.
            actionListener.actionVerifycode(phoneEdit.getEditableText().toString(),
                    captchaEdit.getEditableText().toString());

        } else if (v == regButton) {
            ActionTracker.getInstance(viewController.getActivity()).track("login_baiduphone_click");
            // The web login reports back through onCallback on this controller, because it is
            // passed as the result listener.
            SapiWebActivityNew.show(viewController.getActivity(), 6, this);

        } else if (v == verifycodeClearView) {
            verifycodeEdit.setText("");
        } else if (v == getVerifycodeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtils.show(context,
                        ResourceUtils.getStringId(context,"bdp_account_phonereg_valid_empty_captcha"));
                return;
            }
        } else if (v == captchaClearView) {
            captchaEdit.setText("");
        } else if (v == changeCaptchaView) {
            // Fetches a fresh captcha image on request.
            loadCaptcha();
        }
    }

    /**
     * The constructor already builds rootView, so this normally returns the same instance; views
     * are rebuilt only if it is null.
     */
    public View getView() {
        if (null == rootView) {
            initViews();
        }
        return rootView;
    }

    /**
     * 请求验证码
     * 
     * @param phoneNo
     */
    private void requestVerifyCode(String phoneNo, String captchaCode) {
        // An empty phone number stops here with a toast, before tracking and before any network
        // call.
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }
        ActionTracker.getInstance(viewController.getActivity()).track("login_baiduphone_send");
        // onStart begins the countdown as soon as the request starts, before the server answers; a
        // failure or a captcha demand stops it so the user can retry.
        SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {
            @Override
            public void onFailure(GetDynamicPwdResult result) {
                // Result code 6 also brings up the captcha row, in addition to the failure toast
                // below.
                if (null != result && result.getResultCode() == 6) {
                    showCaptcha();
                }

                if (null != result) {
                    LogUtils.info("BaiduPlatformSDK", "pass send valid verifycode failed. result: "
                            + result.getResultCode() + ", " + result.getResultMsg());
                    ToastUtils.show(context, result.getResultMsg());
                }
                stopVerifyCodeCountdown();
            }

            @Override
            public void onSuccess(GetDynamicPwdResult arg0) {
                ToastUtils.show(context, ResourceUtils.getStringId(context,"bdp_account_phonereg_sent_verifycode"));
                // On success the captcha row is hidden and cleared, so the next request starts
                // without one.
                hideCaptcha();
            }

            @Override
            public void onCaptchaRequired(GetDynamicPwdResult result) {
                showCaptcha();
                stopVerifyCodeCountdown();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
                startVerifyCodeCountdown();
            }
        }, phoneNo, captchaCode);
    }


    /**
     * 根据手机号验证码登录
     * @param phoneNo
     * @param verifycode
     */
    private void loginWithDynamicPwd(final String phoneNo, String verifycode) {

        // Each missing field gets its own toast and returns before the service is called.
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }
        // onStart and onFinish bracket the request with the loading indicator; success hands the
        // same phone number on to loginWithSession, which shows its own loading text.
        final DynamicPwdLoginCallback callback = new DynamicPwdLoginCallback() {
            @Override
            public void onSuccess(DynamicPwdLoginResult arg0) {
                loginWithSession(phoneNo);
            }

            @Override
            public void onStart() {
                viewController.loadStatusShow(null);
            }

            @Override
            public void onFinish() {
                viewController.loadStatusHide();
            }

            @Override
            public void onFailure(DynamicPwdLoginResult result) {

                LogUtils.info("BaiduPlatformSDK",
                        "pass sms login failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
                ToastUtils.show(context, result.getResultMsg());
            }
        };
        SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(callback, phoneNo, verifycode);
    }


    /**
     * 根据session登录百度账户
     * @param phone 登录手机号
     */
    private void loginWithSession(String phone) {

        // Reads the bduss session that SapiAccountManager holds after the SAPI login and hands it,
        // with the phone number, to startBdussLogin; the phone is an empty string when called from
        // onCallback.
        viewController.loadStatusShow(ResourceUtils.getStringId(context, "bdp_dialog_loading_account_created_login"));
        String bduss = SapiAccountManager.getInstance().getSession("bduss");
        AccountActions.startBdussLogin(context, phone, bduss, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                viewController.loadStatusHide();
                // Code 0 tracks success and finishes the login, 95 opens the account-forbidden
                // dialog with a no-op callback, and any other code toasts the description.
                if (resultCode == 0) {
                    ActionTracker.getInstance(viewController.getActivity()).track("login_baiduphone_success");
                    ActionTracker.getInstance(viewController.getActivity()).track("login_success");
                    finishLogin();
                } else if (resultCode == 95) {
                    // 封号
                    AccountForbiddenProcessor.showAccountForbidden(viewController.getContext(), resultDesc,
                            new AccountCallback() {
                                @Override
                                public void onCallback() {
                                }
                            });

                }else {
                    ToastUtils.show(context, resultDesc);
                }
            }
        });
    }

    /**
     * 开始获取验证码倒计时
     */
    public void startVerifyCodeCountdown() {
        // Called from onStart of each code request, so a repeat request stops a running countdown
        // before starting a new one.
        if (verifyCodeHandler.isRunning()) {
            verifyCodeHandler.stop();
        }
        verifyCodeHandler.start();
    }

    /**
     * 停止获取验证码倒计时
     */
    public void stopVerifyCodeCountdown() {
        // The guard skips stop() when the countdown has already ended, for example when a failure
        // arrives late.
        if (verifyCodeHandler.isRunning()) {
            verifyCodeHandler.stop();
        }
    }

    /**
     * Also clears the typed answer so it is not sent with the next request.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }

    /**
     * Moves focus to the captcha input and requests a fresh image at once.
     */
    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
        loadCaptcha();
    }

    private void loadCaptcha() {

        // A fetch happens only when the account service holds a non-empty captcha key; otherwise
        // nothing is requested and the current image stays.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onFailure(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                    // decodeByteArray returns null for bytes it cannot decode, which leaves the
                    // image view empty.
                    Bitmap captchaBitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0,
                            result.captchaImage.length);
                    captchaImage.setImageBitmap(captchaBitmap);
                }

                @Override
                public void onStart() {
                    // The old answer belonged to the previous image, so it is cleared when a new
                    // fetch starts.
                    captchaEdit.setText("");
                    showCaptchaLoading(true);
                }

                @Override
                public void onFinish() {
                    showCaptchaLoading(false);
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the image's space so the row does not jump; the loading view's background
     * must be an AnimationDrawable or the cast fails.
     */
    private void showCaptchaLoading(boolean isVisible) {
        if (isVisible) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) captchaLoadingView.getBackground();
            animationDrawable.start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingView.setVisibility(View.INVISIBLE);
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) captchaLoadingView.getBackground();
            animationDrawable.stop();
        }
    }

    /**
     * Given the view controller, which TimerHandler passes back as the data argument of each hook,
     * where it is cast back.
     */
    private class ResetVerifyCodeGettingHandler extends TimerHandler {
        public ResetVerifyCodeGettingHandler(ViewController viewController) {
            super(viewController);
        }

        @Override
        protected void onStart(Object data) {
            showCountdownStart((ViewController) data);
        }

        @Override
        protected void onProcess(Object data, int secs) {
            updateCountdown((ViewController) data, secs);
        }

        @Override
        protected void onStop(Object data) {
            showRegetText((ViewController) data);
        }


        /**
         * Disables the button and formats the countdown string with the full 60.
         */
        protected void showCountdownStart(ViewController viewController) {
            getVerifycodeButton.setText(viewController.getContext().getString(
                    ResourceUtils.getStringId(viewController.getContext(),"bdp_account_phonereg_verifycode_getting"),
                    60));
            getVerifycodeButton.setEnabled(false);
        }

        protected void updateCountdown(ViewController viewController, int secs) {
            // Shows 60 minus the elapsed seconds, so secs 15 shows 45; at 60 seconds, or once the
            // activity is finishing, the timer is stopped instead.
            if (secs < 60 && !viewController.getActivity().isFinishing()) {
                getVerifycodeButton.setText(viewController.getContext().getString(
                        ResourceUtils.getStringId(viewController.getContext(),"bdp_account_phonereg_verifycode_getting"),
                        60 - secs));
            } else {
                stop();
            }
        }

        /**
         * Re-enables the button with the re-get text so another code can be requested.
         */
        protected void showRegetText(ViewController viewController) {
            getVerifycodeButton.setText(ResourceUtils.getStringId(viewController.getContext(),"bdp_account_phonereg_verifycode_reget"));
            getVerifycodeButton.setEnabled(true);
        }
    }

    public interface ActionListener {
        /**
         * 获取验证码
         */
        void actionVerifycode(String phoneNo, String captchaCode);

        void actionValid(String semiSessionId, String verifyCode);

        /**
         * 关闭按钮
         */
        void actionClose();
    }

    /**
     * Hands result code 0 and the localized login string to the ViewControllerManager as the
     * activity's finish result.
     */
    private void finishLogin() {
        // callback authorize result
        Context context = this.viewController.getViewControllerManager().getActivity();
        this.viewController.getViewControllerManager().setFinishActivityCallbackResult(0,
                context.getString(ResourceUtils.getStringId(context,"bdp_passport_login")), null);
    }

    @Override
    public void onCallback(int code, String msg, Object data) {
        if (code == 0) {
            loginWithSession("");
        } else {
            LogUtils.debug("BaiduPlatformSDK", "pass login fail");
            if (msg == null) {
                msg = viewController.getActivity().getString(
                        ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_fail_login"));
            }

            ToastUtils.show(viewController.getContext(), msg);

        }
    }
}
