/*
 * Builds and drives a username-and-password registration form that is not itself a ViewController
 * but is hosted by the one passed in. It uses that controller's context, activity, loading overlay
 * and finish result. The constructor inflates the layout and wires every listener. Each edit to
 * the account, password or captcha field reruns checkInput, which enables the register button only
 * when the form is complete. Pressing register checks the fields, records analytics, then runs an
 * ActionTask whose execute step calls quickUserReg, which submits the values and reports the
 * outcome to the host. The agreement link fetches its URL on first use and caches it.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.utils.StatEvent;

import java.util.Hashtable;

/**
 * Implements OnTouchListener only so it can attach itself to the three edit fields and the
 * register button; onTouch returns false, so every touch still reaches each view's normal
 * handling.
 */
public class RegisterBridetraByUsernameViewController implements OnTouchListener {
    /**
     * Fallback agreement page, used when fetchRegisterUrl reports a nonzero code or returns empty
     * data.
     */
    private static final String URL_BAIDU_AGREEMENT = "http://wappass.baidu.com/passport/agreement";

    private View rootView;
    private TextView txtBack;
    private ImageView imgClose;
    private EditText edtAccount;
    private ImageView imgAccountDel;
    private EditText edtPass;
    private ImageView imgPassDel;
    private ImageView imgPasswordShow;
    /**
     * Container of the captcha row; checkInput requires a captcha only while this container is
     * VISIBLE.
     */
    private LinearLayout linVerifycode;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycode;
    private ImageView imgVerifycodeLoading;
    private ImageView imgChangeVerifycode;
    private Button btnRegister;
    private TextView txtAgreement;

    /**
     * Records which input type the toggle last applied: true means the visible-password variation,
     * so the first tap switches the field to masked text.
     */
    private boolean isPasswordShow = true;
    /**
     * Cleared by the first opStat call and never set back to true in this class.
     */
    private boolean opStatRequired = true;
    /**
     * Host controller; it must be non-null because initView reads its context straight away and
     * every listener calls back into it.
     */
    private ViewController vc;
    private boolean isBaiduChannel = false;
    /**
     * Stays null until the first agreement click; after that it holds either the fetched URL or
     * the fallback, so later clicks open the page without another request.
     */
    private String agreementUrl;

    /**
     * Builds the view eagerly, so getView normally returns this same inflated root.
     */
    public RegisterBridetraByUsernameViewController(ViewController vc, boolean isBaiduChannel) {
        this.vc = vc;
        this.isBaiduChannel = isBaiduChannel;

        initView();
    }

    /**
     * Inflates with a null parent, so layout parameters come from whichever container the host
     * adds rootView to. Ids are looked up by name through ResourceUtils; a name missing from the
     * layout leaves its field null, and initContent then dereferences it.
     */
    private void initView() {
        Context context = this.vc.getContext();

        this.rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bdp_view_controller_account_register_bridetra_username"), null);

        this.txtBack = (TextView) this.rootView.findViewById(ResourceUtils.getId(context, "txtBack"));
        this.imgClose = (ImageView) this.rootView.findViewById(ResourceUtils.getId(context, "imgClose"));
        this.edtAccount = (EditText) this.rootView.findViewById(ResourceUtils.getId(context, "edtAccount"));
        this.imgAccountDel = (ImageView) this.rootView.findViewById(ResourceUtils.getId(context, "imgAccountDel"));
        this.edtPass = (EditText) this.rootView.findViewById(ResourceUtils.getId(context, "edtPass"));
        this.imgPassDel = (ImageView) this.rootView.findViewById(ResourceUtils.getId(context, "imgPassDel"));
        this.imgPasswordShow = (ImageView) this.rootView.findViewById(ResourceUtils.getId(context, "imgPasswordShow"));
        this.linVerifycode = (LinearLayout) this.rootView.findViewById(ResourceUtils.getId(context, "linVerifycode"));
        this.edtVerifycode = (EditText) this.rootView.findViewById(ResourceUtils.getId(context, "edtVerifycode"));
        this.imgVerifycodeDel = (ImageView) this.rootView.findViewById(ResourceUtils.getId(context, "imgVerifycodeDel"));
        this.imgVerifycode = (ImageView) this.rootView.findViewById(ResourceUtils.getId(context, "imgVerifycode"));
        this.imgVerifycodeLoading = (ImageView) this.rootView.findViewById(ResourceUtils.getId(context, "imgVerifycodeLoading"));
        this.imgChangeVerifycode = (ImageView) this.rootView.findViewById(ResourceUtils.getId(context, "imgChangeVerifycode"));
        this.btnRegister = (Button) this.rootView.findViewById(ResourceUtils.getId(context, "btnRegister"));
        this.txtAgreement = (TextView) this.rootView.findViewById(ResourceUtils.getId(context, "txtAgreement"));

        // Must run after all the lookups above, because it attaches listeners to each of those
        // fields.
        initContent();
    }

