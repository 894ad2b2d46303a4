/*
 * Builds and drives a username registration screen: it inflates a layout, wires up account,
 * password and captcha fields with clear buttons and a show/hide toggle, and submits the
 * registration. Each text change runs checkInput, which enables the register button once the
 * account is filled, the password has at least six characters and, when the captcha row is
 * visible, a captcha is typed. Pressing register first checks for empty fields. It then starts an
 * ActionTask through AccountActions whose execute step calls quickUserReg, which sends the
 * normalized username, password and captcha and handles success, a forbidden account or other
 * errors. The agreement link fetches its URL once and caches it, and captcha images come from the
 * SAPI account service.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.utils.StatEvent;

/**
 * Serves as its own touch listener for the three input fields and the register button; onTouch
 * returns false, so touches still reach each widget's default handling.
 */
public class RegisterBridetraByUsernameNewViewController implements View.OnTouchListener {

    /**
     * Fallback agreement page, used when fetching the registration agreement URL fails or returns
     * empty data.
     */
    private static final String URL_BAIDU_AGREEMENT = "http://wappass.baidu.com/passport/agreement";

    private View rootView;

    private Button btnRegister;
    private EditText edtAccount;
    private EditText edtPass;
    private EditText edtVerifycode;
    private ImageView imgAccountDel;
    private ImageView imgChangeVerifycode;
    private ImageView imgClose;
    private ImageView imgPassDel;
    private ImageView imgPasswordShow;
    private ImageView imgVerifycode;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycodeLoading;
    private LinearLayout linVerifycode;
    private TextView txtAgreement;
    private TextView txtBack;
    /**
     * True while the password field is meant to show plain text; each tap on imgPasswordShow flips
     * it together with the input type. It starts true, so the first tap switches the field to
     * hidden.
     */
    private boolean isPasswordShow = true;

    private boolean opStatRequired = true;

    /**
     * Host controller that supplies the context, activity, loading indicator and activity
     * finishing; every handler in this class goes through it.
     */
    private ViewController vc;

    /**
     * Agreement URL cached after the first fetch, so later taps open the page without another
     * request; stays null until then.
     */
    private String agreementUrl;

    private boolean isBaiduChannel;

    /**
     * Inflates and wires the view at once, so getView normally returns the root that already
     * exists.
     */
    public RegisterBridetraByUsernameNewViewController(ViewController vc, boolean isBaiduChannel) {
        this.vc = vc;
        this.isBaiduChannel = isBaiduChannel;
        this.initView();
    }

