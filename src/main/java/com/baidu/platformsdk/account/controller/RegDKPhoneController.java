/*
 * Runs a phone-number registration form. It inflates the layout, updates the clear icons and the
 * register button as the user types, and sends taps to one shared onClick. A tap on the get-code
 * button goes through actionListener to sendVerifyCode, which asks AccountActions for an SMS code.
 * Once the request is accepted, startCountdown runs ResetVerifyCodeGettingHandler, which counts
 * down 60 seconds on the button and then re-enables it. An optional image captcha is fetched
 * through SapiAccountManager, and register submits the phone number and SMS code through
 * AccountActions.startQuickLogin.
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
import com.baidu.platformsdk.account.RegisterBridetraByPhoneViewController;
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
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;

/***
 * 手机号码注册
 */
public class RegDKPhoneController implements View.OnClickListener {

    /**
     * Set in initViews from the view controller; used for resource lookups, toasts and inflation.
     */
    private Context context;
    private View rootView;
    private EditText phoneEdit;
    private ImageView phoneClearIcon;

    private EditText verifyCodeEdit;
    private ImageView verifyCodeClearIcon;
    private Button getVerifyCodeButton;

    private Button regButton;

    private LinearLayout captchaLayout;
    private EditText captchaEdit;
    private ImageView captchaClearIcon;
    private ImageView captchaImage;
    private ImageView captchaLoadingIcon;
    private ImageView changeCaptchaIcon;

    /**
     * Host that supplies the context, the activity, the loading overlay and the finish-result
     * callback used after a successful registration.
     */
    private ViewController viewController;
    /**
     * Countdown timer for the get-code button; its callbacks write straight to
     * getVerifyCodeButton.
     */
    private ResetVerifyCodeGettingHandler handler;
    private boolean flag;
    /**
     * Bridge between the get-code click and the SMS request; only actionVerifycode does anything,
     * passing the phone and captcha text on to sendVerifyCode.
     */
    private RegisterBridetraByPhoneViewController.ActionListener actionListener;

    public RegDKPhoneController(ViewController viewController, boolean typeSetting) {
        super();
        this.viewController = viewController;
        // initViews must run first so that context and every view field are set before the handler
        // and the listener can touch them.
        initViews();
        handler = new ResetVerifyCodeGettingHandler(this.viewController);
        actionListener = new RegisterBridetraByPhoneViewController.ActionListener() {
            @Override
            public void actionVerifycode(String phoneNum, String captchaInput) {
                sendVerifyCode(phoneNum, captchaInput);
            }

            @Override
            public void actionValid(String phoneNum, String captchaInput) {

            }

            @Override
            public void actionClose() {

            }
        };
    }

