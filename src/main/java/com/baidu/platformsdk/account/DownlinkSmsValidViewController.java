/*
 * Runs a screen that checks a phone number by SMS code. The user can edit the prefilled number,
 * type the code they receive and, when one is needed, a picture captcha, and each action is passed
 * to an ActionListener that the caller must supply. onInitView wires the text watchers, focus
 * listeners and clicks, then immediately asks the listener for a code for the given number.
 * startCountdown, stopCountdown, requireCaptcha and hideCaptcha let the owner drive the screen
 * afterwards. The nested handler locks the get-code button during a 60-second countdown, and the
 * captcha row's visibility decides whether a captcha must be typed before another code is
 * requested.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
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

import com.baidu.platformsdk.account.util.TimerHandler;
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

public class DownlinkSmsValidViewController extends ViewController implements View.OnClickListener {
    /**
     * actionVerifycode gets a null captcha on the automatic first request from onInitView, and the
     * captcha field's text (possibly empty) when the button is tapped; none of the callbacks
     * validates its strings.
     */
    public interface ActionListener {
        void actionVerifycode(String phoneNumber, String captcha);

        void actionValid(String phoneNumber, String verifycode);

        void actionClose();
    }

    private ActionListener actionListener;
    /**
     * Number given to the constructor; it is only used to prefill edtPhone and for the first
     * request, while later requests read the edit field, which the user may have changed.
     */
    private String phoneNumber;
    private ImageView imgClose;
    private EditText edtPhone;
    private ImageView imgPhoneDel;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private Button btnGetVerifycode;
    /**
     * Captcha row; its visibility is the only state onClick uses to decide whether an empty
     * captcha blocks a code request.
     */
    private LinearLayout linCaptcha;
    private EditText edtCaptcha;
    private ImageView imgCaptchaDel;
    private ImageView imgCaptcha;
    private ImageView imgCaptchaLoading;
    private ImageView imgChangeCaptcha;
    private Button btnSubmit;

    /**
     * Created in the constructor, but its callbacks write to btnGetVerifycode, which is bound only
     * in onCreateView.
     */
    private ResetVerifyCodeGettingHandler handler;

    /**
     * Stopping a running countdown first means every call starts over at 60 seconds.
     */
    public void startCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
        handler.start();
    }

    /**
     * Does nothing when no countdown is running.
     */
    public void stopCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
    }

    /**
     * Clearing the text matters because onClick sends edtCaptcha's text with every later code
     * request, so an old answer would otherwise go along with it.
     */
    public void hideCaptcha() {
        linCaptcha.setVisibility(View.GONE);
        edtCaptcha.setText("");
    }

    /**
     * Each call fetches a fresh image, and loadCaptchaImage also empties the field when the fetch
     * starts.
     */
    public void requireCaptcha() {
        linCaptcha.setVisibility(View.VISIBLE);
        edtCaptcha.requestFocus();
        loadCaptchaImage();
    }

    public DownlinkSmsValidViewController(ViewControllerManager manager, String phoneNumber, ActionListener actionListener) {
        super(manager);

        // Rejected early because every click and the initial code request call the listener
        // without a null check.
        if (actionListener == null) {
            throw new IllegalArgumentException("actionListener can not be null");
        }
        this.phoneNumber = phoneNumber;
        this.actionListener = actionListener;
        handler = new ResetVerifyCodeGettingHandler(this);
    }

    @Override
    protected View onCreateView(Activity activity) {
        TagRecorder.onTag(activity, TagCodes.getTag(65));
        // Layout and view ids are looked up by name through ResourceUtils, so these names must
        // exist in the app's resources or findViewById returns null.
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_phonereg_valid"), null);

        imgClose = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgClose"));
        edtPhone = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtPhone"));
        imgPhoneDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgPhoneDel"));
        edtVerifycode = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgVerifycodeDel"));
        btnGetVerifycode = (Button) view.findViewById(ResourceUtils.getId(activity, "btnGetVerifycode"));
        linCaptcha = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "linCaptcha"));
        edtCaptcha = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtCaptcha"));
        imgCaptchaDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgCaptchaDel"));
        imgCaptcha = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgCaptcha"));
        imgCaptchaLoading = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgCaptchaLoading"));
        imgChangeCaptcha = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgChangeCaptcha"));
        btnSubmit = (Button) view.findViewById(ResourceUtils.getId(activity, "btnSubmit"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        // The watcher is added after this setText, so the prefill does not run checkInput;
        // btnSubmit keeps its layout state until the first edit.
        edtPhone.setText(phoneNumber);
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The phone clear icon becomes INVISIBLE and keeps its space, while the other two
                // clear icons use GONE.
                if (edtPhone.isFocused() && s.length() > 0) {
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
                checkInput();
            }
        });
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
        edtCaptcha.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtCaptcha.isFocused() && s.length() > 0) {
                    imgCaptchaDel.setVisibility(View.VISIBLE);
                } else {
                    imgCaptchaDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });
        edtCaptcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtCaptcha.getText().length() > 0) {
                    imgCaptchaDel.setVisibility(View.VISIBLE);
                } else {
                    imgCaptchaDel.setVisibility(View.GONE);
                }
            }
        });
        // All taps go to onClick; imgCaptcha itself has no listener, so only imgChangeCaptcha
        // reloads the picture.
        imgPhoneDel.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        imgCaptchaDel.setOnClickListener(this);
        imgChangeCaptcha.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        imgClose.setOnClickListener(this);

        // A code is requested for the constructor's number as soon as the view is initialised,
        // with a null captcha because none has been shown yet.
        actionListener.actionVerifycode(phoneNumber, null);
    }

    /**
     * Enables submit only when both the phone and the code field hold text; the captcha plays no
     * part here, since it is only needed to request a code. Example: phone filled and code empty
     * leaves the button disabled, and typing one digit of code enables it.
     */
    private void checkInput() {
        String phoneNumber = edtPhone.getEditableText().toString();
        String verifycode = edtVerifycode.getEditableText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            btnSubmit.setEnabled(false);
        } else if (TextUtils.isEmpty(verifycode)) {
            btnSubmit.setEnabled(false);
        } else {
            btnSubmit.setEnabled(true);
        }
    }

    private void loadCaptchaImage() {
        // Does nothing unless the account service already holds a captcha key, so the current
        // image stays in place.
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                    // BitmapFactory returns null for bytes it cannot decode, which leaves the
                    // ImageView empty.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                    imgCaptcha.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    // Failure is only logged; the earlier picture stays and onFinish still hides
                    // the spinner.
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // The old answer cannot match a new picture, so it is cleared when loading
                    // begins.
                    edtCaptcha.setText("");
                    setVerifyCodeLoading(true);
                }

                @Override
                public void onFinish() {
                    setVerifyCodeLoading(false);
                }
            });
        }
    }

    /**
     * imgCaptchaLoading's background must be an AnimationDrawable, or either cast throws
     * ClassCastException. The image and the spinner swap using INVISIBLE so the row keeps its
     * size.
     */
    private void setVerifyCodeLoading(boolean loading) {
        if (loading) {
            imgCaptcha.setVisibility(View.INVISIBLE);
            imgCaptchaLoading.setVisibility(View.VISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) imgCaptchaLoading.getBackground();
            drawable.start();
        } else {
            imgCaptcha.setVisibility(View.VISIBLE);
            imgCaptchaLoading.setVisibility(View.INVISIBLE);
            AnimationDrawable drawable = (AnimationDrawable) imgCaptchaLoading.getBackground();
            drawable.stop();
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == imgPhoneDel) {
            edtPhone.setText("");
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            // Example: if the captcha row is showing and its field is empty, a toast appears and
            // no request is sent; if the row is hidden, the request goes out with the empty
            // captcha text.
            if (linCaptcha.getVisibility() == View.VISIBLE &&
                    TextUtils.isEmpty(edtCaptcha.getEditableText())) {
                ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(), "bdp_account_phonereg_valid_empty_captcha"));
                return;
            } else {
                TagRecorder.onTag(getContext(), TagCodes.getTag(66));
                actionListener.actionVerifycode(edtPhone.getEditableText().toString(),
                        edtCaptcha.getEditableText().toString());
            }
        } else if (v == imgCaptchaDel) {
            edtCaptcha.setText("");
        } else if (v == imgChangeCaptcha) {
            loadCaptchaImage();
        } else if (v == btnSubmit) {
            TagRecorder.onTag(getContext(), TagCodes.getTag(67));
            // Sends the current edit-field number, not the one given to the constructor.
            actionListener.actionValid(edtPhone.getEditableText().toString(),
                    edtVerifycode.getEditableText().toString());
        } else if (v == imgClose) {
            actionListener.actionClose();
        }
    }

    /**
     * Counts down 60 seconds on the get-verifycode button before it can be used again.
     */
    private static class ResetVerifyCodeGettingHandler extends TimerHandler<DownlinkSmsValidViewController> {

        /**
         * The controller is handed to TimerHandler, which passes it back to each callback.
         */
        public ResetVerifyCodeGettingHandler(DownlinkSmsValidViewController controller) {
            super(controller);
        }

        @Override
        protected void onStart(DownlinkSmsValidViewController controller) {
            // The format string receives the seconds left, starting at 60, and the button stays
            // disabled until onStop.
            controller.btnGetVerifycode.setText(controller.getContext().getString(
                    ResourceUtils.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"), 60));
            controller.btnGetVerifycode.setEnabled(false);
        }

        @Override
        protected void onProcess(DownlinkSmsValidViewController controller, int elapsedSeconds) {
            // Example: at 15 elapsed seconds the label shows 45; at 60 or later, or once the
            // activity is finishing, the countdown stops instead of updating.
            if (elapsedSeconds >= 60 || controller.getActivity().isFinishing()) {
                stop();
            } else {
                controller.btnGetVerifycode.setText(controller.getContext().getString(
                        ResourceUtils.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_getting"),
                        60 - elapsedSeconds));
            }
        }

        @Override
        protected void onStop(DownlinkSmsValidViewController controller) {
            // setText with a resource id loads the string resource; re-enabling the button allows
            // a new request.
            controller.btnGetVerifycode.setText(ResourceUtils.getStringId(controller.getContext(), "bdp_account_phonereg_verifycode_reget"));
            controller.btnGetVerifycode.setEnabled(true);
        }
    }
}
