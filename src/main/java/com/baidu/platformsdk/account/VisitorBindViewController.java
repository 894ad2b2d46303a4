/*
 * Lets the logged-in user bind a phone number or email address, with a password and a verification
 * code, to the current account. Guests and other users follow the same screen but call different
 * request methods; the non-guest methods also pass the passport access token. A code request that
 * succeeds records the target account in verifyAccount and starts a countdown on the get-code
 * button. The complete button is enabled only while the typed account still equals verifyAccount
 * and the password and code fields are non-empty. Completing shows a loading state, and each bind
 * callback hides it, then opens a follow-up screen, finishes the activity or shows the error.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.util.TimerHandler;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.utils.AutoCompleteUtils;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.AccountNameMask;
import com.baidu.platformsdk.utils.ResStringUtils;
import com.baidu.platformsdk.utils.ToastUtils;

/**
 * onInitView reads every view field assigned in onCreateView, so the view must be created before
 * it is initialised.
 */
public class VisitorBindViewController extends ViewController {

    private TextView txtTitle;
    private ImageView imgClose;
    private TextView txtTip;

    private AutoCompleteTextView actvAccount;
    private ImageView imgAccountDel;

    private EditText edtPassword;
    private ImageView imgPasswordShow;
    private ImageView imgPasswordDel;

    private EditText edtVerifycode;
    private ImageView imgVerifycodeDel;
    private Button btnGetVerifycode;

    private TextView txtLoginMail;

    private Button btnComplete;

    /**
     * Read and flipped only by the show-password click handler; while false, the next click
     * switches the field to visible-password input.
     */
    private boolean isPasswordShow = false; // 是否显示密码，默认不显示

    /**
     * Stays null until the first successful code request; each later success replaces it with a
     * new handler, and editing the account stops a running one.
     */
    private ResetVerifyCodeGettingHandler codeGettingHandler;

    /**
     * Assigned only in handleSendCodeCallback on success, so it stays null until a code is sent;
     * checkInput, the mail-login link and the success tip all read it.
     */
    private String verifyAccount; // 验证码绑定的手机号，或邮箱

    /**
     * Fetched once here; isGuest() on it selects the guest or the token-based request methods in
     * both click handlers.
     */
    private BDPlatformUser user;

    public VisitorBindViewController(ViewControllerManager manager) {
        super(manager);

        // If no logged-in user is returned, the hosting activity is asked to finish.
        user = BDPlatformSDK.getInstance().getLoginUserInternal(getContext());
        if (null == user) {
            finishActivityFromController();
        }
    }

