/*
 * Builds and drives a screen that upgrades a guest account by binding a phone number with an SMS
 * verification code, plus an optional picture captcha row. Clicks go through onClick: the
 * send-code button goes through actionListener to getValidVerifycode, and the register button goes
 * to doUpgrade. Both make asynchronous AccountActions calls, and their callbacks hide the loading
 * status, show toasts or pass the result to upgradeCallback. After a send is accepted, a
 * TimerHandler subclass counts down on the send-code button and keeps it disabled until the count
 * ends. The captcha row is shown or hidden by callers through requireCaptcha and hideCaptcha, and
 * its image is fetched through SapiAccountManager.
 */
package com.baidu.platformsdk.account;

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
 * Acts as its own click listener for the delete icons, buttons and captcha controls, and owns the
 * view inflated in initView.
 */
public class UpgradeByBridetraPhoneViewController implements View.OnClickListener, View.OnTouchListener {

    /**
     * Callback set for this screen's actions; only actionVerifycode is given a body inside this
     * class.
     */
    public interface ActionListener {
        void actionVerifycode(String phone, String captcha);

        void actionValid(String account, String vcode);

        void actionClose();
    }

    private View rootView;
    private ViewController vc;
    private Context mContext;
    private boolean isBaiduChannel;
    /**
     * May be null; it receives the upgrade result for every code except 0's analytics step and 95,
     * which is handled here.
     */
    private UpgradeResultListener upgradeCallback;

    private EditText edtPhone;
    private ImageView imgPhoneDel;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private Button btnGetVerifycode;
    private Button btnReg;

    private LinearLayout linCaptcha;
    private EditText edtCaptcha;
    private ImageView imgCaptchaDel;
    private ImageView imgCaptcha;
    private ImageView imgCaptchaLoading;
    private ImageView imgChangeCaptcha;

    private ActionListener actionListener;
    /**
     * Created after initContent, so the text watchers' first checkInput call runs before any
     * countdown exists.
     */
    private ResetVerifyCodeGettingHandler handler;

    /**
     * Inflates and wires the whole view at construction, so getView normally returns a view that
     * is already built.
     */
    public UpgradeByBridetraPhoneViewController(ViewController vc,
            boolean isBaiduChannel, UpgradeResultListener upgradeCallback) {
        super();
        this.vc = vc;
        this.isBaiduChannel = isBaiduChannel;
        this.upgradeCallback = upgradeCallback;
        initView();
    }

    protected void initView() {
        mContext = vc.getContext();
        // Inflated with a null parent, so the caller must attach rootView to its own container;
        // the layout and ids are resolved by name through ResourceUtils.
        rootView = LayoutInflater.from(mContext).inflate(
                ResourceUtils.getLayoutId(mContext,
                        "bdp_view_controller_account_visitor_bind_dk_phonelogin"),
                null);

        edtPhone = (EditText) rootView.findViewById(ResourceUtils.getId(
                mContext, "edtPhone"));
        imgPhoneDel = (ImageView) rootView.findViewById(ResourceUtils.getId(
                mContext, "imgPhoneDel"));
        edtVerifycode = (EditText) rootView.findViewById(ResourceUtils.getId(
                mContext, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceUtils.getId(
                mContext, "imgVerifycodeDel"));
        btnGetVerifycode = (Button) rootView.findViewById(ResourceUtils.getId(
                mContext, "btnGetVerifycode"));
        btnReg = (Button) rootView.findViewById(ResourceUtils.getId(mContext,
                "btnReg"));

        linCaptcha = (LinearLayout) rootView.findViewById(ResourceUtils.getId(mContext,
                "linCaptcha"));
        edtCaptcha = (EditText) rootView.findViewById(ResourceUtils.getId(mContext,
                "edtCaptcha"));
        imgCaptchaDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext,
                "imgCaptchaDel"));
        imgCaptcha = (ImageView) rootView.findViewById(ResourceUtils.getId(
                mContext, "imgCaptcha"));
        imgCaptchaLoading = (ImageView) rootView.findViewById(ResourceUtils.getId(
                mContext, "imgCaptchaLoading"));
        imgChangeCaptcha =(ImageView) rootView.findViewById(ResourceUtils.getId(
                mContext, "imgChangeCaptcha"));