    /**
     * Wires every control, then calls checkInput once so the register button starts disabled while
     * the fields are empty.
     */
    private void initContent() {
        this.imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is recorded before the host activity is finished, so the event is logged
                // even though the screen closes.
                TagRecorder.onTag(vc.getActivity(), TagCodes.getTag(82));
                vc.finishActivityFromController();
            }
        });

        // 账号输入框
        this.edtAccount.setOnTouchListener(this);
        this.edtAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and holds text. For example,
                // typing the first character shows it, and deleting the last character hides it.
                if (edtAccount.isFocused() && s.length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.GONE);
                }

                // Re-evaluated after every edit so the register button always reflects the current
                // contents.
                checkInput();
            }
        });
        // Mirrors the watcher on focus changes, so moving to another field hides this clear icon
        // even when text remains.
        this.edtAccount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtAccount.getText().length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.GONE);
                }
            }
        });
        this.imgAccountDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the icon and disables the
                // register button through checkInput.
                edtAccount.setText("");
            }
        });

        // 密码输入框
        this.edtPass.setOnTouchListener(this);
        this.edtPass.addTextChangedListener(new TextWatcher() {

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
        this.edtPass.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPass.getText().length() > 0) {
                    imgPassDel.setVisibility(View.VISIBLE);
                } else {
                    imgPassDel.setVisibility(View.GONE);
                }
            }
        });
        // Any editor action, Done or Enter included, only hides the soft keyboard. Returning true
        // consumes the action, so the keyboard never submits the registration.
        this.edtPass.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                vc.getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        this.imgPassDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtPass.setText("");
            }
        });
        this.imgPasswordShow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getActivity(), TagCodes.getTag(101));

                // Flag true means the text is currently visible, so this branch masks it with the
                // plain password variation; the else branch restores the visible-password
                // variation.
                if (isPasswordShow) {
                    edtPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                    isPasswordShow = false;

                    imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(vc.getContext(),
                            "bdp_account_icon_pwd_hidden"));
                } else {
                    edtPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPasswordShow = true;

                    imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(vc.getContext(),
                            "bdp_account_icon_pwd_shown"));
                }
                // Switching to a password input type also switches the field to a monospace
                // typeface, so sans-serif is reapplied after each toggle to keep the look the
                // same.
                edtPass.setTypeface(Typeface.SANS_SERIF);
            }
        });

        // 验证码输入框
        this.edtVerifycode.setOnTouchListener(this);
        this.edtVerifycode.addTextChangedListener(new TextWatcher() {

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
        this.edtVerifycode.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtVerifycode.getText().length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
            }
        });
        this.imgVerifycodeDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtVerifycode.setText("");
            }
        });
        // Records the tag, then requests a new image; loadCaptchaImage does nothing unless the
        // account service already holds a captcha key.
        this.imgChangeVerifycode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getContext(), TagCodes.getTag(97));
                loadCaptchaImage();
            }
        });

        // 注册按钮
        this.btnRegister.setOnTouchListener(this);
        this.btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is checked here as typed and is normalized only later, in
                // quickUserReg.
                String account = edtAccount.getEditableText().toString();
                String password = edtPass.getEditableText().toString();

                // An empty account is reported before an empty password. The six-character and
                // captcha rules of checkInput are not checked again here.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.show(vc.getContext(), ResourceUtils.getStringId(vc.getContext(),
                            "bdp_error_empty_username"));
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(vc.getContext(), ResourceUtils.getStringId(vc.getContext(),
                            "bdp_error_empty_password"));
                } else {
                    // The click is logged to BiRecorder under sdkvdetail and to ActionTracker
                    // before any request starts.
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("actionname", "register_bridetra_click");
                    BiRecorder.recordEvent("sdkvdetail", params);
                    ActionTracker.getInstance(vc.getActivity()).track("register_bridetra_click");

                    // AccountActions.startRequest runs this task. If its preliminary step fails,
                    // onPreActionFail toasts the message and hides the overlay; otherwise execute
                    // starts the registration.
                    ActionTask task = new ActionTask(vc.getContext()) {

                        @Override
                        protected void onPreActionFail(Context context, int errorCode,
                                                       String errorMsg) {
                            ToastUtils.show(context, errorMsg);

                            vc.loadStatusHide();
                        }

                        @Override
                        protected void execute(Context context) {
                            quickUserReg();

                            vc.loadStatusHide();
                        }

                    };
                    // Shown before startRequest so it covers the whole request; each path of the
                    // task hides it again.
                    vc.loadStatusShow(null);
                    AccountActions.startRequest(vc.getContext(), task);
                }

            }
        });

        // 协议.
        this.txtAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getContext(), TagCodes.getTag(68));
                if (!TextUtils.isEmpty(agreementUrl)) {
                    WebActivity.show(vc.getContext(), null, agreementUrl);
                } else {
                    // On the first click, a zero result code with non-empty data caches the
                    // fetched URL, and any other outcome caches the fallback. The page opens in
                    // WebActivity either way.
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

        checkInput();
    }

    /**
     * Reads the current field values, normalizing the account through AccountUtils, and shows the
     * overlay with the login text. It then submits the values through
     * AccountActions.startRegisterUsername. The callback hides the overlay before handling the
     * result. If the captcha row was left blank, an empty captcha string is sent.
     */
    private void quickUserReg() {
        String userName = AccountUtils.normalizeAccount(edtAccount.getEditableText().toString());
        String pass = edtPass.getEditableText().toString();
        String verifyCode = edtVerifycode.getEditableText().toString();

        vc.loadStatusShow(ResourceUtils.getStringId(vc.getContext(), "bdp_dialog_loading_login"));

        AccountActions.startRegisterUsername(vc.getContext(), userName, pass, verifyCode, new ICallback<Object>() {

            @Override
            public void onCallback(int errorCode, String errorMsg, Object data) {
                vc.loadStatusHide();

                // On code 0, register_bridetra_success, register_success and login_success are
                // each recorded to both analytics sinks. It then sets the host's finish result to
                // code 0 with the localized login text; the activity itself is not finished here.
                if (errorCode == 0) {
                    Hashtable<String, String> params = new Hashtable<String, String>();
                    params.put("actionname", "register_bridetra_success");
                    BiRecorder.recordEvent("sdkvdetail", params);

                    params = new Hashtable<String, String>();
                    params.put("actionname", "register_success");
                    BiRecorder.recordEvent("sdkvdetail", params);

                    ActionTracker.getInstance(vc.getActivity()).track("register_bridetra_success");
                    ActionTracker.getInstance(vc.getActivity()).track("register_success");

                    params = new Hashtable<String, String>();
                    params.put("actionname", "login_success");
                    BiRecorder.recordEvent("sdkvdetail", params);

                    ActionTracker.getInstance(vc.getActivity()).track("login_success");

                    vc.setFinishActivityCallbackResult(0, vc.getContext().getString(ResourceUtils.getStringId(vc.getContext(), "bdp_passport_login")), null);
                } else if (errorCode == 95) {
                    AccountForbiddenProcessor.showAccountForbidden(vc.getActivity(), errorMsg, new AccountCallback() {
                        @Override
                        public void onCallback() {
                        }
                    });
                } else {
                    ToastUtils.show(vc.getContext(), errorMsg);
                }

            }

        });
    }

    /**
     * Asks the sapi2 account service for a new captcha, but only when the service holds a
     * non-empty captcha key; otherwise the current image stays. onStart shows the spinner and
     * clears the typed code, onSuccess decodes the returned bytes into the image view, and
     * onFinish restores the image slot.
     */
    private void loadCaptchaImage() {
        if ((!TextUtils
                .isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey()))) {
            SapiAccountManager.getInstance().getAccountService()
                    .getCaptcha(new SapiCallback<GetCaptchaResult>() {

                        @Override
                        public void onSuccess(GetCaptchaResult response) {
                            LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                            // decodeByteArray returns null for bytes it cannot decode, and setting
                            // a null bitmap leaves the image view empty.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(response.captchaImage, 0,
                                    response.captchaImage.length);
                            imgVerifycode.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailure(GetCaptchaResult response) {
                            // A failure is only logged; the previous image shows again once
                            // onFinish runs.
                            LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                        }

                        @Override
                        public void onStart() {
                            setVerifyCodeLoading(true);
                            // Clearing through setText fires the captcha watcher, which disables
                            // the register button while the captcha row is visible.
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
     * Enables the register button only when these all hold: the account and password are
     * non-empty, the password has at least 6 characters, and the captcha is non-empty whenever its
     * row is visible. For example, a 5-character password keeps the button disabled; a sixth
     * character enables it when no captcha is required.
     */
    private void checkInput() {
        String userName = edtAccount.getEditableText().toString();
        String pass = edtPass.getEditableText().toString();
        String code = edtVerifycode.getEditableText().toString();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pass)) {
            btnRegister.setEnabled(false);
            return;
        } else if (pass.length() < 6) {
            btnRegister.setEnabled(false);
            return;
        } else if (linVerifycode.getVisibility() == View.VISIBLE && TextUtils.isEmpty(code)) {
            btnRegister.setEnabled(false);
            return;
        }

        btnRegister.setEnabled(true);
    }

    /**
     * GONE removes the row from the layout entirely. checkInput reads this visibility but is not
     * rerun here, so the button state catches up on the next edit.
     */
    private void setVerifyCodeVisibility(boolean isVisible) {
        if (isVisible) {
            linVerifycode.setVisibility(View.VISIBLE);
        } else {
            linVerifycode.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the captcha slot's size while the image and spinner trade places. The
     * loading view's background must be an AnimationDrawable, or the cast throws
     * ClassCastException.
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
     * The event argument is never read; the only effect is clearing the flag on the first call.
     */
    protected void opStat(StatEvent event) {
        if (opStatRequired) {
            opStatRequired = false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Re-inflates only when rootView is null. Because the constructor already called initView,
     * this normally returns the existing view with its listeners attached.
     */
    public View getView() {
        if (null == this.rootView) {
            initView();
        }
        return this.rootView;
    }
}