    @Override
    protected View onCreateView(Activity activity) {
        // The layout and every view id are looked up by resource name at runtime through
        // ResourceUtils rather than through generated constants.
        View rootView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_account_visitor_bind"), null);
        txtTitle = (TextView) rootView.findViewById(ResourceUtils.getId(getContext(), "txtTitle"));
        imgClose = (ImageView) rootView.findViewById(ResourceUtils.getId(getContext(), "imgClose"));
        txtTip = (TextView) rootView.findViewById(ResourceUtils.getId(getContext(), "txtTip"));
        actvAccount = (AutoCompleteTextView) rootView.findViewById(ResourceUtils.getId(getContext(), "actvAccount"));
        imgAccountDel = (ImageView) rootView.findViewById(ResourceUtils.getId(getContext(), "imgAccountDel"));
        edtPassword = (EditText) rootView.findViewById(ResourceUtils.getId(getContext(), "edtPassword"));
        imgPasswordDel = (ImageView) rootView.findViewById(ResourceUtils.getId(getContext(), "imgPasswordDel"));
        imgPasswordShow = (ImageView) rootView.findViewById(ResourceUtils.getId(getContext(), "imgPasswordShow"));
        edtVerifycode = (EditText) rootView.findViewById(ResourceUtils.getId(getContext(), "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceUtils.getId(getContext(), "imgVerifycodeDel"));
        btnGetVerifycode = (Button) rootView.findViewById(ResourceUtils.getId(getContext(), "btnGetVerifycode"));
        txtLoginMail = (TextView) rootView.findViewById(ResourceUtils.getId(getContext(), "txtLoginMail"));
        btnComplete = (Button) rootView.findViewById(ResourceUtils.getId(getContext(), "btnComplete"));

        // The complete button's text colour is set in code, overriding whatever the layout gives
        // it.
        btnComplete.setTextColor(Color.parseColor("#ffffffff"));
        return rootView;
    }

    @Override
    protected void onInitView(final Activity activity, View contentView) {
        actvAccount.setHintTextColor(ResStringUtils.getColor(activity, "bdp_color_text_hint"));
        // Guests get an extra analytics tag and the plain bind strings; other users get a separate
        // set of title, tip and hint strings.
        if (user.isGuest()) {
            TagRecorder.onTag(activity, TagCodes.getTag(16));

            txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_title"));
            txtTip.setText(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_tip"));
            actvAccount.setHint(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_hint_account"));
        } else {
            txtTitle.setText(ResourceUtils.getStringId(getContext(),
                    "bdp_account_visitor_bind_title_not_baidu"));
            txtTip.setText(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_tip_not_baidu"));
            actvAccount.setHint(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_hint_account_not_baidu"));
        }

        // Closing leaves the bind flow by finishing the whole activity rather than popping back to
        // a previous controller.
        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 退出账户升级
                finishActivityFromController();
            }
        });

        // ACTV
        AutoCompleteUtils.attachCompletion(actvAccount);
        // Handles every edit of the account: updates the clear icon, re-evaluates the complete
        // button and cancels any running countdown.
        actvAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and text; INVISIBLE keeps
                // its layout space, unlike the password icon, which uses GONE.
                if (actvAccount.isFocused() && s.length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }
                // Because checkInput compares against verifyAccount, changing even one character
                // after a code was sent disables the complete button.
                checkInput();

                // 正在输入账号时，如果已经开始BIND-CODE倒计时，那么停止倒计时
                if (null != codeGettingHandler && codeGettingHandler.isRunning()) {
                    codeGettingHandler.stop();
                }
            }
        });
        // Applies the same visibility rule on focus changes, so the clear icon disappears when the
        // user moves to another field.
        actvAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && actvAccount.getText().length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        // setText("") fires the TextWatcher above, which hides the icon, disables completion and
        // stops the countdown.
        imgAccountDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actvAccount.setText("");
            }
        });

        // EDT-PASSWORD
        edtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password clear icon uses GONE when hidden, so it takes no space in the
                // layout.
                if (edtPassword.isFocused() && s.length() > 0) {
                    imgPasswordDel.setVisibility(View.VISIBLE);
                } else {
                    imgPasswordDel.setVisibility(View.GONE);
                }
                checkInput();
            }
        });
        edtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && edtPassword.getText().length() > 0) {
                    imgPasswordDel.setVisibility(View.VISIBLE);
                } else {
                    imgPasswordDel.setVisibility(View.GONE);
                }
            }
        });
        // Any editor action, such as the keyboard's done key, only hides the soft keyboard;
        // returning true consumes it so the default action does not run.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        imgPasswordDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtPassword.setText("");
            }
        });
        // Toggles between masked and visible password input and swaps the eye icon to match the
        // new state.
        imgPasswordShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPasswordShow) {
                    // Currently visible, so switch back to masked input; the icon and flag change
                    // together so the next click reverses them.
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isPasswordShow = false;
                    imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_password_unshow"));
                } else {
                    edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isPasswordShow = true;
                    imgPasswordShow.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_password_show"));
                }
                /* setInputType 之后，密码字体显示成默认样式 */
                edtPassword.setTypeface(Typeface.SANS_SERIF);
            }
        });

        // EDT-Verifycode
        edtVerifycode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same clear-icon and checkInput handling as the other fields, applied to the
            // verification code.
            @Override
            public void afterTextChanged(Editable s) {
                if (edtVerifycode.isFocused() && s.length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.INVISIBLE);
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
                    imgVerifycodeDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        imgVerifycodeDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtVerifycode.setText("");
            }
        });

        // BTN
        btnGetVerifycode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The account is normalised first so the phone or email check and the later
                // verifyAccount comparison see the same string as checkInput.
                final String bindUserName = AccountUtils.normalizeAccount(actvAccount.getText()
                        .toString());
                // isPhone is final because the callbacks below capture it to choose the SMS or the
                // mail confirmation toast.
                final boolean isPhone = AccountNameMask.isPhoneNumber(bindUserName);
                boolean isEmail = AccountUtils.isEmailAddress(bindUserName);
                // Input that is neither a phone number nor an email address stops here with a
                // toast, and no request is sent.
                if (!isPhone && !isEmail) {
                    // 未输入手机号，或者邮箱
                    ToastUtils.show(getContext(), ResourceUtils.getStringId(getContext(),
                            "bdp_account_visitor_bind_wrong_account"));
                    return;
                }
                boolean sent = false;
                // Guests use the bind-code request; other users use the rebind request, which also
                // carries an access token.
                if (user.isGuest()) {
                    sent = AccountActions.sendBindUsernameCode(getContext(), bindUserName, new ICallback<Void>() {

                        @Override
                        public void onCallback(int resultCode, String resultDesc, Void data) {
                            handleSendCodeCallback(resultCode, resultDesc, isPhone, bindUserName);
                        }
                    });
                } else {
                    LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
                    // The token stays null when the passport context has no login user; it is
                    // passed on as null in that case.
                    String accessToken = null;
                    if (null != loginUser) {
                        accessToken = loginUser.getAccessToken();
                    }
                    sent = AccountActions.sendRebindUsernameCode(getContext(), bindUserName, accessToken, new ICallback<Void>() {
                        @Override
                        public void onCallback(int resultCode, String resultDesc, Void data) {
                            handleSendCodeCallback(resultCode, resultDesc, isPhone, bindUserName);
                        }
                    });
                }
                // Only a dispatched request disables the button and shows the in-progress label;
                // the send callback or the countdown's onStop enables it again.
                if (sent) {
                    btnGetVerifycode.setEnabled(false);
                    btnGetVerifycode.setText(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_verifycode_getting"));
                }
            }
        });
        txtLoginMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // verifyAccount is null until a code has been sent; when no mail login URL can be
                // derived, a fixed fallback address is opened instead.
                String url = AccountUtils.getMailLoginUrl(verifyAccount);
                if (TextUtils.isEmpty(url)) {
                    url = "http://www.baidu.com/";
                }
                WebActivity.show(getContext(), getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_login_mail")), url);
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the same three values as checkInput; the button is enabled only when they
                // passed validation.
                String account = AccountUtils.normalizeAccount(actvAccount.getEditableText().toString());
                String password = edtPassword.getEditableText().toString();
                String verifycode = edtVerifycode.getEditableText().toString();

                boolean bound = false;
                // Guests link the account directly, while other users send the access token with
                // the link request; each has its own callback handler.
                if (user.isGuest()) {
                    bound = AccountActions.sendAccountLink(getContext(), account, verifycode, password, new ICallback<Object>() {

                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object data) {
                            handleGuestBindCallback(resultCode, resultDesc);
                        }
                    });
                } else {
                    LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
                    String accessToken = null;
                    if (null != loginUser) {
                        accessToken = loginUser.getAccessToken();
                    }
                    bound = AccountActions.sendAccountLinkWithToken(getContext(), account, verifycode, password, accessToken, new ICallback<Object>() {

                        @Override
                        public void onCallback(int resultCode, String resultDesc, Object data) {
                            handleNotBaiduBindCallback(resultCode, resultDesc, data);
                        }
                    });
                }
                // The loading state is shown only if the request was dispatched; both bind
                // callbacks call loadStatusHide on success and on failure.
                if (bound) {
                    loadStatusShow(null);
                }
            }
        });

        // On a fresh screen verifyAccount is null, so isAccountValid fails and the complete button
        // starts disabled.
        checkInput();

        // The base initialisation runs after all listeners and the initial button state are in
        // place.
        super.onInitView(activity, contentView);
    }

    /**
     * Enables the complete button only when all three checks pass, in order: a valid account
     * matching verifyAccount, then a non-empty password, then a non-empty code. For example, a
     * matching account with an empty code stops at the third check and keeps the button disabled.
     */
    private void checkInput() {
        String account = AccountUtils.normalizeAccount(actvAccount.getEditableText().toString());
        String password = edtPassword.getEditableText().toString();
        String verifycode = edtVerifycode.getEditableText().toString();

        if (!isAccountValid(account)) {
            btnComplete.setEnabled(false);
        } else if (TextUtils.isEmpty(password)) {
            btnComplete.setEnabled(false);
        } else if (TextUtils.isEmpty(verifycode)) {
            btnComplete.setEnabled(false);
        } else {
            btnComplete.setEnabled(true);
        }
    }

    /**
     * resultCode 0 means the code was sent. The account is stored as verifyAccount and checkInput
     * runs again, because the typed account may now match it. A new countdown handler is then
     * started, and the reply is shown as an SMS or a mail toast. Any other code restores the
     * get-code button and shows the returned description.
     */
    private void handleSendCodeCallback(int resultCode, String resultDesc, boolean isPhone, String account) {
        if (resultCode == 0) {
            verifyAccount = account;
            checkInput();
            // 开始倒计时
            codeGettingHandler = new ResetVerifyCodeGettingHandler(VisitorBindViewController.this);
            codeGettingHandler.start();
            // For a phone the mail-login link is hidden; for an email it is shown so the user can
            // open the mailbox and read the code.
            if (isPhone) {
                txtLoginMail.setVisibility(View.INVISIBLE);
                ToastUtils.show(
                        getContext(),
                        ResourceUtils.getStringId(getContext(),
                                "bdp_account_visitor_bind_sent_tip_sms"));
            } else {
                txtLoginMail.setVisibility(View.VISIBLE);
                ToastUtils.show(
                        getContext(),
                        ResourceUtils.getStringId(getContext(),
                                "bdp_account_visitor_bind_sent_tip_mail"));
            }
        } else {
            btnGetVerifycode.setEnabled(true);
            btnGetVerifycode.setText(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_verifycode_get"));
            ToastUtils.show(getContext(), resultDesc);
        }
    }

    /**
     * Guest bind result. On success it clears the stored token value on the passport user, records
     * a tag and sets activity result 0 with a bind message. It then replaces this controller with
     * a success tip built from verifyAccount. On failure it shows the description, adding a tag
     * only when resultCode is 1000 or above.
     */
    private void handleGuestBindCallback(int resultCode, String resultDesc) {
        if (resultCode == 0) {
            LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
            if (null != loginUser) loginUser.setBaiduBduss(null);
            TagRecorder.onTag(getActivity(), TagCodes.getTag(17));
            setActivityCallbackResult(0,
                    getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_passport_visitor_bind")),
                    null);
            // 游客升级完成
            // 提示完成
            Bundle args = new Bundle();
            args.putString("bundle_key_title",
                    getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_title")));
            args.putString("bundle_key_account", verifyAccount);
            args.putString("bundle_key_tip",
                    getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_account_visitor_bind_success_tip")));
            String remarkResName;
            // The remark text depends on verifyAccount: a phone number selects the phone remark,
            // and anything else selects the mail remark.
            if (AccountNameMask.isPhoneNumber(verifyAccount)) {
                remarkResName = "bdp_account_visitor_bind_success_remark_phone";
            } else {
                remarkResName = "bdp_account_visitor_bind_success_remark_mail";
            }
            args.putString("bundle_key_remark",
                    getContext().getString(ResourceUtils.getStringId(getContext(), remarkResName)));
            // The success tip replaces this controller without stacking, so going back cannot
            // return to the bind form.
            showNextWithoutStackFromController(new SuccessTipViewController(getViewControllerManager()), args);
        } else {
            if (resultCode >= 1000) {
                TagRecorder.onTag(getActivity(), TagCodes.getTag(18));
            }
            ToastUtils.show(getContext(), resultDesc);
        }
        // Runs on both branches, so the loading state opened by the complete click always ends.
        loadStatusHide();
    }

    /**
     * Non-guest bind result. On success it clears the same token value and sets activity result 0.
     * When the response data is a LoginContext with a guide, it shows a tip screen using the
     * guide's title and content; otherwise it finishes the activity. On failure it only shows the
     * description, with no tag.
     */
    private void handleNotBaiduBindCallback(int resultCode, String resultDesc, Object data) {
        if (resultCode == 0) {
            LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
            if (null != loginUser) loginUser.setBaiduBduss(null);
            setActivityCallbackResult(0,
                    getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_passport_visitor_bind")),
                    null);
            if (null != data && data instanceof LoginContext) {
                LoginContext loginContext = (LoginContext) data;
                if (null != loginContext.getGuide()) {
                    TipUpgradeDoneViewController controller =
                            new TipUpgradeDoneViewController(getViewControllerManager(),
                                    loginContext.getGuide().getTitle(), loginContext.getGuide().getContent());
                    controller.setOkButtonText(ResStringUtils.getString(getActivity(), "bdp_account_visitor_bind_tip_ok_not_baidu"));
                    // Pressing OK on the tip records a tag and opens a login screen chosen by the
                    // current platform type.
                    controller.setOnOkClickListener(new TipUpgradeDoneViewController.OnOkClickListener() {
                        @Override
                        public void onClick() {
                            TagRecorder.onTag(getActivity(), TagCodes.getTag(2));

                            // 进入登录
                            Bundle args = new Bundle();
                            // Types 0, 1 and 2 each open a different login controller; any other
                            // value does nothing, so the tip screen stays shown.
                            switch (AccountActions.currentPlatformType(getActivity())) {
                                case 0:
                                    showNextWithoutStackFromController(new LoginBaiduViewNewControllerFt(getViewControllerManager()), null);
                                    break;
                                case 1:
                                    // Types 1 and 2 pass a tab index in the bundle to preselect an
                                    // entry; type 0 passes no arguments.
                                    args.putInt("bundle_key_index", LoginDKViewController.INDEX_BAIDU);
                                    showNextWithoutStackFromController(new LoginDKViewController(getViewControllerManager()), args);
                                    break;
                                case 2:
                                    args.putInt("bundle_key_index", Login91ViewController.INDEX_BAIDU);
                                    showNextWithoutStackFromController(new Login91ViewController(getViewControllerManager()), args);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    showNextWithoutStackFromController(controller, null);
                } else {
                    finishActivityFromController();
                }
            } else {
                finishActivityFromController();
            }
        } else {
            ToastUtils.show(getContext(), resultDesc);
        }
        loadStatusHide();
    }

    private boolean isAccountValid(String account) {
        return !TextUtils.isEmpty(account) && account.equals(verifyAccount)
                && (AccountNameMask.isPhoneNumber(account) || AccountUtils.isEmailAddress(account));
    }

    /**
     * 重获短信的定时器
     */
    private static class ResetVerifyCodeGettingHandler extends TimerHandler<VisitorBindViewController> {

        /**
         * The nested class is static, so it holds no implicit outer reference; the controller is
         * handed to TimerHandler explicitly as ref.
         */
        public ResetVerifyCodeGettingHandler(VisitorBindViewController ref) {
            super(ref);
        }

        /**
         * Nothing to do on start, because the click handler has already disabled the button and
         * set the in-progress label.
         */
        @Override
        protected void onStart(VisitorBindViewController ref) {
        }

        @Override
        protected void onProcess(VisitorBindViewController ref, final int second) {
            // Shows 60 minus the tick count, so 0 shows 60 and 59 shows 1; at 60 or above, or once
            // the activity is finishing, the timer is stopped.
            if (second < 60 && !ref.getActivity().isFinishing()) {
                ref.btnGetVerifycode.setText(ref.getContext().getString(ResourceUtils.getStringId(
                        ref.getContext(), "bdp_account_visitor_bind_verifycode_reget"), Integer.valueOf(60 - second)));
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(VisitorBindViewController ref) {
            // Restores the get-code label and enables the button again so the user can request
            // another code.
            ref.btnGetVerifycode.setText(ResourceUtils.getStringId(ref.getContext(), "bdp_account_visitor_bind_verifycode_get"));
            ref.btnGetVerifycode.setEnabled(true);
        }
    }
}
