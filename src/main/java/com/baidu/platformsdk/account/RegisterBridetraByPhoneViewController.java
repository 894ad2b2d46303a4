/*
 * Drives a phone-number screen that asks for an SMS code and then signs in with the phone and that
 * code. onCreateView inflates the layout, looks up every widget by resource name, wires the
 * listeners and builds the countdown handler and an internal ActionListener, so it has to run
 * before any click or countdown method. A get-code click goes through that listener to
 * getValidVerifycode, and a successful reply starts the timer, which disables the button while it
 * counts down from 60 seconds. A register click goes to doReg, which reports a finished result on
 * success. requireCaptcha shows an optional captcha row and fetches its image through the account
 * service while a loading animation plays.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;

/**
 * Listens for clicks on the clear icons and both buttons; as a touch listener it consumes nothing.
 */
public class RegisterBridetraByPhoneViewController extends ViewController implements View.OnClickListener, View.OnTouchListener {
    /**
     * Callbacks for the screen's actions; the instance built in onCreateView only forwards
     * actionVerifycode, and the other two do nothing.
     */
    public interface ActionListener {
        public void actionClose();

        public void actionValid(String phone, String verify);

        public void actionVerifycode(String phone, String captcha);
    }

    private Button btnGetVerifycode;
    private Button btnReg;
    private View rootView;
    private EditText edtPhone, edtVerifycode;
    private ImageView imgPhoneDel, imgVerifycodeDel;
    /**
     * Created in onCreateView; startCountdown and stopCountdown dereference it without a null
     * check.
     */
    private ResetVerifyCodeGettingHandler handler;
    private ActionListener actionListener;
    private ImageView imgCaptchaDel, imgCaptcha, imgCaptchaLoading, imgChangeCaptcha;
    private EditText edtCaptcha;
    /**
     * Captcha row; requireCaptcha and hideCaptcha toggle its visibility.
     */
    private LinearLayout linCaptcha;
    /**
     * Set when the view is created; used to resolve resource ids and to show toasts and tags.
     */
    private Context mContext;

    public RegisterBridetraByPhoneViewController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(final Activity activity) {
        // Assigned before inflating because the inflation and every findViewById below resolve ids
        // by name through this context.
        mContext = getActivity();
        rootView = LayoutInflater.from(mContext).inflate(
                ResourceUtils.getLayoutId(mContext, "bdp_view_controller_account_phonereg_dk_new"), null);

        edtPhone = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtPhone"));
        imgPhoneDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgPhoneDel"));

        edtVerifycode = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgVerifycodeDel"));
        btnGetVerifycode = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnGetVerifycode"));

        btnReg = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnReg"));

        linCaptcha = (LinearLayout) rootView.findViewById(ResourceUtils.getId(mContext, "linCaptcha"));
        edtCaptcha = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtCaptcha"));
        imgCaptchaDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgCaptchaDel"));
        imgCaptcha = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgCaptcha"));
        imgCaptchaLoading = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgCaptchaLoading"));
        imgChangeCaptcha = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgChangeCaptcha"));

        // Listeners are wired only after all the widgets are looked up, since initContent
        // dereferences each of them.
        initContent();

        // This controller is passed as the target so the timer callbacks can reach its context and
        // activity.
        handler = new ResetVerifyCodeGettingHandler(this);

        actionListener = new ActionListener() {
            @Override
            public void actionClose() {

            }

            @Override
            public void actionVerifycode(String phone, String captcha) {
                getValidVerifycode(phone, captcha);
            }

            @Override
            public void actionValid(String phone, String verify) {
            }
        };
        return rootView;
    }

