/*
 * Lets a user sign in to a passport account from inside the SDK's login activity and hands the
 * resulting session to a listener. onCreateView binds the widgets and onInitView wires them,
 * selecting the login tab; every text edit re-runs checkInput, which enables the submit button.
 * Submit runs an ActionTask through AccountActions, whose execute calls doSubmit and, on the login
 * tab, passportLogin. The passport callbacks may reveal and load a captcha, open a proxy activity,
 * or ask the user to pick a login type, and each of these paths leads back to passportLogin or on
 * to doUpgrade. doUpgrade reads the bduss session and passes it to listener.onLoggedIn.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.SapiLoginProxyActivity;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.LoginResult;

/**
 * A single onClick handles every clickable widget by comparing the clicked view against the bound
 * fields, so each new clickable widget needs both a setOnClickListener(this) call in onInitView
 * and a branch in onClick.
 */
public class UserUpgradeViewController extends ViewController implements View.OnClickListener {

    /**
     * Tab indices stored in curIndex; setTab and doSubmit both switch on these values, so any new
     * tab needs a case in each.
     */
    private static final int INDEX_LOGIN = 0;
    private static final int INDEX_REGISTER = 1;

    private TextView txtTabLogin, txtTabRegister;
    private EditText edtAccount;
    private ImageView imgAccountDel;
    private EditText edtPass;
    private ImageView imgPassDel;
    private ImageView imgShowPwd;
    private LinearLayout linVerifycode;
    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycode;
    private ImageView imgVerifycodeLoading;
    private ImageView imgChangeVerifycode;
    private Button btnSubmit;
    private TextView txtFastUpgrade;
    private ImageView imgClose;
    /**
     * Set only by setTab; decides the hint, the button label and which submit path doSubmit takes.
     */
    private int curIndex;
    /**
     * Starts true, so the first tap on imgShowPwd applies the masked password input type and the
     * hidden icon; afterwards it always records the state produced by the last toggle.
     */
    private boolean isPasswordShow = true;

    /**
     * May stay null; every call site checks it before use.
     */
    private OnUserUpgradeActionListener listener;

