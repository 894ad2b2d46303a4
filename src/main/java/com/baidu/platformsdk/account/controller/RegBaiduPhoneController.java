/*
 * Runs the phone-number sign-up screen. It inflates the layout, wires its fields and buttons, and
 * turns taps into calls on the SAPI account service. Tapping the get-code button requests a
 * registration code. If the service reports that the number already exists, phoneExists becomes
 * true, and from then on the same buttons request a dynamic login password and log in with it
 * instead of registering. Registration, dynamic-password login and the web sign-up result from
 * regButton all end in loginWithSession, which hands the SAPI session to the platform login. A
 * nested timer handler runs a 60-step countdown on the get-code button, and a captcha row appears
 * when a login-code request asks for one.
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
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.DynamicPwdLoginCallback;
import com.baidu.sapi2.callback.GetDynamicPwdCallback;
import com.baidu.sapi2.callback.GetRegCodeCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.PhoneRegDTO;
import com.baidu.sapi2.result.DynamicPwdLoginResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.GetDynamicPwdResult;
import com.baidu.sapi2.result.GetRegCodeResult;
import com.baidu.sapi2.result.PhoneRegResult;

/**
 * 利用百度帐号手机号注册
 */
public class RegBaiduPhoneController implements View.OnClickListener, SapiLoginResultListener {

    /**
     * Length of the get-code countdown. updateCountdown subtracts elapsedSeconds from it, so it is
     * counted in seconds.
     */
    private static final int TOTAL_COUNT_DOWN = 60;

    /**
     * Starts false and becomes true only in onPhoneNumberExist. Once true, the get-code and submit
     * branches of onClick switch from registration calls to dynamic-password login calls.
     */
    private boolean phoneExists = false;

    /**
     * Root of the inflated layout; every widget field below is looked up inside it by initViews.
     */
    private View contentView;
    private ViewController viewController;

    private boolean isLoginMode;

    // 手机号
    private EditText phoneInput;
    private ImageView phoneClearButton;
    private String phone;
    /**
     * Taken from viewController in initViews and used for resources, tags and toasts throughout.
     */
    private Context context;

    // 验证码
    private EditText verifyCodeInput;
    private ImageView verifyCodeClearButton;

    // 获取验证码
    private Button getVerifyCodeButton;
    /**
     * Drives the countdown on getVerifyCodeButton. It is built after initViews because its hooks
     * write to that button.
     */
    private ResetVerifyCodeGettingHandler verifyCodeHandler;

    // 已有帐号注册
    private Button regButton;
    private ImageView closeImage;

    // 图形验证码
    private LinearLayout captchaLayout;
    /**
     * The captcha widgets are shown by showCaptcha when a login-code request needs a captcha, and
     * hidden again by hideCaptcha once a code is sent.
     */
    private EditText captchaInput;
    private ImageView captchaClearButton;
    private ImageView captchaImage;
    private ImageView captchaLoadingImage;
    private ImageView changeCaptchaButton;

    // submit button
    private Button submitButton;

    /**
     * Builds the views at once, so getView normally returns the already inflated layout.
     */
    public RegBaiduPhoneController(ViewController viewController, boolean isLoginMode) {
        this.viewController = viewController;
        this.isLoginMode = isLoginMode;

        initViews();

        verifyCodeHandler = new ResetVerifyCodeGettingHandler(this);
    }