    private void initContent() {
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and holds text; the tag is
                // recorded only when the icon goes from INVISIBLE to VISIBLE, so further typing
                // does not record it again.
                if (edtPhone.isFocused() && s.length() > 0) {
                    if (imgPhoneDel.getVisibility() == View.INVISIBLE) {
                        TagRecorder.onTag(mContext, TagCodes.getTag(77));
                    }
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
                checkInput();
            }
        });
        // Keeps the clear icon in step when focus moves without any text change.
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPhone.getText().length() > 0) {
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        edtVerifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the phone field, the icon is set to GONE here, which removes it from the
                // layout instead of leaving a blank space.
                if (edtVerifycode.isFocused() && s.length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });
        edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtVerifycode.getText().length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
            }
        });

        imgPhoneDel.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        btnReg.setOnClickListener(this);

        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        imgCaptchaDel.setOnClickListener(this);
        imgChangeCaptcha.setOnClickListener(this);

        // Run once at setup so the register button's state is set before any typing.
        checkInput();
    }

    /**
     * Enables the register button whatever the fields contain; every text change in either field
     * calls it.
     */
    private void checkInput() {
        btnReg.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Picks the action by comparing the clicked view with the stored widget references.
        if (v == imgPhoneDel) {
            edtPhone.setText("");
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            // The captcha text is passed along, but getValidVerifycode only checks the phone and
            // does not send the captcha.
            actionListener.actionVerifycode(edtPhone.getEditableText().toString(), edtCaptcha.getEditableText()
                    .toString());
        } else if (v == btnReg) {// 快速注册
            doReg(edtPhone.getEditableText().toString(), edtVerifycode.getEditableText().toString());
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            if (linCaptcha.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(edtCaptcha.getEditableText())) {
                    ToastUtils.show(mContext,
                            ResourceUtils.getStringId(mContext, "bdp_account_phonereg_valid_empty_captcha"));
                }
            }
        } else if (v == imgCaptchaDel) {
            edtCaptcha.setText("");
        } else if (v == imgChangeCaptcha) {
            loadCaptchaImage();
        }

    }

    /**
     * An empty phone shows a toast and returns without a request. Otherwise a loading indicator
     * stays up until the callback; code 0 starts the countdown and any other code toasts the
     * returned message.
     */
    private void getValidVerifycode(String phone, String captcha) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_empty_phone_no"));
            return;
        }

        loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_amazing_loading"));
        // The fixed argument "1" is passed as it stands; the captcha parameter is not forwarded.
        AccountActions.sendBridetraSmsCode(getActivity(), phone, "1", new ICallback<Void>() {
            @Override
            public void onCallback(int code, String message, Void nullData) {
                loadStatusHide();
                // 成功后，开始验证码读秒
                if (code == 0) {
                    startCountdown();
                } else {
                    ToastUtils.show(getContext(), message);
                }
            }
        });
    }

    /**
     * Checks the phone before the code, so if both are empty only the phone error shows. The
     * loading indicator covers the whole request.
     */
    private void doReg(String phone, String verifycode) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifycode)) {
            ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_empty_verifycode"));
            return;
        }

        loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));
        AccountActions.startQuickLogin(getContext(), phone, verifycode, new ICallback<Object>() {
            @Override
            public void onCallback(int code, String message, Object nullData) {
                loadStatusHide();
                if (code == 0) {
                    // Success ends the flow with result code 0 and the localized login string; a
                    // failure toasts the message and leaves the screen open.
                    setFinishActivityCallbackResult(0,
                            getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_passport_login")), null);
                } else {
                    ToastUtils.show(getContext(), message);
                }
            }
        });
    }

    /**
     * 开始60秒计时
     */
    public void startCountdown() {
        // A running timer is stopped first, so start is only ever called on a stopped handler.
        if (handler.isRunning()) {
            handler.stop();
        }
        handler.start();
    }

    /**
     * 取消60秒计时
     */
    public void stopCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
    }

    /**
     * 隐藏验证码
     */
    public void hideCaptcha() {
        // The typed text is cleared as well, so a hidden row keeps no old captcha answer.
        linCaptcha.setVisibility(View.GONE);
        edtCaptcha.setText("");
    }

    /**
     * 显示验证码
     */
    public void requireCaptcha() {
        linCaptcha.setVisibility(View.VISIBLE);
        edtCaptcha.requestFocus();
        // Focus is moved into the captcha field before the image request, so the user can type
        // while the image loads.
        loadCaptchaImage();
    }

    private void loadCaptchaImage() {
        // 当验证码存在时加载验证码图片
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {

                @Override
                public void onStart() {
                    // 设置加载验证码
                    edtCaptcha.setText("");
                    setVerifyCodeLoading(true);
                }

                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                    // decodeByteArray returns null for bytes it cannot decode, and setting null
                    // just clears the image view.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                    imgCaptcha.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    // A failure is only logged; onFinish still hides the spinner and shows the
                    // image view again.
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onFinish() {
                    // 取消加载
                    setVerifyCodeLoading(false);
                }

            });
        }
    }

    /**
     * Swaps the captcha image and the spinner. The loading view's background must be an
     * AnimationDrawable, or the cast throws.
     */
    private void setVerifyCodeLoading(boolean show) {
        if (show) {
            imgCaptcha.setVisibility(View.INVISIBLE);
            imgCaptchaLoading.setVisibility(View.VISIBLE);
            AnimationDrawable ad = (AnimationDrawable) imgCaptchaLoading.getBackground();
            ad.start();
        } else {
            imgCaptcha.setVisibility(View.VISIBLE);
            imgCaptchaLoading.setVisibility(View.INVISIBLE);
            AnimationDrawable ad = (AnimationDrawable) imgCaptchaLoading.getBackground();
            ad.stop();
        }
    }

    /**
     * Reports the same success result as doReg, but takes the context from the manager's activity.
     */
    private void finishWithSuccess() {
        Context contex = this.getViewControllerManager().getActivity();
        this.getViewControllerManager().setFinishActivityCallbackResult(0,
                contex.getString(ResourceUtils.getStringId(contex, "bdp_passport_login")), null);
    }

    /**
     * Drives the get-code button label through the countdown; onProcess receives the number of
     * seconds elapsed.
     */
    private class ResetVerifyCodeGettingHandler extends TimerHandler<ViewController> {

        public ResetVerifyCodeGettingHandler(ViewController target) {
            super(target);
        }

        @Override
        protected void onStart(ViewController target) {
            // The label is formatted with the full 60 seconds and the button is disabled, so no
            // new request can be sent during the countdown.
            btnGetVerifycode
                    .setText(target.getContext().getString(
                            ResourceUtils.getStringId(target.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            btnGetVerifycode.setEnabled(false);
        }

        @Override
        protected void onProcess(ViewController target, int processedSeconds) {
            // Counts down from 60: after 15 elapsed seconds the label shows 45. At 60 seconds, or
            // if the activity is finishing, the timer stops instead.
            if (processedSeconds < 60 && !target.getActivity().isFinishing()) {
                btnGetVerifycode.setText(target.getContext()
                        .getString(
                                ResourceUtils.getStringId(target.getContext(), "bdp_account_phonereg_verifycode_getting"),
                                60 - processedSeconds));
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(ViewController target) {
            // Restores the re-get label and enables the button again.
            btnGetVerifycode.setText(ResourceUtils.getStringId(target.getContext(),
                    "bdp_account_phonereg_verifycode_reget"));
            btnGetVerifycode.setEnabled(true);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets touch events go on to normal handling.
        return false;
    }
}
