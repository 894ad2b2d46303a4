/*
 * Builds and runs an SMS phone-login screen: it inflates a layout, wires text watchers and one
 * shared click handler, and passes "get code" and "login" taps to AccountActions. A "get code" tap
 * goes through actionListener to requestVerifyCode. On success that starts a 60-second countdown,
 * run by the inner TimerHandler subclass, which relabels and disables the code button. A login tap
 * checks the phone and code fields, shows a loading status on the ViewController and, on result 0,
 * records analytics and sets the finish result. The captcha row can be shown or hidden, and
 * loadCaptcha fetches its image through SapiAccountManager. initViews must run before any other
 * member, because it fills every view field.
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
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;

import java.util.Hashtable;

/**
 * 短信登陆主页
 */
public class LoginDKPhoneNewController implements View.OnClickListener {

    /**
     * Set from viewController in initViews and used for resource lookups and toasts throughout.
     */
    private Context context;

    /**
     * Host controller that supplies the context and activity, shows and hides the loading status,
     * receives the finish result and also serves as the countdown handler's target.
     */
    private ViewController viewController;

    /**
     * Inflated with a null parent; getView inflates it again only if it is still null.
     */
    private View rootView;

    private EditText phoneEditText;
    private ImageView phoneDeleteButton;
    private EditText verifyCodeEditText;
    private ImageView verifyCodeDeleteButton;
    private Button verifyCodeButton;
    private Button registerButton;
    private LinearLayout captchaLayout;
    private EditText captchaEditText;
    private ImageView captchaDeleteButton;
    private ImageView captchaImage;
    private ImageView captchaLoadingImage;
    private ImageView changeCaptchaButton;
    private TextView dukuLoginText;
    private TextView otherLoginText;

    /**
     * The local implementation acts only on actionVerifycode; the other two callbacks are empty.
     */
    private ActionListener actionListener;

    private boolean showOtherLogin;

    /**
     * Inflates and wires the views at once, so getView normally returns the existing rootView.
     */
    public LoginDKPhoneNewController(ViewController viewController, boolean showOtherLogin) {
        this.viewController = viewController;
        this.showOtherLogin = showOtherLogin;

        initViews();
    }