    public UserUpgradeViewController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Layout and view ids are resolved by resource name through ResourceUtils, so each name
        // here must exist in the host's resources or the lookups below yield unusable views.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity,
                "bdp_view_controller_user_upgrade"), null);
        this.txtTabLogin = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtTabLogin"));
        this.txtTabRegister = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtTabRegister"));
        this.edtAccount = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtAccount"));
        this.imgAccountDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgAccountDel"));
        this.edtPass = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtPass"));
        this.imgPassDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgPassDel"));
        this.imgShowPwd = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgShowPwd"));
        this.linVerifycode = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "linVerifycode"));
        this.edtVerifycode = (EditText) view.findViewById(ResourceUtils.getId(activity, "edtVerifycode"));
        this.imgVerifycodeDel = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgVerifycodeDel"));
        this.imgVerifycode = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgVerifycode"));
        this.imgVerifycodeLoading = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgVerifycodeLoading"));
        this.imgChangeVerifycode = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgChangeVerifycode"));
        this.btnSubmit = (Button) view.findViewById(ResourceUtils.getId(activity, "btnSubmit"));
        this.txtFastUpgrade = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtFastUpgrade"));
        this.imgClose = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgClose"));
        // The submit text colour is forced to opaque white in code, whatever the layout sets.
        this.btnSubmit.setTextColor(Color.parseColor("#ffffffff"));
        return view;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        this.txtTabLogin.setOnClickListener(this);
        this.txtTabRegister.setOnClickListener(this);

        this.edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon shows only while the field both has focus and holds text;
                // INVISIBLE rather than GONE keeps the field's width stable as the icon toggles.
                if (edtAccount.isFocused() && s.length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }
                // Each edit re-evaluates whether submit may be enabled.
                checkInput();
            }
        });

        // Focus can change without any edit, so the same visibility rule is applied again here;
        // otherwise the icon would linger on a field the user has left.
        this.edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtAccount.getText().length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        this.imgAccountDel.setOnClickListener(this);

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
                    imgPassDel.setVisibility(View.INVISIBLE);
                }
                checkInput();
                edtPass.setTag(null);
            }
        });

        this.edtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPass.getText().length() > 0) {
                    imgPassDel.setVisibility(View.VISIBLE);
                } else {
                    imgPassDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Every editor action, whatever its actionId, only hides the keyboard and is consumed;
        // pressing the keyboard's action key never submits.
        this.edtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });

        this.imgPassDel.setOnClickListener(this);
        this.imgShowPwd.setOnClickListener(this);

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
                    // Unlike the account and password icons, this one uses GONE, so the captcha
                    // row's layout collapses around it when hidden.
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });

        this.edtVerifycode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtVerifycode.getText().length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.GONE);
                }
            }
        });

        this.imgVerifycodeDel.setOnClickListener(this);

        this.imgChangeVerifycode.setOnClickListener(this);

        this.btnSubmit.setOnClickListener(this);

        this.imgClose.setOnClickListener(this);

        this.txtFastUpgrade.setOnClickListener(this);

        // Starting on the login tab also runs checkInput through setTab, so submit begins disabled
        // while the fields are empty.
        setTab(INDEX_LOGIN);
    }

    /**
     * Updates the account hint, tab colours and button label for the chosen tab, then re-checks
     * the inputs; it does not clear any typed text, so values carry across tabs.
     */
    private void setTab(int index) {
        curIndex = index;
        switch (curIndex) {
            case INDEX_LOGIN:
                this.edtAccount.setHint(ResourceUtils.getStringId(getContext(), "bdp_account_login_hint_account_baidu"));
                this.txtTabLogin.setTextColor(Color.parseColor("#ffffffff"));
                this.txtTabRegister.setTextColor(Color.parseColor("#ff90bcff"));
                this.btnSubmit.setText(ResourceUtils.getStringId(getContext(),
                        "bdp_account_upgrade_btn_login"));
                // The fast-upgrade link appears only on the login tab and only when DeviceUtils
                // reports registration as supported; the register tab always hides it.
                if(!DeviceUtils.isRegisterSupported(getContext())) {
                    this.txtFastUpgrade.setVisibility(View.INVISIBLE);
                } else {
                    this.txtFastUpgrade.setVisibility(View.VISIBLE);
                }
                break;
            case INDEX_REGISTER:
                this.edtAccount.setHint(ResourceUtils.getStringId(getContext(), "bdp_account_register_hint_account_baidu"));
                this.txtTabLogin.setTextColor(Color.parseColor("#ff90bcff"));
                this.txtTabRegister.setTextColor(Color.parseColor("#ffffffff"));
                this.btnSubmit.setText(ResourceUtils.getStringId(getContext(),
                        "bdp_account_upgrade_btn_register"));
                this.txtFastUpgrade.setVisibility(View.INVISIBLE);
                break;
        }
        checkInput();
    }

    /**
     * Submit is enabled only when account and password are non-empty and, if the captcha row is
     * visible, the code is too. Example: account "a", password "x", captcha row visible, code ""
     * gives disabled; once the row is GONE the same inputs give enabled.
     */
    private void checkInput() {
        String account = this.edtAccount.getEditableText().toString();
        String passwrod = this.edtPass.getEditableText().toString();
        String verifyCode = this.edtVerifycode.getEditableText().toString();
        if (TextUtils.isEmpty(account)) {
            this.btnSubmit.setEnabled(false);
            return;
        }

        if (TextUtils.isEmpty(passwrod)) {
            this.btnSubmit.setEnabled(false);
            return;
        }

        // The captcha row is shown only by the captcha-required callback, so before that the code
        // field is ignored here.
        if (this.linVerifycode.getVisibility() == View.VISIBLE && TextUtils.isEmpty(verifyCode)) {
            this.btnSubmit.setEnabled(false);
            return;
        }
        this.btnSubmit.setEnabled(true);
    }

    /**
     * Requests a captcha only when the account service already holds a captcha key; with no key
     * nothing happens, not even the loading spinner.
     */
    private void loadCaptchaImage() {

        if (!TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey())) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                    // Decodes the raw image bytes; BitmapFactory returns null for bytes it cannot
                    // decode, which leaves the image view empty.
                    Bitmap bmp = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                    imgVerifycode.setImageBitmap(bmp);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }


                @Override
                public void onStart() {
                    // Clearing the old code fires the watcher, which re-runs checkInput and
                    // disables submit while the visible row has no code.
                    setVerifyCodeLoading(true);
                    edtVerifycode.setText("");
                }

                @Override
                public void onFinish() {
                    // Runs on success and on failure alike, so after a failed fetch the previous
                    // bitmap is shown again.
                    setVerifyCodeLoading(false);
                }
            });
        }
    }

    /**
     * Swaps the captcha image and the spinner; the cast requires the spinner's background to be an
     * AnimationDrawable, otherwise a ClassCastException is thrown.
     */
    private void setVerifyCodeLoading(boolean loading) {
        if (loading) {
            imgVerifycode.setVisibility(View.INVISIBLE);
            imgVerifycodeLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable)imgVerifycodeLoading.getBackground()).start();
        } else {
            imgVerifycode.setVisibility(View.VISIBLE);
            imgVerifycodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable)imgVerifycodeLoading.getBackground()).stop();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the tab already selected is ignored, so setTab and its re-check run only on a
        // real switch.
        if (v == txtTabLogin) { // 切换登录
            if (curIndex != INDEX_LOGIN) {
                setTab(INDEX_LOGIN);
            }
        } else if (v == txtTabRegister) { // 切换注册
            if (curIndex != INDEX_REGISTER) {
                setTab(INDEX_REGISTER);
            }
        } else if (v == imgAccountDel) { // 用户名
            // Clearing the account also clears the password, since a password typed for another
            // account no longer applies.
            this.edtAccount.setText("");
            this.edtPass.setText("");
        } else if (v == imgPassDel) { // 密码
            this.edtPass.setText("");
        } else if (v == imgShowPwd) {
            //设置密码是否显示
            if (isPasswordShow) {
                // Combining TYPE_CLASS_TEXT with the password variation masks the input; the
                // visible-password variation shows it again.
                edtPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
                isPasswordShow = false;
                imgShowPwd.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_pwd_hidden"));

            } else {
                edtPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        | InputType.TYPE_CLASS_TEXT);
                isPasswordShow = true;
                imgShowPwd.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_account_icon_pwd_shown"));
            }
            // Changing to a password input type can switch the field to a monospace typeface, so
            // sans-serif is set again after each toggle to keep the font unchanged.
            edtPass.setTypeface(Typeface.SANS_SERIF);
        } else if (v == imgVerifycodeDel) { // 验证码
            this.edtVerifycode.setText("");
        } else if (v == imgChangeVerifycode) { // 更新验证码
            try {
                // Analytics errors are caught so that a failed tag never stops the captcha
                // refresh.
                TagRecorder.onTag(getContext(), TagCodes.getTag(88));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            loadCaptchaImage();
        } else if (v == btnSubmit) { // 提交
            // AccountActions.startRequest decides whether execute or onPreActionFail runs; both
            // paths hide the loading status shown just below. execute hides it as soon as doSubmit
            // returns, and the login callbacks then show their own status.
            ActionTask actionTask = new ActionTask(getContext()) {
                @Override
                protected void onPreActionFail(Context context, int code, String msg) {
                    ToastUtils.show(context, msg);
                    loadStatusHide();
                }

                @Override
                protected void execute(Context context) {
                    doSubmit();
                    loadStatusHide();
                }
            };
            // Progress is shown before the request starts, so it covers the pre-action phase.
            loadStatusShow(null);
            AccountActions.startRequest(getContext(), actionTask);
        } else if (v == imgClose) {
            try {
                // As above, tag errors are caught so closing still reaches showPrevious.
                TagRecorder.onTag(getContext(), TagCodes.getTag(83));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            showPrevious(null);
        } else if (v == txtFastUpgrade) { // 快速注册登录
            // With no listener set, the link does nothing.
            if (listener != null) {
                listener.onFastUpgrade();
            }
        }
    }

    /**
     * Records a tab-specific tag, then starts that tab's submit path; any other curIndex value
     * does nothing.
     */
    private void doSubmit() {
        switch (curIndex) {
            case INDEX_LOGIN:
                TagRecorder.onTag(getContext(), TagCodes.getTag(47));
                // MERGE is tried first; if the service reports a login-type conflict, the dialog
                // re-enters passportLogin with PHONE or USERNAME.
                passportLogin(LoginDTO.LoginType.MERGE);
                break;
            case INDEX_REGISTER:
                TagRecorder.onTag(getContext(), TagCodes.getTag(48));
                quickUserReg();
                break;
            default:
                break;
        }
    }

    /**
     * Request code used both to launch the proxy activity and to recognise its result in the
     * listener registered by passportLogin.
     */
    private int passLoginProxyRequestCode = 1;

    private void passportLogin(LoginDTO.LoginType loginType) {
        // Only the account is normalised; password and captcha are sent as typed, and the captcha
        // is sent empty when the row was never shown.
        String name = AccountUtils.normalizeAccount(edtAccount.getEditableText().toString());
        String pass = edtPass.getEditableText().toString();
        String verifyCode = edtVerifycode.getEditableText().toString();

        LoginDTO loginDTO = new LoginDTO();
        loginDTO.account = name;
        loginDTO.password = pass;
        loginDTO.captcha = verifyCode;
        loginDTO.loginType = loginType;

        ((LoginActivity) getActivity()).setOnActivityResultListener(new LoginActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == passLoginProxyRequestCode) {
                    if (resultCode == Activity.RESULT_OK) {
                        doUpgrade();
                    }
                }
            }
        });

        SapiAccountManager.getInstance().getAccountService().login(new LoginCallback() {
            @Override
            public void onCaptchaRequired(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login captcha required");
                setVerifyCodeVisibility(true);
                edtVerifycode.requestFocus();
                checkInput();
                loadCaptchaImage();
            }

            @Override
            public void onSuccess(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login success");
                doUpgrade();
            }

            @Override
            public void onStart() {
                loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));
            }

            @Override
            public void onFinish() {
                loadStatusHide();
            }

            @Override
            public void onFailure(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login fail");
                // Uses the service's message when a result is present and falls back to a generic
                // login-failure string for a null result.
                String resultMsg = result != null ? result.getResultMsg() : getActivity().getString(ResourceUtils.getStringId(getActivity(), "bdp_error_fail_login"));
                ToastUtils.show(getContext(),resultMsg);
                LogUtils.debug("BaiduPlatformSDK", "pass login in upgrade failed.");
            }

            @Override
            public void onProxyActionRequired(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login proxy action required");
                // Opens the proxy page from the result's action title and URL; its outcome returns
                // through the activity-result listener registered above.
                SapiLoginProxyActivity.show(getActivity(),
                        result.action.actionTitle,
                        result.action.actionUrl,
                        passLoginProxyRequestCode);
            }

            @Override
            public void onLoginTypeConflict(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login login type conflict");
                showLoginTypeConfirmDialog();
            }
        }, loginDTO);
    }

    private void quickUserReg() {
    }

    /**
     * Shows the loading status and does not hide it here; the listener receives the bduss session
     * value read from SapiAccountManager, and with no listener set the status stays shown.
     */
    private void doUpgrade() {
        loadStatusShow(ResourceUtils.getStringId(getContext(), "bdp_dialog_loading_login"));
        final String bduss= SapiAccountManager.getInstance().getSession("bduss");
        if (listener != null) {
            listener.onLoggedIn(bduss);
        }
    }

    /**
     * Submission rules depend on this: checkInput only demands a captcha while the row is VISIBLE.
     */
    private void setVerifyCodeVisibility(boolean visibility) {
        if (visibility) {
            this.linVerifycode.setVisibility(View.VISIBLE);
        } else {
            this.linVerifycode.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is skipped while the activity is finishing. Each button dismisses it, then calls
     * passportLogin again with its own login type, re-reading the current field values.
     */
    private void showLoginTypeConfirmDialog() {
        Activity activity = getActivity();
        if (!activity.isFinishing()) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setContent(activity.getString(ResourceUtils.getStringId(activity, "bdp_account_login_type_confirm")));
            dialog.setButtonA(activity.getString(ResourceUtils.getStringId(activity, "bdp_account_login_type_confirm_phone")), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    passportLogin(LoginDTO.LoginType.PHONE);
                }
            });
            dialog.setButtonB(activity.getString(ResourceUtils.getStringId(activity, "bdp_account_login_type_confirm_username")), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    passportLogin(LoginDTO.LoginType.USERNAME);
                }
            });
            dialog.show();
        }
    }

    /**
     * Callbacks to the host: onLoggedIn gets the bduss session once login succeeds, and
     * onFastUpgrade fires from the fast-upgrade link.
     */
    public interface OnUserUpgradeActionListener {
        void onLoggedIn(String session);

        void onFastUpgrade();
    }

    /**
     * May be called at any time and with null; later events use whichever listener is set at that
     * moment.
     */
    public void setOnUserUpgradeActionListener(OnUserUpgradeActionListener listener) {
        this.listener = listener;
    }
}