    /**
     * Looks up the layout and every widget by resource name through ResourceUtils, then installs
     * the listeners. All widget fields must be assigned before initContent runs, because the
     * listeners read them.
     */
    private void initView() {
        Context ctx = vc.getContext();
        rootView = LayoutInflater.from(ctx).inflate(
                ResourceUtils.getLayoutId(ctx, "bdp_view_controller_account_register_bridetra_username_new"), null);

        txtBack = (TextView) rootView.findViewById(ResourceUtils.getId(ctx, "txtBack"));
        imgClose = (ImageView) rootView.findViewById(ResourceUtils.getId(ctx, "imgClose"));

        edtAccount = (EditText) rootView.findViewById(ResourceUtils.getId(ctx, "edtAccount"));
        imgAccountDel = (ImageView) rootView.findViewById(ResourceUtils.getId(ctx, "imgAccountDel"));

        edtPass = (EditText) rootView.findViewById(ResourceUtils.getId(ctx, "edtPass"));
        imgPassDel = (ImageView) rootView.findViewById(ResourceUtils.getId(ctx, "imgPassDel"));
        imgPasswordShow = (ImageView) rootView.findViewById(ResourceUtils.getId(ctx, "imgPasswordShow"));

        linVerifycode = (LinearLayout) rootView.findViewById(ResourceUtils.getId(ctx, "linVerifycode"));
        edtVerifycode = (EditText) rootView.findViewById(ResourceUtils.getId(ctx, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceUtils.getId(ctx, "imgVerifycodeDel"));
        imgVerifycode = (ImageView) rootView.findViewById(ResourceUtils.getId(ctx, "imgVerifycode"));
        imgVerifycodeLoading = (ImageView) rootView.findViewById(ResourceUtils.getId(ctx, "imgVerifycodeLoading"));
        imgChangeVerifycode = (ImageView) rootView.findViewById(ResourceUtils.getId(ctx, "imgChangeVerifycode"));

        btnRegister = (Button) rootView.findViewById(ResourceUtils.getId(ctx, "btnRegister"));

        txtAgreement = (TextView) rootView.findViewById(ResourceUtils.getId(ctx, "txtAgreement"));

        initContent();
    }

    private void initContent() {
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Records an analytics tag before the controller closes the activity.
                TagRecorder.onTag(vc.getActivity(), TagCodes.getTag(82));
                vc.finishActivityFromController();
            }
        });

        edtAccount.setOnTouchListener(this);
        edtAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has focus and holds text. The focus
                // listener below applies the same rule when focus moves, so together they keep the
                // button in step.
                if (edtAccount.isFocused() && s.length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.GONE);
                }
                // Re-evaluates after every edit whether the register button can be enabled.
                checkInput();
            }
        });
        edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtAccount.getText().length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.GONE);
                }
            }
        });
        imgAccountDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing the text fires afterTextChanged, which hides this button and re-runs
                // checkInput.
                edtAccount.setText("");
            }
        });

        edtPass.setOnTouchListener(this);
        // 设置输入内容监听处理
        edtPass.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edtPass.isFocused() && s.length() > 0) {
                    imgPassDel.setVisibility(View.VISIBLE);
                } else {
                    imgPassDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });
        edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPass.getText().length() > 0) {
                    imgPassDel.setVisibility(View.VISIBLE);
                } else {
                    imgPassDel.setVisibility(View.GONE);
                }
            }
        });
        // 设置“软键盘”button点击监听处理
        edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // Any editor action on the password field, Enter included, only hides the soft
                // keyboard.
                vc.getViewControllerManager().hideSoftInput();
                // 拦截回车操作
                return true;
            }
        });

        imgPassDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                edtPass.setText("");
            }
        });

        imgPasswordShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getActivity(), TagCodes.getTag(101));
                // Example: with isPasswordShow true, a tap sets a password input type, clears the
                // flag and shows the hidden icon. The next tap sets the visible-password type and
                // the shown icon.
                if (isPasswordShow) {
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPasswordShow = false;
                    imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(vc.getContext(),
                            "bdp_account_icon_pwd_hidden"));
                } else {
                    edtPass
                            .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPasswordShow = true;
                    imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(vc.getContext(),
                            "bdp_account_icon_pwd_shown"));
                }
                // Setting the typeface again after the input type changes keeps one font in both
                // modes, since switching to a password type can change the field's typeface.
                edtPass.setTypeface(Typeface.SANS_SERIF);
            }
        });

        edtVerifycode.setOnTouchListener(this);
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
        imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                edtVerifycode.setText("");
            }
        });
        imgChangeVerifycode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TagRecorder.onTag(vc.getContext(), TagCodes.getTag(97));
                // Fetching a new captcha also clears the code field, in the callback's onStart.
                loadCaptchaImage();
            }
        });

        btnRegister.setOnTouchListener(this);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String account = edtAccount.getEditableText().toString();
                String password = edtPass.getEditableText().toString();
                // An empty account is reported before an empty password, and the request starts
                // only when both are present. Password length and captcha are not checked here;
                // checkInput decides when the button becomes enabled.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show(vc.getContext(), ResourceUtils.getStringId(vc.getContext(), "bdp_error_empty_username"));
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(vc.getContext(), ResourceUtils.getStringId(vc.getContext(), "bdp_error_empty_password"));

                } else {
                    // Tracks the click only for attempts that passed the empty checks, before the
                    // task is built.
                    ActionTracker.getInstance(vc.getActivity()).track("register_bridetra_click");
                    Context ctx = vc.getContext();
                    // The task's execute step performs the registration. On a pre-action failure
                    // it shows the error message and hides the loading status shown just before
                    // the task started.
                    ActionTask actionTask = new ActionTask(ctx) {
                        @Override
                        protected void onPreActionFail(Context context, int errorCode, String errorMsg) {
                            ToastUtils.show(context, errorMsg);
                            vc.loadStatusHide();
                        }

                        @Override
                        protected void execute(Context context) {
                            quickUserReg();
                            vc.loadStatusHide();
                        }
                    };
                    // Shows the loading status with no message before AccountActions runs the
                    // task; both task paths hide it again.
                    vc.loadStatusShow(null);
                    AccountActions.startRequest(vc.getContext(),actionTask);
                }
            }
        });

        txtAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getContext(), TagCodes.getTag(68));
                // Uses the cached URL when there is one. Otherwise it fetches the URL and keeps
                // the server value on result code 0 with non-empty data, or the fixed agreement
                // page in every other case, then opens it, so later taps skip the fetch.
                if (!TextUtils.isEmpty(agreementUrl)) {
                    WebActivity.show(vc.getContext(), null, agreementUrl);
                } else {
                    AccountActions.fetchRegisterUrl(vc.getContext(), new ICallback<String>() {
                        @Override
                        public void onCallback(int resultCode, String resultDesc, String data) {
                            if (resultCode == 0 && !TextUtils.isEmpty(data)) {
                                agreementUrl = data;
                            } else {
                                agreementUrl = URL_BAIDU_AGREEMENT;
                            }
                            WebActivity.show(vc.getContext(), null, agreementUrl);
                        }
                    });
                }
            }
        });

        // Sets the initial button state from whatever the fields hold right after inflation.
        checkInput();
    }

    /**
     * Sends the registration with the account normalized by AccountUtils, while password and
     * captcha are sent as typed. Result code 0 records two success events and sets the finish
     * result with the login string. Code 95 shows the forbidden-account dialog with a callback
     * that does nothing, and any other code shows resultDesc in a toast.
     */
    private void quickUserReg() {
        String userName = AccountUtils.normalizeAccount(edtAccount.getEditableText().toString());
        String password = edtPass.getEditableText().toString();
        String verifycode = edtVerifycode.getEditableText().toString();

        // This loading status uses the login message and is hidden first thing in the callback,
        // whatever the result.
        vc.loadStatusShow(ResourceUtils.getStringId(vc.getContext(), "bdp_dialog_loading_login"));
        AccountActions.startRegisterUsername(vc.getContext(), userName, password, verifycode, new ICallback<Object>() {

            @Override
            public void onCallback(final int resultCode, final String resultDesc, final Object data) {
                vc.loadStatusHide();
                if (resultCode == 0) {
                    ActionTracker.getInstance(vc.getActivity()).track("register_bridetra_success");
                    ActionTracker.getInstance(vc.getActivity()).track("register_success");
                    vc.setFinishActivityCallbackResult(resultCode, vc.getContext().
                            getString(ResourceUtils.getStringId(vc.getContext(), "bdp_passport_login")), null);
                } else if (resultCode == 95) {
                    // account is forbidden
                    AccountForbiddenProcessor.showAccountForbidden(vc.getActivity(), resultDesc,
                            new AccountCallback() {
                                @Override
                                public void onCallback() {
                                }
                            });
                } else {
                    ToastUtils.show(vc.getContext(), resultDesc);
                }
            }
        });
    }

    /**
     * Requests a captcha image only when the account service already holds a non-empty captcha
     * key; with no key nothing happens and the current image stays.
     */
    private void loadCaptchaImage() {
        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager
                    .getInstance()
                    .getAccountService()
                    .getCaptcha(new SapiCallback<GetCaptchaResult>() {
                        @Override
                        public void onSuccess(GetCaptchaResult result) {
                            LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                            // The image arrives as encoded bytes and is decoded in full into a
                            // bitmap for the captcha view.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0,
                                    result.captchaImage.length);
                            imgVerifycode.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailure(GetCaptchaResult result) {
                            // On failure only a debug log is written; onFinish still brings the
                            // image view back.
                            LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                        }

                        @Override
                        public void onStart() {
                            // Swaps the image for the loading animation and clears the old code,
                            // which also re-runs checkInput through the text watcher.
                            setVerifyCodeLoading(true);
                            edtVerifycode.setText("");
                        }

                        @Override
                        public void onFinish() {
                            setVerifyCodeLoading(false);
                        }
                    });
        }
    }

    /**
     * Only ever enables the button. It returns early, leaving the button's state as it is, when
     * the account is empty, the password is shorter than six characters, or the captcha row is
     * visible with an empty code. Example: an account, a six-character password and a hidden
     * captcha row lead to an enabled button.
     */
    private void checkInput() {
        String account = edtAccount.getEditableText().toString();
        String pass = edtPass.getEditableText().toString();
        String verifyCode = edtVerifycode.getEditableText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pass) || pass.length() < 6) {
            return;
        }
        // A captcha is required only while its row is visible.
        if (linVerifycode.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
            return;
        }
        btnRegister.setEnabled(true);
    }

    /**
     * Shows or removes the whole captcha row; GONE rather than INVISIBLE lets the layout close the
     * gap, and checkInput reads this visibility.
     */
    private void setVerifyCodeVisibility(boolean visible) {
        if (visible) {
            linVerifycode.setVisibility(View.VISIBLE);
        } else {
            linVerifycode.setVisibility(View.GONE);
        }
    }

    /**
     * While loading, the captcha image is hidden with INVISIBLE so the row keeps its size, and the
     * frame animation held as the loading view's background runs. The casts expect that background
     * to be an AnimationDrawable.
     */
    private void setVerifyCodeLoading(boolean isLoading) {
        if (isLoading) {
            imgVerifycode.setVisibility(View.INVISIBLE);
            imgVerifycodeLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) imgVerifycodeLoading.getBackground()).start();
        } else {
            imgVerifycode.setVisibility(View.VISIBLE);
            imgVerifycodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) imgVerifycodeLoading.getBackground()).stop();
        }
    }

    /**
     * Clears opStatRequired on the first call; the event itself is not read, and later calls
     * change nothing.
     */
    protected void opStat(StatEvent statEvent) {
        if (opStatRequired) {
            opStatRequired = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so focus, typing and clicks proceed
        // normally.
        return false;
    }

    /**
     * Builds the view again if the root is null, then returns it.
     */
    public View getView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }
}