    protected void initViews() {
        // The context must be fetched before inflating, because every resource lookup below needs
        // it.
        context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bdp_view_controller_account_phonelogin_dk_new"), null);
        // View ids are resolved by name through ResourceUtils, so these strings must match the
        // layout's ids.
        phoneEditText = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtPhone"));
        phoneDeleteButton = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgPhoneDel"));
        verifyCodeEditText = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtVerifycode"));
        verifyCodeDeleteButton = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgVerifycodeDel"));
        verifyCodeButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btnGetVerifycode"));
        registerButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btnReg"));
        dukuLoginText = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_duku_login"));
        captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "linCaptcha"));
        captchaEditText = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtCaptcha"));
        captchaDeleteButton = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgCaptchaDel"));
        captchaImage =(ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgCaptcha"));
        captchaLoadingImage  = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgCaptchaLoading"));
        changeCaptchaButton = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgChangeCaptcha"));
        otherLoginText = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_other_login"));


        // Must come after the lookups above, since it calls methods on each of those views.
        bindListeners();

        // Created after the views because its callbacks write to verifyCodeButton, and before any
        // countdown can start.
        verifyCodeGettingHandler = new ResetVerifyCodeGettingHandler(viewController);

        // Routes "get code" taps to requestVerifyCode; close and valid do nothing in this
        // controller.
        actionListener = new ActionListener() {
            @Override
            public void actionVerifycode(String phoneNo, String captcha) {
                requestVerifyCode(phoneNo, captcha);
            }

            @Override
            public void actionValid(String phoneNo, String captcha) {
            }

            @Override
            public void actionClose() {
            }

        };

    }

    private void bindListeners() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon shows only while the field is focused and non-empty, so text set
                // while the field is unfocused leaves it hidden.
                if (phoneEditText.isFocused() && s.length() > 0) {
                    if (phoneDeleteButton.getVisibility() == View.INVISIBLE) { // 说明以前没有输入过
                        // Fires only on the hidden-to-visible change: typing the first digit tags
                        // once, later digits do not, and clearing then retyping tags again.
                        TagRecorder.onTag(context, TagCodes.getTag(77));
                    }
                    phoneDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteButton.setVisibility(View.INVISIBLE);
                }
                // Called after every edit, but refreshRegisterButton always enables the button;
                // the field checks happen in loginWithPhone.
                refreshRegisterButton();
            }
        });
        // The text watcher runs only on edits, so this keeps the icon right when focus moves in or
        // out without a text change.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && phoneEditText.getText().length() > 0) {
                    phoneDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    phoneDeleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        verifyCodeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeEditText.isFocused() && s.length() > 0) {
                    verifyCodeDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    // Uses GONE rather than the phone field's INVISIBLE, so the hidden icon gives
                    // up its layout space.
                    verifyCodeDeleteButton.setVisibility(View.GONE);
                }
                refreshRegisterButton();
            }
        });
        verifyCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEditText.getText().length() > 0) {
                    verifyCodeDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeDeleteButton.setVisibility(View.GONE);
                }
            }
        });

        // All clickable views share this object as their listener, and onClick tells them apart by
        // reference.
        phoneDeleteButton.setOnClickListener(this);
        verifyCodeDeleteButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        otherLoginText.setOnClickListener(this);
        verifyCodeDeleteButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        captchaDeleteButton.setOnClickListener(this);
        changeCaptchaButton.setOnClickListener(this);
        dukuLoginText.setOnClickListener(this);

        // Sets the button state once at setup, before any text change has fired.
        refreshRegisterButton();
    }

    private void refreshRegisterButton() {
        // Always enabled whatever the fields hold, so empty input reaches loginWithPhone and is
        // rejected there with a toast.
        registerButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Compares view references in order; the first matching branch handles the tap.
        if (v == phoneDeleteButton) {
            phoneEditText.setText("");
        } else if (v == verifyCodeDeleteButton) {
            verifyCodeEditText.setText("");
        } else if (v == verifyCodeButton) {
            // Each tracked tap logs the same action name to both BiRecorder and ActionTracker.
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            parameters.put("actionname", "login_duokuphone_send");
            BiRecorder.recordEvent("sdkvdetail", parameters);
            // ActionTracker is called only when the host has an activity.
            if (viewController!=null && viewController.getActivity()!= null) {
                ActionTracker.getInstance(viewController.getActivity()).track("login_duokuphone_send");
            }
            // Goes through actionListener rather than calling requestVerifyCode directly, and
            // passes the captcha text along with the phone number.
            actionListener.actionVerifycode(phoneEditText.getEditableText().toString(), captchaEditText.getEditableText().toString());
        } else if (v == registerButton) {
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            parameters.put("actionname", "login_duokuphone_click");
            BiRecorder.recordEvent("sdkvdetail", parameters);
            ActionTracker.getInstance(viewController.getActivity()).track("login_duokuphone_click");
            // Reads the current field text at tap time; loginWithPhone does the emptiness checks.
            loginWithPhone(phoneEditText.getEditableText().toString(), verifyCodeEditText.getEditableText().toString());
        } else if (v == verifyCodeDeleteButton) {
            verifyCodeEditText.setText("");
        } else if (v == verifyCodeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEditText.getEditableText())) {
                ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_account_phonereg_valid_empty_captcha"));
            }
        } else if (v == captchaDeleteButton) {
            captchaEditText.setText("");
        } else if (v == changeCaptchaButton) {
            // Fetches a fresh captcha image and clears the typed captcha while it loads.
            loadCaptcha();
        } else if (v == dukuLoginText) {
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            parameters.put("actionname", "switch_bridetra_click");
            BiRecorder.recordEvent("sdkvdetail", parameters);
            ActionTracker.getInstance(viewController.getActivity()).track("switch_bridetra_click");
            // The switch happens only when the host is a LoginBaiduViewNewControllerFt; any other
            // host records the event and stays on this screen.
            if (viewController instanceof LoginBaiduViewNewControllerFt) {
                LoginBaiduViewNewControllerFt loginBaiduViewNewControllerFt = (LoginBaiduViewNewControllerFt)viewController;
                loginBaiduViewNewControllerFt.selectBrideTraLogin();
            }
        } else if (v == otherLoginText) {
            Hashtable<String, String> parameters = new Hashtable<String, String>();
            parameters.put("actionname", "switch_variety_click");
            BiRecorder.recordEvent("sdkvdetail", parameters);
            ActionTracker.getInstance(viewController.getActivity()).track("switch_variety_click");
            // Same cast guard as the other switch branch, with an explicit null check before
            // instanceof.
            if (viewController != null && viewController instanceof LoginBaiduViewNewControllerFt) {
                LoginBaiduViewNewControllerFt loginBaiduViewNewControllerFt = (LoginBaiduViewNewControllerFt)viewController;
                loginBaiduViewNewControllerFt.selectToThirdpartyLogin();
            }
        }
    }

    /**
     * Rejects only an empty phone number, with a toast; there is no format check. A loading status
     * covers the request until the callback hides it.
     */
    private void requestVerifyCode(String phoneNo, String captcha) {
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }
        ActionTracker.getInstance(viewController.getActivity()).track("login_duokuphone_send");

        viewController.loadStatusShow(ResourceUtils.getStringId(context,
                "bdp_amazing_loading"));
        // The callback hides the loading status first, so every result code dismisses it.
        AccountActions.sendBridetraSmsCode(viewController.getActivity(),
                phoneNo, "2", new ICallback<Void>() {

                    @Override
                    public void onCallback(int resultCode, String msg, Void data) {
                        viewController.loadStatusHide();
                        if (resultCode == 0) {// 请求校验码成功
                            startVerifyCodeCountdown();
                        } else if (resultCode == 113) {
                            startVerifyCodeCountdown();
                            ToastUtils.show(viewController.getContext(), msg);
                        } else if (resultCode != 0) {
                            // Any other non-zero result shows the message without a countdown, so
                            // the code button stays tappable.
                            ToastUtils.show(viewController.getContext(), msg);
                        }
                    }
                });
    }

    /**
     * 站内登陆
     */
    private void loginWithPhone(String phoneNo, String verifyCode) {
        // The phone is checked before the code, so when both are empty only the phone toast
        // appears.
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }

        viewController.loadStatusShow(ResourceUtils.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
        // The request uses viewController's context, not the field captured in initViews; both
        // come from the same getContext call.
        AccountActions.startQuickLogin(viewController.getContext(), phoneNo, verifyCode,
                new ICallback<Object>() {

                    @Override
                    public void onCallback(int resultCode, String msg, Object data) {
                        viewController.loadStatusHide();
                        // Success records two events, "login_duokuphone_success" and
                        // "login_success", in each recorder, then sets finish result 0 with the
                        // login string.
                        if (resultCode == 0) {
                            Hashtable<String, String> parameters = new Hashtable<String, String>();
                            parameters.put("actionname", "login_duokuphone_success");
                            BiRecorder.recordEvent("sdkvdetail", parameters);
                            Hashtable<String, String> parametersLogin = new Hashtable<String, String>();
                            parametersLogin.put("actionname", "login_success");
                            BiRecorder.recordEvent("sdkvdetail", parametersLogin);
                            ActionTracker.getInstance(viewController.getActivity()).track("login_duokuphone_success");
                            ActionTracker.getInstance(viewController.getActivity()).track("login_success");
                            viewController.setFinishActivityCallbackResult(0, viewController.getContext().getString(ResourceUtils.getStringId(viewController.getContext(), "bdp_passport_login")), null);
                        } else if (resultCode == 95) {
                            // 账号被封禁
                            AccountForbiddenProcessor.showAccountForbidden(viewController.getActivity(), msg, new AccountCallback() {
                                // The forbidden dialog's callback takes no further action here.
                                @Override
                                public void onCallback() {
                                }
                            });
                        } else {
                            // Failures other than 95 show only the returned message and leave the
                            // form as it is.
                            ToastUtils.show(viewController.getContext(), msg);
                        }
                    }
                });
    }

    /**
     * Maps TimerHandler's start, process and stop hooks onto code-button states; the casts assume
     * the target is the ViewController passed to the constructor.
     */
    private class ResetVerifyCodeGettingHandler extends TimerHandler {

        public ResetVerifyCodeGettingHandler(ViewController target) {
            super(target);
        }

        protected void showCountdownStart(ViewController target) {
            // Formats 60 into the "getting" string as the first count and disables the button so
            // no second request can be sent meanwhile.
            verifyCodeButton.setText(target.getContext().getString(ResourceUtils.getStringId(target.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            verifyCodeButton.setEnabled(false);
        }

        protected void updateCountdown(ViewController target, int elapsedSeconds) {
            // Shows the remaining seconds, e.g. elapsedSeconds 15 shows 45. At 60 or more, or once
            // the activity is finishing, it calls stop() instead.
            if (elapsedSeconds < 60 && !target.getActivity().isFinishing()) {
                verifyCodeButton.setText(target.getContext().getString(
                        ResourceUtils.getStringId(target.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - elapsedSeconds));
            } else {
                stop();
            }
        }

        protected void showRegetState(ViewController target) {
            // Uses setText with a string resource id, then enables the button again so a new code
            // can be requested.
            verifyCodeButton.setText(ResourceUtils.getStringId(target.getContext(), "bdp_account_phonereg_verifycode_reget"));
            verifyCodeButton.setEnabled(true);
        }

        @Override
        protected void onProcess(Object target, int elapsedSeconds) {
            updateCountdown((ViewController) target, elapsedSeconds);
        }

        @Override
        protected void onStart(Object target) {
            showCountdownStart((ViewController) target);
        }

        @Override
        protected void onStop(Object target) {
            showRegetState((ViewController) target);
        }

    }

    /**
     * Declared after the inner class but assigned in initViews, before any countdown method can be
     * used.
     */
    private ResetVerifyCodeGettingHandler verifyCodeGettingHandler;

    /**
     * A running countdown is stopped before start, so a repeated successful request restarts the
     * count from 60.
     */
    public void startVerifyCodeCountdown() {
        if (verifyCodeGettingHandler.isRunning()) {
            verifyCodeGettingHandler.stop();
        }

        verifyCodeGettingHandler.start();
    }

    public void stopVerifyCodeCountdown() {
        // Does nothing when no countdown is running.
        if (verifyCodeGettingHandler.isRunning()) {
            verifyCodeGettingHandler.stop();
        }
    }

    /**
     * Host-side hooks for this screen; this controller builds its own implementation in initViews.
     */
    public interface ActionListener {
        public void actionClose();

        public void actionVerifycode(String phoneNo, String captcha);

        public void actionValid(String phoneNo, String captcha);

    }

    public void hideCaptcha() {
        // Clearing the text as well as hiding the row keeps an old captcha from lingering in the
        // field.
        captchaLayout.setVisibility(View.GONE);
        captchaEditText.setText("");
    }

    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        // Moves focus to the captcha field and loads an image in one step.
        captchaEditText.requestFocus();
        loadCaptcha();
    }

    private void loadCaptcha() {
        // Requests an image only when the account service holds a captcha key; otherwise the
        // current image is left unchanged.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult getCaptchaResult) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");

                    // Decodes the whole returned byte array into a bitmap for the captcha view.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(getCaptchaResult.captchaImage, 0, getCaptchaResult.captchaImage.length);
                    captchaImage.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult getCaptchaResult) {
                    // A failure is only logged, and onFinish still turns off the loading
                    // animation.
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // Clears the old answer as loading begins, so it cannot be paired with the new
                    // image.
                    captchaEditText.setText("");
                    setCaptchaLoading(true);
                }

                @Override
                public void onFinish() {
                    setCaptchaLoading(false);
                }
            });
        }
    }

    private void setCaptchaLoading(boolean loading) {
        // Swaps the captcha image and the loading view and starts or stops its frame animation;
        // the cast requires that view's background to be an AnimationDrawable.
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable)captchaLoadingImage.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingImage.setVisibility(View.INVISIBLE);
            ((AnimationDrawable)captchaLoadingImage.getBackground()).stop();
        }
    }

    private void finishWithLogin() {
        // Uses the activity from the ViewControllerManager both as the context for the string and
        // as the target of the finish result.
        Context context = viewController.getViewControllerManager().getActivity();
        viewController.getViewControllerManager().setFinishActivityCallbackResult(0,
                context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
    }

    public View getView() {
        // Inflates again only when no view exists yet; the constructor normally does this already.
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }


}