    private void initViews() {
        context = viewController.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the caller that gets it from getView decides where it is
        // attached.
        contentView = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_view_controller_account_phonereg_bd_new"), null);

        closeImage = (ImageView)contentView.findViewById(ResourceUtils.getId(context, "imgClose"));

        phoneInput = (EditText) contentView.findViewById(ResourceUtils.getId(context, "edtPhone"));
        phoneClearButton = (ImageView) contentView.findViewById(ResourceUtils.getId(context, "imgPhoneDel"));
        verifyCodeInput = (EditText) contentView.findViewById(ResourceUtils.getId(context, "edtVerifycode"));
        verifyCodeClearButton = (ImageView) contentView.findViewById(ResourceUtils.getId(context, "imgVerifycodeDel"));
        getVerifyCodeButton = (Button) contentView.findViewById(ResourceUtils.getId(context, "btnGetVerifycode"));
        regButton = (Button) contentView.findViewById(ResourceUtils.getId(context, "btnReg"));

        captchaLayout = (LinearLayout)contentView.findViewById(ResourceUtils.getId(context, "linCaptcha"));
        captchaInput = (EditText)contentView.findViewById(ResourceUtils.getId(context, "edtCaptcha"));
        captchaClearButton = (ImageView)contentView.findViewById(ResourceUtils.getId(context, "imgCaptchaDel"));
        captchaImage = (ImageView)contentView.findViewById(ResourceUtils.getId(context, "imgCaptcha"));
        captchaLoadingImage = (ImageView)contentView.findViewById(ResourceUtils.getId(context, "imgCaptchaLoading"));
        changeCaptchaButton = (ImageView)contentView.findViewById(ResourceUtils.getId(context, "imgChangeCaptcha"));
        submitButton = (Button)contentView.findViewById(ResourceUtils.getId(context, "btnSubmit"));

        // Listeners are bound here rather than in the constructor, so the lazy re-inflation in
        // getView also rewires the new widgets.
        bindListeners();
    }