        // Must run after every findViewById above, because it attaches listeners to those fields.
        initContent();
        handler = new ResetVerifyCodeGettingHandler(vc);

        // Routes the send-code click into getValidVerifycode; the other two callbacks have empty
        // bodies here.
        actionListener = new ActionListener() {

            @Override
            public void actionVerifycode(String account, String captcha) {
                getValidVerifycode(account, captcha);
            }

            @Override
            public void actionValid(String account, String vcode) {

            }

            @Override
            public void actionClose() {

            }
        };
    }

    private void initContent() {
        edtPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete icon shows only when the field has focus and holds text; for example,
                // typing the first digit while focused shows it, and clearing the field hides it.
                if (edtPhone.isFocused() && editable.length() > 0) {
                    if (imgPhoneDel.getVisibility() == View.INVISIBLE) {
                        // The tag is recorded only when the icon goes from INVISIBLE to visible,
                        // not on every keystroke.
                        TagRecorder.onTag(mContext, TagCodes.getTag(77));
                    }
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
                checkInput();
            }
        });
        // Keeps the icon in step with focus: leaving the field hides it even when it still holds
        // text.
        edtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && edtPhone.getText().length() > 0) {
                    imgPhoneDel.setVisibility(View.VISIBLE);
                } else {
                    imgPhoneDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        edtVerifycode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the phone field, except the icon is set to GONE, so it gives up its
                // layout space when hidden.
                if (edtVerifycode.isFocused() && editable.length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });
        edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && edtVerifycode.getText().length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
            }
        });

        // Every clickable control sends its click to the single onClick below, which tells them
        // apart by identity.
        imgPhoneDel.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        btnReg.setOnClickListener(this);
        imgVerifycodeDel.setOnClickListener(this);
        btnGetVerifycode.setOnClickListener(this);
        imgCaptchaDel.setOnClickListener(this);
        imgChangeCaptcha.setOnClickListener(this);

        // Sets the register button's starting state once the listeners are attached.
        checkInput();
    }

    /**
     * Enables the register button whatever the field contents are; empty input is caught later in
     * doUpgrade.
     */
    private void checkInput() {
        btnReg.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // Branches compare views by reference, and the first matching branch wins.
        if (v == imgPhoneDel) {
            edtPhone.setText("");
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            // Reads both fields at click time and hands them to actionListener; an empty phone is
            // rejected later in getValidVerifycode.
            actionListener.actionVerifycode(edtPhone.getEditableText().toString(),
                    edtCaptcha.getEditableText().toString());
        } else if (v == btnReg) {
            // The analytics event is recorded through both BiRecorder and ActionTracker under the
            // same action name before the upgrade request starts.
            Hashtable<String, String> paramsMap = new Hashtable<String, String>();
            paramsMap.put("actionname", "guest_up_duokuphone_click");
            BiRecorder.recordEvent("sdkvdetail", paramsMap);

            ActionTracker
                    .getInstance(vc.getActivity())
                    .track("guest_up_duokuphone_click");

            doUpgrade(edtPhone.getEditableText().toString(),
                    edtVerifycode.getEditableText().toString());
        } else if (v == imgVerifycodeDel) {
            edtVerifycode.setText("");
        } else if (v == btnGetVerifycode) {
            if (linCaptcha.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(edtCaptcha.getEditableText())) {
                ToastUtils.show(
                        mContext,
                        ResourceUtils.getStringId(mContext,
                                "bdp_account_phonereg_valid_empty_captcha"));
                return;
            }

        } else if (v == imgCaptchaDel) {
            edtCaptcha.setText("");
        } else if (v == imgChangeCaptcha) {
            loadCaptchaImage();
        }
    }

    /**
     * Rejects an empty phone with a toast; otherwise it shows a loading status, logs the send
     * event and requests an SMS code for the phone.
     */
    private void getValidVerifycode(String phone, String captcha) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(mContext, ResourceUtils.getStringId(mContext,
                    "bdp_error_empty_phone_no"));
        } else {

            // This loading status stays up until the callback below hides it, whatever the result
            // code is.
            vc.loadStatusShow(ResourceUtils.getStringId(mContext, "bdp_amazing_loading"));

            Hashtable<String, String> paramsMap = new Hashtable<String, String>();
            paramsMap.put("actionname", "guest_up_duokuphone_send");
            BiRecorder.recordEvent("sdkvdetail", paramsMap);

            ActionTracker
                    .getInstance(vc.getActivity())
                    .track("guest_up_duokuphone_send");

            AccountActions.sendBridetraSmsCode(vc.getActivity(),
                    phone, "4",
                    new ICallback<Void>() {
                        @Override
                        public void onCallback(int code, String msg, Void data) {
                            // Hides the loading status first, so no result path leaves it showing.
                            vc.loadStatusHide();

                            // Code 0 starts the countdown silently; code 113 also starts it but
                            // shows the server message too; any other code only shows the message
                            // and leaves the button enabled.
                            if (code == 0) {
                                startCountdown();
                            } else if (code == 113) {
                                startCountdown();
                                ToastUtils.show(vc.getContext(), msg);
                            } else {
                                ToastUtils.show(vc.getContext(), msg);
                            }
                        }
                    });
        }
    }

    /**
     * Checks the phone first and then the code, so with both fields empty only the empty-phone
     * toast shows; the request is sent only when both are non-empty.
     */
    private void doUpgrade(String account, String vcode) {
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(mContext, ResourceUtils.getStringId(mContext,
                    "bdp_error_empty_phone_no"));
        } else if (TextUtils.isEmpty(vcode)) {
            ToastUtils.show(mContext, ResourceUtils.getStringId(mContext,
                    "bdp_error_empty_verifycode"));
        } else {
            // The loading status is hidden at the top of the callback, before any branch runs.
            vc.loadStatusShow(ResourceUtils.getStringId(vc.getContext(), "bdp_dialog_loading_login"));

            AccountActions.upgradeGuestByBridetraPhone(vc.getContext(), account, vcode,
                    new ICallback<Object>() {

                        @Override
                        public void onCallback(int code, String msg, Object data) {
                            // Result routing: 0 logs a success event and then notifies
                            // upgradeCallback; 95 goes to the forbidden-account dialog and does
                            // not notify upgradeCallback; every other code notifies
                            // upgradeCallback with the failure code and message.
                            vc.loadStatusHide();
                            if (code == 0) {
                                Hashtable<String, String> paramsMap = new Hashtable<String, String>();
                                paramsMap.put("actionname", "guest_up_duokuphone_success");
                                BiRecorder.recordEvent("sdkvdetail", paramsMap);

                                ActionTracker
                                        .getInstance(vc.getActivity())
                                        .track("guest_up_duokuphone_success");

                                // Null-checked because the constructor accepts a null listener.
                                if (upgradeCallback != null) {
                                    upgradeCallback.onCallback(code, msg, data);
                                }
                            } else if (code == 95) {
                                // account is forbidden
                                AccountForbiddenProcessor.showAccountForbidden(
                                        vc.getActivity(),
                                        msg, new AccountCallback() {
                                            @Override
                                            public void onCallback() {
                                            }
                                        });
                            } else {
                                // Failures reach the same listener as success, so it must look at
                                // code to tell them apart.
                                if (upgradeCallback != null) {
                                    upgradeCallback.onCallback(code, msg, data);
                                }
                            }
                        }

                    });
        }
    }

    /**
     * Stops a running countdown before starting again, so a repeated successful send restarts the
     * timer rather than starting it while it is already running.
     */
    public void startCountdown() {
        if (handler.isRunning()) {
            handler.stop();
        }
        handler.start();
    }

    /**
     * Safe to call when no countdown is running; it stops the handler only when isRunning reports
     * true.
     */
    public void stopCountdown() {
        if (handler.isRunning()) {
            handler.stop();

        }
    }

    /**
     * Clears any typed captcha as well, so stale text is not read after the row is hidden.
     */
    public void hideCaptcha() {
        linCaptcha.setVisibility(View.GONE);
        edtCaptcha.setText("");
    }

    /**
     * Shows the captcha row, moves focus to its field and fetches a fresh image.
     */
    public void requireCaptcha() {
        linCaptcha.setVisibility(View.VISIBLE);
        edtCaptcha.requestFocus();
        loadCaptchaImage();
    }

    // Counts down on the verify code button until it may be requested again
    private class ResetVerifyCodeGettingHandler extends
            TimerHandler<ViewController> {
        /**
         * Length of the countdown in ticks; the button label shows COUNT_DOWN minus the ticks
         * elapsed.
         */
        private static final int COUNT_DOWN = 60;

        public ResetVerifyCodeGettingHandler(ViewController vc) {
            super(vc);
        }

        /**
         * Each tick rewrites the label with the remaining count; for example, at ticks 15 it shows
         * 45, and at ticks 60 it stops.
         */
        @Override
        protected void onProcess(ViewController controller, int ticks) {
            final Context activity = controller.getContext();
            // Also stops early if the activity is finishing, so the label is not updated on a
            // closing screen.
            if (ticks < COUNT_DOWN && !controller.getActivity().isFinishing()) {
                btnGetVerifycode.setText(activity.getString(
                        ResourceUtils.getStringId(activity,
                                "bdp_account_phonereg_verifycode_getting"),
                        COUNT_DOWN - ticks));
            } else {
                // Stopping here triggers onStop, which restores the re-get label and enables the
                // button again.
                stop();
            }
        }

        /**
         * Shows the full count of 60 and disables the button at once, so the user cannot request
         * another code until onStop runs.
         */
        @Override
        protected void onStart(ViewController controller) {
            final Context activity = controller.getContext();
            btnGetVerifycode.setText(activity.getString(
                    ResourceUtils.getStringId(activity,
                            "bdp_account_phonereg_verifycode_getting"),
                    COUNT_DOWN));
            btnGetVerifycode.setEnabled(false);
        }

        /**
         * Runs whether the countdown ends normally or is stopped early, and always leaves the
         * button enabled with the re-get text.
         */
        @Override
        protected void onStop(ViewController controller) {
            final Context activity = controller.getContext();
            btnGetVerifycode.setText(ResourceUtils.getStringId(activity,
                    "bdp_account_phonereg_verifycode_reget"));
            btnGetVerifycode.setEnabled(true);
        }

    }

    /**
     * Does nothing unless the account service has a non-empty captcha key; otherwise it requests a
     * new image asynchronously.
     */
    private void loadCaptchaImage() {
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService()
                .getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().
                    getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult getCaptchaResult) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                    // Decodes the whole byte array returned in the result into the captcha image
                    // view.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(getCaptchaResult.captchaImage,
                            0,
                            getCaptchaResult.captchaImage.length);
                    imgCaptcha.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult getCaptchaResult) {
                    // On failure only a debug line is logged, and the previous captcha image is
                    // kept.
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // Clears the old answer before the new image arrives, so it cannot be paired
                    // with the wrong picture.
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
     * Swaps the captcha image for the loading spinner and back; the spinner's background must be
     * an AnimationDrawable, or the cast throws ClassCastException.
     */
    private void setVerifyCodeLoading(boolean isLoading) {
        if (isLoading) {
            imgCaptcha.setVisibility(View.INVISIBLE);
            imgCaptchaLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) imgCaptchaLoading.getBackground()).start();
        } else {
            imgCaptcha.setVisibility(View.VISIBLE);
            imgCaptchaLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) imgCaptchaLoading.getBackground()).stop();
        }
    }

    /**
     * Sets the manager's finish result to code 0 with the passport login string and null data.
     */
    private void finishWithSuccess() {
        Context context = vc.getViewControllerManager().getActivity();
        vc.getViewControllerManager().setFinishActivityCallbackResult(
                0,
                context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")),
                null);
    }

    /**
     * Builds the view again only if rootView is null; the constructor already calls initView, so
     * this usually returns the existing view.
     */
    public View getView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    /**
     * Returning false leaves any touch event unconsumed, so the touched view handles it as normal.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