    /**
     * Views are found by resource name through ResourceUtils at runtime, and the root is inflated
     * with no parent, so whoever attaches getView() decides its layout params.
     */
    private void initViews() {
        context = viewController.getContext();
        rootView = LayoutInflater.from(context).
                inflate(ResourceUtils.getLayoutId(context, "bdp_view_controller_account_phonereg_dk_new"), null);

        phoneEdit = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtPhone"));
        phoneClearIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgPhoneDel"));

        verifyCodeEdit = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtVerifycode"));
        verifyCodeClearIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgVerifycodeDel"));
        getVerifyCodeButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btnGetVerifycode"));

        regButton = (Button) rootView.findViewById(ResourceUtils.getId(context, "btnReg"));

        captchaLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "linCaptcha"));
        captchaEdit = (EditText) rootView.findViewById(ResourceUtils.getId(context, "edtCaptcha"));
        captchaClearIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgCaptchaDel"));
        captchaImage = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgCaptcha"));
        captchaLoadingIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgCaptchaLoading"));
        changeCaptchaIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "imgChangeCaptcha"));

        // Listeners are bound last, once every view field has been assigned.
        bindListeners();
    }

    private void bindListeners() {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty; tag 77 is
                // recorded only when the icon goes from INVISIBLE to visible, so typing "1", "13",
                // "138" records it once.
                if (phoneEdit.isFocused() && s.length() > 0) {
                    if (phoneClearIcon.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(context, TagCodes.getTag(77));
                    }
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
                // Each edit re-checks whether registration can be enabled.
                updateRegButtonState();
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Applies the same focus-and-text rule, so the icon hides when focus leaves even
                // if the text did not change.
                if (hasFocus && phoneEdit.getText().length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                } else {
                    phoneClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (verifyCodeEdit.isFocused() && s.length() > 0) {
                    verifyCodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    // Uses GONE rather than INVISIBLE, so the hidden icon gives up its layout
                    // space.
                    verifyCodeClearIcon.setVisibility(View.GONE);
                }
                updateRegButtonState();
            }

        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && verifyCodeEdit.getText().length() > 0) {
                    verifyCodeClearIcon.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeClearIcon.setVisibility(View.GONE);
                }
            }
        });


        // Every clickable view shares this one listener; onClick tells them apart by reference.
        phoneClearIcon.setOnClickListener(this);
        verifyCodeClearIcon.setOnClickListener(this);
        getVerifyCodeButton.setOnClickListener(this);
        regButton.setOnClickListener(this);
        verifyCodeClearIcon.setOnClickListener(this);
        getVerifyCodeButton.setOnClickListener(this);

        captchaClearIcon.setOnClickListener(this);
        changeCaptchaIcon.setOnClickListener(this);

        updateRegButtonState();
    }

    /**
     * Enables the button when both fields hold text, for example phone "13800000000" with code
     * "1234"; when either field is empty it leaves the button's current state as it is.
     */
    private void updateRegButtonState() {
        String phone = phoneEdit.getEditableText().toString();
        String verifyCode = verifyCodeEdit.getEditableText().toString();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode)) {
            regButton.setEnabled(true);
        }
    }

    /**
     * Rebuilds the views only if rootView is null; after construction it returns the same inflated
     * view each time.
     */
    public View getView() {
        if (rootView == null) {
            initViews();

        }
        return rootView;
    }

    /**
     * Countdown callbacks get the view controller as Object and cast it back before updating the
     * button.
     */
    private class ResetVerifyCodeGettingHandler extends TimerHandler {
        public ResetVerifyCodeGettingHandler(ViewController viewController) {
            super(viewController);
        }


        @Override
        protected void onStart(Object viewController) {
            showCountdownStart((ViewController) viewController);
        }

        @Override
        protected void onProcess(Object viewController, int ticks) {
            updateCountdown((ViewController) viewController, ticks);
        }

        @Override
        protected void onStop(Object viewController) {
            showRegetState((ViewController) viewController);
        }

        /**
         * Formats 60 into the "getting" string and disables the button, so no second request can
         * be sent while the countdown runs.
         */
        protected void showCountdownStart(ViewController viewController) {
            getVerifyCodeButton.setText(viewController.getContext().getString(
                    ResourceUtils.getStringId(viewController.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            getVerifyCodeButton.setEnabled(false);
        }

        protected void updateCountdown(ViewController viewController, int ticks) {
            // The label shows 60 minus ticks, so at ticks = 15 it shows 45; at 60 ticks, or once
            // the activity is finishing, the timer is stopped instead.
            if (ticks < 60 && !viewController.getActivity().isFinishing()) {
                getVerifyCodeButton.setText(viewController.getContext().getString(
                        ResourceUtils.getStringId(viewController.getContext(), "bdp_account_phonereg_verifycode_getting"), 60 - ticks));
            } else {
                stop();
            }
        }

        protected void showRegetState(ViewController viewController) {
            // Passes the resource id straight to setText, showing the re-get label, and turns the
            // button back on.
            getVerifyCodeButton.setText(
                    ResourceUtils.getStringId(viewController.getContext(), "bdp_account_phonereg_verifycode_reget"));
            getVerifyCodeButton.setEnabled(true);
        }
    }


    private void sendVerifyCode(final String phoneNum, String captchaInput) {
        // An empty phone number gives a toast and sends no request.
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
        } else {
            ActionTracker.getInstance(viewController.getActivity()).track("register_duokuphone_send");
            viewController.loadStatusShow(ResourceUtils.getStringId(context, "bdp_amazing_loading"));
            AccountActions.sendBridetraSmsCode(viewController.getActivity(), phoneNum, "1", new ICallback<Void>() {
                @Override
                public void onCallback(int code, String message, Void data) {
                    // The loading overlay is hidden before the result code is checked, so it goes
                    // away whatever the outcome.
                    viewController.loadStatusHide();
                    // Code 0 starts the countdown; code 113 also starts it but shows the server
                    // message; any other code only shows the message, and the button stays usable.
                    if (code == 0) {
                        //发送成功
                        startCountdown();
                    } else if (code == 113) {
                        startCountdown();
                        ToastUtils.show(viewController.getContext(), message);
                    } else {
                        ToastUtils.show(context, message);
                    }
                }
            });
        }
    }

    public void startCountdown() {
        // Stopping a running timer before start makes the countdown begin again from 60 rather
        // than go on from where it was.
        if (handler.isRunning()) {
            handler.stop();
        }
        handler.start();
    }

    /**
     * Lets the host cancel a running countdown; it does nothing if the timer is idle.
     */
    public void stopCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
    }

    public void hideCaptcha() {
        // Clears the captcha text along with hiding the row, so no stale input is left behind it.
        captchaLayout.setVisibility(View.GONE);
        captchaEdit.setText("");
    }

    public void showCaptcha() {
        captchaLayout.setVisibility(View.VISIBLE);
        captchaEdit.requestFocus();
        // Focuses the captcha field and loads a fresh image each time the row is shown.
        refreshCaptcha();
    }

    private void refreshCaptcha() {
        // The image is requested only when the account service holds a captcha key; with an empty
        // key nothing happens and the current image stays.
        String captchaKey = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();
        if (!TextUtils.isEmpty(captchaKey)) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                    // Turns the returned image bytes into a bitmap for the captcha view.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                    captchaImage.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // A new image makes the old input useless, so the field is cleared and the
                    // spinner shown while the request is in flight.
                    captchaEdit.setText("");
                    setCaptchaLoading(true);
                }

                @Override
                public void onFinish() {
                    setCaptchaLoading(false);
                }
            });
        }
    }

    /**
     * Switches between the captcha image and the loading spinner; the spinner's background is cast
     * to AnimationDrawable, so it must be one or the cast throws.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
            captchaImage.setVisibility(View.INVISIBLE);
            captchaLoadingIcon.setVisibility(View.VISIBLE);
            ((AnimationDrawable) captchaLoadingIcon.getBackground()).start();
        } else {
            captchaImage.setVisibility(View.VISIBLE);
            captchaLoadingIcon.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) captchaLoadingIcon.getBackground()).stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Branches are tested in order and the first view that matches wins.
        if (v == phoneClearIcon) {
            phoneEdit.setText("");
        } else if (v == verifyCodeClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == getVerifyCodeButton) {
            actionListener.actionVerifycode(phoneEdit.getEditableText().toString(), captchaEdit.getEditableText().toString());
        } else if (v == regButton) {
            ActionTracker.getInstance(viewController.getActivity()).track("register_duokuphone_click");
            register(phoneEdit.getEditableText().toString(), verifyCodeEdit.getEditableText().toString());
        } else if (v == verifyCodeClearIcon) {
            verifyCodeEdit.setText("");
        } else if (v == getVerifyCodeButton) {
            if (captchaLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaEdit.getEditableText())) {
                ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_account_phonereg_valid_empty_captcha"));
            }
        } else if (v == captchaClearIcon) {
            captchaEdit.setText("");
        } else if (v == changeCaptchaIcon) {
            // The change icon just requests a new captcha image.
            refreshCaptcha();
        }
    }


    private void register(String phone, String verifycode) {
        // The phone number is checked before the SMS code, so only one toast appears per tap, e.g.
        // both empty shows only the phone message.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
        } else if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.show(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
        } else {
            viewController.loadStatusShow(ResourceUtils.getStringId(context, "bdp_dialog_loading_login"));
            AccountActions.startQuickLogin(context, phone, verifycode, new ICallback<Object>() {
                @Override
                public void onCallback(int code, String message, Object data) {
                    viewController.loadStatusHide();
                    // On code 0 two success events are tracked and the host is told to finish with
                    // result 0 and the login string; code 95 opens the account-forbidden dialog;
                    // any other code shows the server message.
                    if (code == 0) {
                        ActionTracker.getInstance(viewController.getActivity()).track("register_duokuphone_success");
                        ActionTracker.getInstance(viewController.getActivity()).track("register_success");
                        viewController.setFinishActivityCallbackResult(0,
                                context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
                    } else if (95 == code) {
                        AccountForbiddenProcessor.showAccountForbidden(viewController.getActivity(), message, new AccountCallback() {
                            @Override
                            public void onCallback() {

                            }
                        });
                    } else {
                        ToastUtils.show(context, message);
                    }
                }
            });
        }
    }

}