    /**
     * Each input gets a text watcher and a focus listener that show its clear icon only while the
     * field has focus and holds text. Each text change also re-checks the register button. All
     * clickable views share this class's onClick.
     */
    private void bindListeners() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneInput.isFocused() && (s.length() > 0)) {
                    // The tag fires only when the icon goes from INVISIBLE to VISIBLE, so typing
                    // several characters records it once until the field is emptied or loses
                    // focus.
                    if (phoneClearButton.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, TagCodes.getTag(77));
                    }
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    // The phone clear icon uses INVISIBLE and keeps its space, while the code and
                    // captcha icons below use GONE and collapse.
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }

                updateRegButtonState();
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && (phoneInput.getText().length() > 0)) {
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeInput.isFocused() && (s.length() > 0)) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    // GONE rather than INVISIBLE, so the icon's space is removed from the row when
                    // the field is empty or unfocused.
                    verifyCodeClearButton.setVisibility(View.GONE);
                }

                updateRegButtonState();
            }
        });
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && (verifyCodeInput.getText().length() > 0)) {
                    verifyCodeClearButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearButton.setVisibility(View.GONE);
                }
            }
        });

        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the other fields: the icon shows only when the captcha field is
                // focused and not empty.
                if (captchaInput.isFocused() && (s.length() > 0)) {
                    captchaClearButton.setVisibility(View.VISIBLE);
                } else {
                    captchaClearButton.setVisibility(View.GONE);
                }
                updateRegButtonState();
            }
        });
        captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && (captchaInput.getText().length() > 0)) {
                    captchaClearButton.setVisibility(View.VISIBLE);
                } else {
                    captchaClearButton.setVisibility(View.GONE);
                }
            }
        });

        // Every button shares onClick, which tells them apart by comparing object identity with
        // these fields.
        phoneClearButton.setOnClickListener(this);
        verifyCodeClearButton.setOnClickListener(this);
        getVerifyCodeButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        captchaClearButton.setOnClickListener(this);
        changeCaptchaButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Enables regButton only when both the phone field and the code field are non-empty; in any
     * other case it leaves the button's state as it is.
     */
    private void updateRegButtonState() {
        String phone = phoneInput.getEditableText().toString();
        String verifyCode = verifyCodeInput.getEditableText().toString();

        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode)) {
            regButton.setEnabled(true);
        }
    }

    /**
     * Called after a login code is sent. Clearing the text means an old captcha answer is not sent
     * with the next request.
     */
    public void hideCaptcha() {
        captchaLayout.setVisibility(View.GONE);
        captchaInput.setText(""); // 点击获取验证码之后要清空captcha
    }

    /**
     * 显示captcha
     */
    public void showCaptcha() {
        // Focus moves to the captcha field, so the user can type the answer straight away.
        captchaLayout.setVisibility(View.VISIBLE);
        captchaInput.requestFocus();
        refreshCaptcha(); // 显示图片验证码时刷新用户看到的图片
    }

    /**
     * Rebuilds the whole view, and re-binds its listeners, only if contentView is null; otherwise
     * it returns the view built by the constructor.
     */
    public View getView() {
        if (contentView == null) {
            initViews();
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Sends each click to the matching action; a view that matches no field is ignored.
        if (v == phoneClearButton) {
            phoneInput.setText("");
        } else if (v == verifyCodeClearButton) {
            verifyCodeInput.setText("");
        } else if (v == getVerifyCodeButton) {
            TagRecorder.onTag(context, TagCodes.getTag(60)); // get verifycode button click
            // An existing number asks for a login code and sends the current captcha text; a new
            // number asks for a registration code, which takes no captcha.
            if (phoneExists)
                sendLoginCode(phoneInput.getEditableText().toString(), captchaInput.getEditableText().toString());
            else
                sendRegCode(phoneInput.getEditableText().toString());
        } else if (v == regButton) {
            ActionTracker.getInstance(viewController.getActivity()).track("register_baiduphone_click");
            // Opens the web sign-up page with mode 5 and this controller as listener; its result
            // comes back through onCallback below.
            SapiWebActivityNew.show(viewController.getActivity(), 5, this);
        } else if (v == closeImage) {
            TagRecorder.onTag(context, TagCodes.getTag(102)); // close button click
            viewController.finishActivityFromController();
        } else if (v == captchaClearButton) {
            captchaInput.setText("");
        } else if (v == changeCaptchaButton) {
            refreshCaptcha();
        } else if (v == submitButton) {
            // Submit logs in with the SMS code when the number is known to exist, and otherwise
            // registers the number with the same code.
            if (phoneExists)
                loginWithDynamicPwd(phoneInput.getEditableText().toString(), verifyCodeInput.getEditableText().toString());
            else
                registerByPhone(phoneInput.getEditableText().toString(), verifyCodeInput.getEditableText().toString());
        }
    }

    /**
     * 发送手机校验码
     *
     * @param phone
     */
    private void sendRegCode(final String phone) {
        // An empty phone number only shows a toast, so no request is made and no countdown starts.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(viewController.getActivity(), ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        ActionTracker.getInstance(viewController.getActivity()).track("register_baiduphone_send");

        // The countdown starts in onStart, before any reply, so the button is locked while the
        // request is in flight. Failure unlocks it through stopCountdown.
        SapiAccountManager.getInstance().getAccountService().getRegCode(new GetRegCodeCallback() {
            @Override
            public void onSuccess(GetRegCodeResult result) {
                ToastUtils.show(viewController.getActivity(), ResourceUtils.getStringId(viewController.getActivity(), "bdp_account_phonereg_sent_verifycode"));
            }

            @Override
            public void onStart() {
                // startCountdown stops any running countdown first, so a new request restarts at
                // the full 60.
                startCountdown();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(GetRegCodeResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass send verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
                ToastUtils.show(viewController.getActivity(), result.getResultMsg());

                // 发送验证码失败，重置获取验证码button
                stopCountdown();
            }

            @Override
            public void onPhoneNumberExist(GetRegCodeResult getRegCodeResult) {
                ToastUtils.show(viewController.getActivity(),
                        ResourceUtils.getStringId(viewController.getActivity(), "bdp_account_phonereg_phone_exist_toast"));
                phoneExists = true;

                // 发送登录验证码，处理登录逻辑
                sendLoginCode(phone, null);
            }
        }, phone);
    }

    /**
     * Requests an SMS dynamic password for an existing account. captcha is null on the automatic
     * first call from sendRegCode, and the captcha field's text when the user taps the button
     * later.
     */
    private void sendLoginCode(final String phone, String captcha) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(viewController.getActivity(), ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }
        ActionTracker.getInstance(viewController.getActivity()).track("login_baiduphone_send");

        // Both captcha paths, result code 6 in onFailure and onCaptchaRequired, show the captcha
        // row and stop the countdown. That way the user can answer it and tap get-code again.
        SapiAccountManager.getInstance().getAccountService().getDynamicPwd(new GetDynamicPwdCallback() {
            @Override
            public void onStart() {
                startCountdown();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(GetDynamicPwdResult getDynamicPwdResult) {
                ToastUtils.show(viewController.getActivity(), ResourceUtils.getStringId(viewController.getActivity(), "bdp_account_phonereg_sent_verifycode"));
                // On success the captcha row is hidden and its answer cleared; the countdown
                // started in onStart keeps running.
                hideCaptcha();
            }

            @Override
            public void onFailure(GetDynamicPwdResult result) {
                // result is null-checked here before use, and only result code 6 also brings up
                // the captcha row.
                if ((result != null) && (result.getResultCode() == 6)) {
                    showCaptcha();
                }

                if (result != null) {
                    LogUtils.debug("BaiduPlatformSDK", "pass send valid verifycode failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
                    ToastUtils.show(context, result.getResultMsg());
                }

                // 发送验证码失败，重置获取验证码button
                stopCountdown();
            }

            @Override
            public void onCaptchaRequired(GetDynamicPwdResult getDynamicPwdResult) {
                // Stopping the countdown re-enables the button for a retry that sends the captcha
                // answer.
                showCaptcha();
                stopCountdown();
            }
        }, phone, captcha);
    }

    /**
     * Checks the phone first, then the code, and shows one toast for the first empty value. The
     * loading indicator is shown and hidden by the service's onStart and onFinish callbacks.
     */
    private void loginWithDynamicPwd(final String phone, String verifyCode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(viewController.getActivity(), ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.show(viewController.getActivity(), ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_verifycode"));
            return;
        }
        DynamicPwdLoginCallback callback = new DynamicPwdLoginCallback() {
            @Override
            public void onStart() {
                viewController.loadStatusShow(null);
            }

            @Override
            public void onFinish() {
                viewController.loadStatusHide();
            }

            @Override
            public void onSuccess(DynamicPwdLoginResult result) {
                ActionTracker.getInstance(viewController.getActivity()).track("login_baiduphone_success");
                ActionTracker.getInstance(viewController.getActivity()).track("login_success");
                // A successful SMS login leaves a SAPI session, which loginWithSession reads to
                // finish the platform login.
                loginWithSession(phone);
            }

            @Override
            public void onFailure(DynamicPwdLoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass sms login failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
                ToastUtils.show(context, result.getResultMsg());
            }
        };
        SapiAccountManager.getInstance().getAccountService().dynamicPwdLogin(callback, phone, verifyCode);
    }

    /**
     * 使用手机号验证码注册无密码帐号
     *
     * @param phone
     * @param regCode
     */
    private void registerByPhone(final String phone, String regCode) {
        // Registers a password-less account from the phone number and SMS code. The checks and the
        // loading flow match loginWithDynamicPwd, but the loading text is the account-creation
        // message.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(viewController.getActivity(), ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(regCode)) {
            ToastUtils.show(viewController.getActivity(), ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_verifycode"));
            return;
        }

        PhoneRegDTO dto = new PhoneRegDTO();
        // noPwd marks the registration as password-less, so the phone plus regCode are the only
        // credentials sent.
        dto.noPwd = true;
        dto.phoneNumber = phone;
        dto.regCode = regCode;
        SapiCallback callback = new SapiCallback<PhoneRegResult>() {
            @Override
            public void onStart() {
                viewController.loadStatusShow(ResourceUtils.getStringId(context, "bdp_dialog_loading_account_create"));
            }

            @Override
            public void onFinish() {
                viewController.loadStatusHide();
            }

            @Override
            public void onSuccess(PhoneRegResult result) {
                LogUtils.info("BaiduPlatformSDK", "pass login success");

                ActionTracker.getInstance(viewController.getActivity()).track("register_baiduphone_success");
                ActionTracker.getInstance(viewController.getActivity()).track("register_success");
                // As with SMS login, the session set up by the service is what loginWithSession
                // uses next.
                loginWithSession(phone);
            }

            @Override
            public void onFailure(PhoneRegResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass phone reg failed. result: " + result.getResultCode() + ", " + result.getResultMsg());
                ToastUtils.show(context, result.getResultMsg());
            }
        };

        SapiAccountManager.getInstance().getAccountService().phoneReg(callback, dto);
    }

    /**
     * 拿session信息直接调登入接口
     */
    private void loginWithSession(String phone) {
        // Shows its own loading text, then reads the current SAPI session and passes its username
        // and bduss to the platform's bduss login. The phone argument is not read here.
        viewController.loadStatusShow(ResourceUtils.getStringId(context, "bdp_dialog_loading_account_created_login"));

        // Reads the session the service holds after registration or login; callers reach this only
        // from success callbacks.
        SapiAccount account = SapiAccountManager.getInstance().getSession();

        String bduss = account.bduss;
        String userName = account.username ;

        // The callback hides the loading indicator first, so it is cleared whatever the result
        // code.
        AccountActions.startBdussLogin(context, userName, bduss, new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Object data) {
                viewController.loadStatusHide();
                // Code 0 records the login result; code 95 opens the account-forbidden dialog with
                // the server message; any other code only shows resultMsg as a toast.
                if (resultCode == 0) {
                    finishWithLoginResult();
                }
                else if (resultCode == 95) {
                    AccountForbiddenProcessor.showAccountForbidden(viewController.getActivity(),
                            resultMsg, new AccountCallback() {
                                @Override
                                public void onCallback() {

                                }
                            });
                }
                else {
                    ToastUtils.show(context, resultMsg);
                }
            }
        });
    }

    /**
     * 带登录结果信息,通知插件入口模块已经登录成功
     */
    private void finishWithLoginResult() {
        // Stores result code 0 and the localized login message as the result the view controller
        // manager reports when the activity finishes.
        viewController.getViewControllerManager().setFinishActivityCallbackResult(
                0, context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
    }

    private void refreshCaptcha() {
        // No request is made when the service has no captcha key, so the image shown stays as it
        // was.
        String captchaKey = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();
        if (!TextUtils.isEmpty(captchaKey)) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(
                    new SapiCallback<GetCaptchaResult>() {

                        @Override
                        public void onFinish() {
                            showCaptchaLoading(false);
                        }

                        @Override
                        public void onSuccess(GetCaptchaResult result) {
                            LogUtils.info("BaiduPlatformSDK", "pass getCaptcha success");
                            // The image arrives as encoded bytes and is decoded in full, from
                            // offset 0 to its length, into a bitmap.
                            Bitmap bmp = BitmapFactory
                                    .decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                            captchaImage.setImageBitmap(bmp);
                        }

                        @Override
                        public void onStart() {
                            // The old answer is cleared as soon as a new image is requested, so it
                            // cannot be sent against the new captcha.
                            captchaInput.setText("");
                            showCaptchaLoading(true);
                        }

                        @Override
                        public void onFailure(GetCaptchaResult result) {
                            LogUtils.info("BaiduPlatformSDK", "pass getCaptcha fail");
                        }
                    });
        }
    }

    /**
     * Swaps the captcha image for the spinner while a captcha is loading, and back again when it
     * is done. INVISIBLE keeps the row's size steady during the swap.
     */
    private void showCaptchaLoading(boolean show) {
        if (show) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingImage.setVisibility(View.VISIBLE);
            // The cast needs the loading view's background to be an AnimationDrawable; with any
            // other drawable it throws ClassCastException.
            AnimationDrawable frameAnimation = (AnimationDrawable)captchaLoadingImage.getBackground();
            frameAnimation.start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingImage.setVisibility(View.INVISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable)captchaLoadingImage.getBackground();
            frameAnimation.stop();
        }
    }

    /**
     * 开始校验码倒计时
     */
    public void startCountdown() {
        // The running check lets a second request restart the countdown instead of running two
        // countdowns at once.
        if (verifyCodeHandler.isRunning()) {
            verifyCodeHandler.stop();
        }

        verifyCodeHandler.start();
    }

    /**
     * 停止校验码倒计时
     */
    public void stopCountdown() {
        // Does nothing when no countdown is running, so failure callbacks can call it freely.
        if (verifyCodeHandler.isRunning()) {
            verifyCodeHandler.stop();
        }
    }


    /**
     * 请求校验码handler
     */

    private static class ResetVerifyCodeGettingHandler extends TimerHandler {
        /**
         * Maps the generic TimerHandler hooks onto this controller's get-code button. Each hook
         * casts the object it gets back to the controller passed to the constructor.
         */
        public ResetVerifyCodeGettingHandler(RegBaiduPhoneController controller) {
            super(controller);
        }

        protected void onCountdownStart(RegBaiduPhoneController controller) {
            // The button text is formatted with the full count, so it shows 60 as soon as the
            // countdown starts, and the button stays disabled until the countdown ends.
            controller.getVerifyCodeButton.setText(controller.context.getString(ResourceUtils.getStringId(controller.context, "bdp_account_phonereg_verifycode_getting"), RegBaiduPhoneController.TOTAL_COUNT_DOWN));
            controller.getVerifyCodeButton.setEnabled(false);
        }

        protected void updateCountdown(RegBaiduPhoneController controller, int elapsedSeconds) {
            // The countdown also stops early when the activity is finishing, so no label updates
            // run against a screen that is closing.
            if ((elapsedSeconds < RegBaiduPhoneController.TOTAL_COUNT_DOWN)
                    && !controller.viewController.getActivity().isFinishing()) {
                // For example, after 15 elapsed seconds the label shows 60 - 15 = 45; once
                // elapsedSeconds reaches 60, the else branch stops the timer.
                int remainingTime = RegBaiduPhoneController.TOTAL_COUNT_DOWN - elapsedSeconds;
                controller.getVerifyCodeButton.setText(controller.context.getString(ResourceUtils.getStringId(controller.context, "bdp_account_phonereg_verifycode_getting"), remainingTime));
            } else {
                // Stopping the timer sends control to the onStop hook, where onCountdownEnd
                // restores the button.
                this.stop();
            }
        }

        protected void onCountdownEnd(RegBaiduPhoneController controller) {
            // Sets the retry label by resource id and re-enables the button, whether the countdown
            // ran out or was stopped early.
            controller.getVerifyCodeButton.setText(ResourceUtils.getStringId(controller.context, "bdp_account_phonereg_verifycode_reget"));
            controller.getVerifyCodeButton.setEnabled(true);
        }

        /**
         * These three overrides are the entry points TimerHandler calls. Each one only casts and
         * forwards to the named countdown method above.
         */
        @Override
        protected void onStart(Object controller) {
            onCountdownStart((RegBaiduPhoneController)controller);
        }

        @Override
        protected void onProcess(Object controller, int elapsedSeconds) {
            updateCountdown((RegBaiduPhoneController)controller, elapsedSeconds);
        }

        @Override
        protected void onStop(Object controller) {
            onCountdownEnd((RegBaiduPhoneController)controller);
        }

    }

    @Override
    public void onCallback(int resultCode, String resultMsg, Object data) {
        // Result of the web sign-up opened by regButton. Success is tracked as a registration and
        // finishes through the same session login as the other paths; failure shows resultMsg, or
        // a generic login-failure string when resultMsg is null.
        if (resultCode == 0) {
            ActionTracker.getInstance(viewController.getActivity()).track("register_baiduphone_success");
            ActionTracker.getInstance(viewController.getActivity()).track("register_success");
            // An empty phone is passed because loginWithSession reads only the SAPI session.
            loginWithSession("");
        } else {
            LogUtils.info("BaiduPlatformSDK", "pass login fail");

            String msg = resultMsg;
            if (msg == null) {
                msg = viewController.getActivity().getString(
                        ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_fail_login"));
            }
            ToastUtils.show(viewController.getContext(), msg);
        }
    }
}
