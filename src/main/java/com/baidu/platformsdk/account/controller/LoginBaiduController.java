/*
 * Builds and runs the account login panel: it inflates the layout, wires the field watchers, the
 * saved-account dropdown and the other-channel icons, and reports the login result through the
 * ViewController. The login button hands off to SapiWebActivityNew, whose result comes back
 * through onCallback; password login goes through the SAPI account service in loginWithType. Both
 * paths end in loginWithSession, which swaps the SAPI session's BDUSS for a platform login through
 * AccountActions.startBdussLogin. A saved passport can also fill the password field with a hash
 * placeholder that loginWithSavedAccount recognises. Failures show a toast and call
 * resetLoginState, which clears the cached login data.
 */
package com.baidu.platformsdk.account.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.SapiLoginProxyActivity;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.DownlinkSmsFlow;
import com.baidu.platformsdk.account.SapiLoginResultListener;
import com.baidu.platformsdk.account.model.AccountHistoryListAdapter;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.analytics.AnalyticsTag;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.protocol.crypto.Md5Hash;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.CodecUtils;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.FastRegResult;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.LoginResult;
import com.baidu.sapi2.utils.StatEvent;

import java.util.List;

/**
 * Touch events from the edit fields and the login button come in through onTouch, and the result
 * of the web login page comes in through onCallback from SapiLoginResultListener.
 */
public class LoginBaiduController implements View.OnTouchListener, SapiLoginResultListener {

    /**
     * Host controller that every method relies on for the context and activity, the loading
     * overlay, the soft keyboard and the final finish-activity result; it must be set before
     * initViews runs.
     */
    private ViewController mViewController;
    private View mView;
    /**
     * Focus holder for the history dropdown: the arrow gives it focus when opening the list, and
     * when it loses focus the list collapses.
     */
    private EditText mEdtFocus;
    private EditText mEdtAccount;
    private ImageView mImgAccountDel;
    private ImageView mImgArrow;
    private EditText mEdtPass;
    private ImageView mImgPassDel;
    private TextView mTxtFindPass;
    private EditText mEdtVerifyCode;
    private ImageView mImgVerifyCode;
    private ImageView mImgVerifyCodeLoading;
    private ImageView mImgChangeVerifyCode;
    private LinearLayout mBtnLogin;

    private LinearLayout oneKeyRegisterButton;
    private LinearLayout mLinVerifyCode;

    /** 切换其他登录方式 */
    private TextView changeLoginTypeText;

    private ImageView loginTypeArrowImage;

    private LinearLayout historyLayout;
    private LinearLayout arrowLayout;

    private LinearLayout baiduChannelLayout;
    private LinearLayout otherLoginLayout;

    private LinearLayout otherLogin91Layout;
    private LinearLayout otherLoginDkLayout;

    private ImageView bdLoginImage;
    private ImageView dkLoginImage;
    private ImageView login91Image;
    private ImageView phoneLoginImage;

    private View accountLine;
    private View passLine;
    private View verifyCodeLine;

    /**
     * Created only once the async saved-passport load returns a non-empty list; it stays null
     * until then.
     */
    private AccountHistoryListAdapter mHistoryAdapter;

    /** 当前选中的保存账号 */
    private BDPlatformPassport mSelectedPassport;

    // 注册模式
    private boolean registerMode = false;
    /**
     * Label that initRegisterEntry turns into the username-register entry.
     */
    private TextView createAccountText;
    /**
     * Starts true; onStatEvent clears it on the first touch of any watched view.
     */
    private boolean firstStat = true;

    /**
     * May be null; every channel click handler checks it before calling, so clicks do nothing
     * until setOnOtherLoginClickedListener is called.
     */
    private OnOtherLoginClickedListener otherLoginListener;

    /**
     * Mirrors the last value passed to setOtherLoginExpanded, so the arrow click can flip it.
     */
    private boolean otherLoginExpanded = false;

    /**
     * Decides whether bindListeners shows baiduChannelLayout and wires the 91 and DK buttons
     * inside it.
     */
    private boolean showOtherLogin;

    /**
     * Request code for SapiLoginProxyActivity; the activity-result listener in loginWithType only
     * resumes login when the returned code matches it.
     */
    private int requestCode;

    /**
     * mViewController must be assigned before initViews, because initViews reads the context from
     * it straight away.
     */
    public LoginBaiduController(ViewController viewController, boolean showOtherLogin) {
        mViewController = viewController;
        this.showOtherLogin = showOtherLogin;
        requestCode = 1;
        initViews();
    }

    /**
     * Looks up every widget by resource name through ResourceUtils, so the layout needs each named
     * id. A missing id yields null and fails later when bindListeners dereferences it.
     */
    private void initViews() {
        Context context = mViewController.getContext();

        // Inflated with no parent, so the ViewController is expected to attach the view it gets
        // from getView.
        mView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bdp_controller_account_login_baidu"), null);

        mEdtFocus = (EditText) mView.findViewById(ResourceUtils.getId(context, "edtFocus"));
        mEdtAccount = (EditText) mView.findViewById(ResourceUtils.getId(context, "edtAccount"));
        mImgAccountDel = (ImageView) mView.findViewById(ResourceUtils.getId(context, "imgAccountDel"));
        mImgArrow = (ImageView) mView.findViewById(ResourceUtils.getId(context, "imgArrow"));

        mEdtPass = (EditText) mView.findViewById(ResourceUtils.getId(context, "edtPass"));
        mImgPassDel = (ImageView) mView.findViewById(ResourceUtils.getId(context, "imgPassDel"));
        mTxtFindPass = (TextView) mView.findViewById(ResourceUtils.getId(context, "txtFindPass"));

        mLinVerifyCode = (LinearLayout) mView.findViewById(ResourceUtils.getId(context, "linVerifycode"));
        mEdtVerifyCode = (EditText) mView.findViewById(ResourceUtils.getId(context, "edtVerifycode"));
        mImgVerifyCodeDel = (ImageView) mView.findViewById(ResourceUtils.getId(context, "imgVerifycodeDel"));
        mImgVerifyCode = (ImageView) mView.findViewById(ResourceUtils.getId(context, "imgVerifycode"));
        mImgVerifyCodeLoading = (ImageView) mView.findViewById(ResourceUtils.getId(context, "imgVerifycodeLoading"));
        mImgChangeVerifyCode = (ImageView) mView.findViewById(ResourceUtils.getId(context, "imgChangeVerifycode"));

        mBtnLogin = (LinearLayout) mView.findViewById(ResourceUtils.getId(context, "btnLogin"));
        oneKeyRegisterButton = (LinearLayout) mView.findViewById(ResourceUtils.getId(context, "btnOneKeyRegister"));
        createAccountText = (TextView) mView.findViewById(ResourceUtils.getId(context, "txtCreateAccount"));

        changeLoginTypeText = (TextView) mView.findViewById(ResourceUtils.getId(context, "tv_change_login_type"));
        loginTypeArrowImage = (ImageView) mView.findViewById(ResourceUtils.getId(context, "img_arrow"));
        arrowLayout =(LinearLayout) mView.findViewById(ResourceUtils.getId(context, "ll_img_arrow"));

        baiduChannelLayout = (LinearLayout) mView.findViewById(ResourceUtils.getId(context, "linBaiduChannel"));
        otherLoginLayout = (LinearLayout) mView.findViewById(ResourceUtils.getId(context, "linOtherLogin"));

        otherLogin91Layout = (LinearLayout) mView.findViewById(ResourceUtils.getId(context, "btnOtherLogin91"));
        otherLoginDkLayout = (LinearLayout) mView.findViewById(ResourceUtils.getId(context, "btnOtherLoginDk"));

        historyLayout = (LinearLayout) mView.findViewById(ResourceUtils.getId(context, "linHistory"));

        accountLine = mView.findViewById(ResourceUtils.getId(context, "line_account"));
        passLine = mView.findViewById(ResourceUtils.getId(context, "line_pass"));
        verifyCodeLine = mView.findViewById(ResourceUtils.getId(context, "line_Verifycode"));

        bdLoginImage = (ImageView) mView.findViewById(ResourceUtils.getId(context, "img_bd_Login"));
        dkLoginImage  = (ImageView) mView.findViewById(ResourceUtils.getId(context, "img_dk_Login"));
        login91Image = (ImageView) mView.findViewById(ResourceUtils.getId(context, "img_91_Login"));
        phoneLoginImage = (ImageView) mView.findViewById(ResourceUtils.getId(context, "img_phone_Login"));

        // Runs last, because the listeners it installs touch every field found above.
        bindListeners();
    }

    /**
     * Installs all field, button and channel listeners, starts the async load of saved passports,
     * and sets the initial collapsed channel state and button state.
     */
    private void bindListeners() {
        // 账号编辑框
        mEdtAccount.setOnTouchListener(this);

        mEdtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has focus and holds text, so clearing
                // the text or losing focus hides it.
                if (mEdtAccount.isFocused() && s.length() > 0) {
                    mImgAccountDel.setVisibility(View.VISIBLE);
                }
                else {
                    mImgAccountDel.setVisibility(View.INVISIBLE);
                }

                // Re-checks the button after each account edit; password and captcha edits do the
                // same.
                updateLoginButtonState();
            }
        });

        // 账号编辑框焦点变化
        mEdtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Swaps the underline colour so the focused field stands out; the password and
                    // captcha fields repeat this pattern.
                    accountLine.setBackgroundResource(ResourceUtils.getColorId(mViewController.getContext(), "bdp_color_296cfe"));
                }else{
                    accountLine.setBackgroundResource(ResourceUtils.getColorId(mViewController.getContext(), "bdp_color_c1c1c1"));
                }

                if (hasFocus && mEdtAccount.getText().length() > 0) {
                    mImgAccountDel.setVisibility(View.VISIBLE);
                }
                else {
                    mImgAccountDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 清空账号和密码
        mImgAccountDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the password along with the account, because a saved-account password
                // placeholder belongs only to the account it was built from.
                mEdtAccount.setText("");
                mEdtPass.setText("");
            }
        });

        // 焦点离开时收起历史账号浮层
        mEdtFocus.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Collapses the history list and resets the arrow icon once the focus holder loses
                // focus, for example when the user taps into another field.
                if (!hasFocus) {
                    mImgArrow.setImageResource(ResourceUtils.getDrawableId(mViewController.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });

        mImgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dropdown according to its current visibility and swaps the arrow
                // between the fold and unfold icons.
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    mImgArrow.setImageResource(ResourceUtils.getDrawableId(mViewController.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
                else {
                    mImgArrow.setImageResource(ResourceUtils.getDrawableId(mViewController.getContext(), "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    // Gives focus to the holder so that the next focus change away from it closes
                    // the list through the listener above.
                    mEdtFocus.requestFocus();
                }
            }
        });

        // 密码编辑框
        mEdtPass.setOnTouchListener(this);

        mEdtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the account field: the clear icon shows only when the field is
                // focused and non-empty.
                if (mEdtPass.isFocused() && s.length() > 0) {
                    mImgPassDel.setVisibility(View.VISIBLE);
                }
                else {
                    mImgPassDel.setVisibility(View.INVISIBLE);
                }

                updateLoginButtonState();
                // Every change to the password text drops the saved-hash tag, including changes
                // made from code, so the saved-account check in loginWithSavedAccount fails as
                // soon as the user edits the field.
                mEdtPass.setTag(null);
            }
        });

        // 密码编辑框焦点变化
        mEdtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    passLine.setBackgroundResource(ResourceUtils.getColorId(mViewController.getContext(), "bdp_color_296cfe"));
                }else{
                    passLine.setBackgroundResource(ResourceUtils.getColorId(mViewController.getContext(), "bdp_color_c1c1c1"));
                }

                if (hasFocus && mEdtPass.getText().length() > 0) {
                    mImgPassDel.setVisibility(View.VISIBLE);
                }
                else {
                    mImgPassDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Any editor action on the password field only hides the keyboard; login still needs the
        // button.
        mEdtPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                mViewController.getViewControllerManager().hideSoftInput();
                return true;  // 不让系统进行默认处理（即回车换行）
            }
        });

        // 清空密码
        mImgPassDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdtPass.setText("");
            }
        });

        // 找回密码
        mTxtFindPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web page in mode 3 for password recovery; no result comes back here.
                SapiWebActivityNew.show(mViewController.getActivity(), 3);
            }
        });

        // 验证码编辑框
        mEdtVerifyCode.setOnTouchListener(this);

        mEdtVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (mEdtVerifyCode.isFocused() && s.length() > 0) {
                    mImgVerifyCodeDel.setVisibility(View.VISIBLE);
                }
                else {
                    mImgVerifyCodeDel.setVisibility(View.INVISIBLE);
                }

                updateLoginButtonState();
            }
        });

        // 验证码编辑框焦点变化
        mEdtVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    verifyCodeLine.setBackgroundResource(ResourceUtils.getColorId(mViewController.getContext(), "bdp_color_296cfe"));
                }else{
                    verifyCodeLine.setBackgroundResource(ResourceUtils.getColorId(mViewController.getContext(), "bdp_color_c1c1c1"));
                }

                if (hasFocus && mEdtVerifyCode.getText().length() > 0) {
                    mImgVerifyCodeDel.setVisibility(View.VISIBLE);
                }
                else {
                    mImgVerifyCodeDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 验证码编辑框清除
        mImgVerifyCodeDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEdtVerifyCode.setText("");
            }
        });

        // 换一张验证码
        mImgChangeVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records analytics tag 92 before requesting a fresh captcha image.
                TagRecorder.onTag(mViewController.getActivity(),
                        TagCodes.getTag(92));
                refreshCaptcha();
            }
        });

        // 登录按钮
        mBtnLogin.setOnTouchListener(this);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs the click, then opens the web login in mode 4 with this controller as
                // listener, so the outcome arrives in onCallback.
                ActionTracker.getInstance(mViewController.getActivity()).track("login_baidu_click");

                SapiWebActivityNew.show(mViewController.getActivity(), 4, LoginBaiduController.this);
            }
        });

        // 一键注册或快速登录按钮
        if (!DeviceUtils.isRegisterSupported(mViewController.getContext()))
            oneKeyRegisterButton.setVisibility(View.GONE);
        else
            oneKeyRegisterButton.setVisibility(View.GONE);

        // Handles a one-key register click. On devices without register support it shows a toast
        // and stops; otherwise it runs fastRegister inside an AccountActions request.
        oneKeyRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(mViewController.getActivity(),
                        TagCodes.getTag(6));

                if (!DeviceUtils.isRegisterSupported(mViewController.getContext())) {
                    // initRegisterEntry sets registerMode to true during bindListeners, so after
                    // setup this branch shows the register-flavoured message.
                    if (registerMode) {
                        ToastUtils.show(mViewController.getContext(),
                                ResourceUtils.getStringId(mViewController.getContext(),
                                        "bdp_error_fail_send_sms_register"));
                    }
                    else {
                        ToastUtils.show(mViewController.getContext(),
                                ResourceUtils.getStringId(mViewController.getContext(),
                                        "bdp_error_fail_send_sms_fast_play"));
                    }

                    return;
                }

                // The task's pre-check failure shows its message and hides the loader that was
                // shown just below. On success, execute runs fastRegister, whose callbacks manage
                // the loader from then on.
                ActionTask task = new ActionTask(mViewController.getContext()) {
                    @Override
                    protected void onPreActionFail(Context context, int errno, String msg) {
                        ToastUtils.show(context, msg);
                        mViewController.loadStatusHide();
                    }

                    @Override
                    protected void execute(Context context) {
                        fastRegister();
                    }
                };

                // The loader must show before startRequest, because fastRegister's onStart does
                // not show one itself.
                mViewController.loadStatusShow(
                        ResourceUtils.getStringId(mViewController.getContext(), "bdp_dialog_loading_account_create"));

                AccountActions.startRequest(mViewController.getContext(), task);
            }
        });

        // The channel area and the 91/DK buttons inside it are shown and wired only when the
        // caller asked for other logins.
        if(showOtherLogin){
            baiduChannelLayout.setVisibility(View.VISIBLE);

            otherLogin91Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otherLoginListener != null) {
                        TagRecorder.onTag(mViewController.getActivity(),
                                TagCodes.getTag(4));
                        otherLoginListener.on91LoginClicked();
                    }
                }
            });

            otherLoginDkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (otherLoginListener != null) {
                        TagRecorder.onTag(mViewController.getActivity(),
                                TagCodes.getTag(5));
                        otherLoginListener.onDKLoginClicked();
                    }
                }
            });

            // resetLoginState then hides the inner buttons and otherLoginLayout, and because it
            // checks otherLoginLayout after setting it GONE, it also leaves baiduChannelLayout
            // GONE.
            resetLoginState();
        }else{
            baiduChannelLayout.setVisibility(View.GONE);
        }


        initRegisterEntry();

        // Loads the manually entered saved passports on a callback. The fields and history list
        // fill only when it returns with errno 0 and a non-empty list.
        AccountActions.loadManualLoginPassports(
                mViewController.getContext(), 0, new ICallback<List<BDPlatformPassport>>() {
                    @Override
                    public void onCallback(int errno, String msg, List<BDPlatformPassport> data) {

                        // On an error, a null list or an empty list, the history arrow is left in
                        // its layout state and no adapter is built.
                        if (errno != 0 || data == null || data.size() <= 0) {
                            return;
                        }

                        // 没有填入任何账号，自动填充第一个手动输入的账号
                        if (TextUtils.isEmpty(mEdtAccount.getText())
                                && TextUtils.isEmpty(mEdtPass.getText())) {
                            mSelectedPassport = data.get(0);

                            mEdtAccount.setText(mSelectedPassport.getAccurateAccountName());

                            // A password placeholder is shown only when the passport has an
                            // auto-login token with a non-empty sign and a non-empty BDUSS;
                            // otherwise the password field is cleared.
                            if (mSelectedPassport.getAutoLoginToken() != null
                                    && !TextUtils.isEmpty(mSelectedPassport.getAutoLoginToken().getAutoLoginSign())
                                    && !TextUtils.isEmpty(mSelectedPassport.getBaiduBDUSS())) {
                                // md5Hex gives a 32-character hex string. The field shows its
                                // first 12 characters, and the tag keeps all 32. setText fires the
                                // watcher that clears the tag, so setTag has to come after setText
                                // for the tag to stay.
                                String pass = Md5Hash.md5Hex(mSelectedPassport.getAccurateAccountName().getBytes());
                                mEdtPass.setText(pass.substring(0, 12));
                                mEdtPass.setTag(pass);
                            }
                            else {
                                mEdtPass.setText("");
                            }
                        }

                        // The adapter renders the saved passports into historyLayout and reports
                        // item clicks, deletions and an emptied list through the listeners set
                        // next.
                        mHistoryAdapter = new AccountHistoryListAdapter(mViewController.getContext(), data);

                        // When the last item is removed, the dropdown and its arrow are hidden and
                        // both fields are emptied, so no stale saved account stays filled in.
                        mHistoryAdapter.show(historyLayout,
                                new AccountHistoryListAdapter.OnNoItemsListener() {
                                    @Override
                                    public void onNoItems() {
                                        historyLayout.setVisibility(View.GONE);
                                        mImgArrow.setVisibility(View.GONE);

                                        mEdtAccount.setText("");
                                        mEdtPass.setText("");
                                    }
                                });

                        // Choosing a saved account selects it, fills the fields with the same
                        // placeholder rule as the auto-fill, closes the dropdown and hides any
                        // captcha from an earlier attempt.
                        mHistoryAdapter.setOnItemClickListener(new AccountHistoryListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BDPlatformPassport passport) {
                                TagRecorder.onTag(mViewController.getActivity(),
                                        TagCodes.getTag(93));

                                mSelectedPassport = passport;

                                mEdtAccount.setText(passport.getAccurateAccountName());

                                // Same three-part check as the auto-fill: an auto-login token, a
                                // non-empty sign and a non-empty BDUSS.
                                if (mSelectedPassport.getAutoLoginToken() != null
                                        && !TextUtils.isEmpty(mSelectedPassport.getAutoLoginToken().getAutoLoginSign())
                                        && !TextUtils.isEmpty(mSelectedPassport.getBaiduBDUSS())) {
                                    String pass = Md5Hash.md5Hex(passport.getAccurateAccountName().getBytes());
                                    mEdtPass.setText(pass.substring(0, 12));
                                    mEdtPass.setTag(pass);
                                }
                                else {
                                    mEdtPass.setText("");
                                }


                                historyLayout.setVisibility(View.GONE);
                                mImgArrow.setImageResource(ResourceUtils.getDrawableId(mViewController.getContext(),
                                        "bdp_account_icon_unfold_selector"));

                                // 隐藏验证码
                                showCaptchaField(false);
                            }
                        });

                        // Clears the fields only if the deleted passport's name exactly equals the
                        // current account text; otherwise the fields are left alone.
                        mHistoryAdapter.setOnItemDeleteListener(new AccountHistoryListAdapter.OnItemDeleteListener() {
                            @Override
                            public void onItemDelete(BDPlatformPassport passport) {
                                TagRecorder.onTag(mViewController.getActivity(),
                                        TagCodes.getTag(94));

                                String accountName= mEdtAccount.getText().toString();

                                if (passport.getAccurateAccountName().equals(accountName)) {
                                    mEdtAccount.setText("");
                                    mEdtPass.setText("");
                                }
                            }
                        });

                        // The arrow is shown only after the adapter exists, so opening the
                        // dropdown always has a list behind it.
                        mImgArrow.setVisibility(View.VISIBLE);
                    }
                });

        // Runs once right away with whatever the fields hold before the async passports arrive.
        updateLoginButtonState();

        // Each channel icon forwards to the matching listener method when a listener is set; the
        // 91 and DK icons also record tags 4 and 5, the same tags their layout buttons record.
        bdLoginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otherLoginListener != null) {
                    otherLoginListener.onBDLoginClicked();
                }
            }
        });

        dkLoginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otherLoginListener != null) {
                    TagRecorder.onTag(mViewController.getActivity(),
                            TagCodes.getTag(5));
                    otherLoginListener.onDKLoginClicked();
                }
            }
        });


        login91Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otherLoginListener != null) {
                    TagRecorder.onTag(mViewController.getActivity(),
                            TagCodes.getTag(4));
                    otherLoginListener.on91LoginClicked();
                }
            }
        });

        phoneLoginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (otherLoginListener != null) {
                    otherLoginListener.onPhoneLoginClicked();
                }
            }
        });

        // Starts collapsed, so all four channel icons are hidden and the change-login-type text is
        // shown.
        setOtherLoginExpanded(false);

        changeLoginTypeText.setText(ResourceUtils.getStringId(
                mViewController.getContext(),
                "bdp_account_other_login"));

        // The text can only expand the channel icons; the arrow layout below toggles both ways
        // using otherLoginExpanded.
        changeLoginTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOtherLoginExpanded(true);

            }
        });

        arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOtherLoginExpanded(!otherLoginExpanded);
            }
        });
    }

    // 使用保存的账号登录
    private void loginWithSavedAccount() {
        // Records tag 203, then either replays the saved auto-login token or falls back to a
        // normal password login.
        TagRecorder.onTag(mViewController.getContext(),
                AnalyticsTag.create(203).setSuccess(true));

        // The typed name is normalised before hashing, and the result is compared with the tag,
        // which holds the hash of getAccurateAccountName. If normalising changes the name, the
        // names differ and the token path is not used.
        String name = AccountUtils.normalizeAccount(mEdtAccount.getEditableText().toString());
        String pass =  Md5Hash.md5Hex(name.getBytes());

        // Falls back to a MERGE password login when no passport is selected, the name no longer
        // matches it, or the password was edited, because any edit clears the tag.
        if (mSelectedPassport == null
                || !name.equals(mSelectedPassport.getAccurateAccountName())
                || !pass.equals(mEdtPass.getTag())) {

            loginWithType(LoginDTO.LoginType.MERGE);

            return;
        }

        mViewController.loadStatusShow(
                ResourceUtils.getStringId(mViewController.getContext(), "bdp_dialog_loading_login"));

        // Logs in with the selected passport's stored auto-login token instead of a password; the
        // callback hides the loader before handling the errno.
        AccountActions.startAutoLoginToken(mViewController.getContext(), name, mSelectedPassport.getAutoLoginToken(),
            new ICallback<Object>() {
                @Override
                public void onCallback(int errno, String msg, Object none) {

                    mViewController.loadStatusHide();

                    // errno 0 counts as success: it tracks the success events and hands a code-0
                    // result to the ViewController to finish the activity.
                    if (errno == 0) {
                        // 切换账号至该账号
                        ActionTracker.getInstance(mViewController.getActivity()).track("login_baidu_success");
                        ActionTracker.getInstance(mViewController.getActivity()).track("login_success");

                        Context context = mViewController.getContext();
                        mViewController.setFinishActivityCallbackResult(0,
                                context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")),
                                null);
                    }
                    else if (errno == 95) {
                        AccountForbiddenProcessor.showAccountForbidden(
                                mViewController.getActivity(), msg, new AccountCallback() {
                                    @Override
                                    public void onCallback() {
                                        resetLoginState();
                                    }
                                });
                    }
                    else if (errno == AccountActions.RESULT_CODE_36005){
                        mEdtPass.setText("");
                        mSelectedPassport.getAutoLoginToken().setAutoLoginSign("");
                        ToastUtils.show(mViewController.getContext(), msg);
                        resetLoginState();
                    }
                    else {
                        ToastUtils.show(mViewController.getContext(), msg);

                        resetLoginState();
                    }
                }
            });
    }

    /**
     * Clears the cached and saved login data through CodecUtils, then hides the other-login area.
     * Because otherLoginLayout has just been set GONE, the check below always hides
     * baiduChannelLayout too.
     */
    private void resetLoginState() {
        CodecUtils.clearLoginCache(mViewController.getContext());
        CodecUtils.clearSavedLogin(mViewController.getContext());

        otherLoginDkLayout.setVisibility(View.INVISIBLE);
        otherLogin91Layout.setVisibility(View.INVISIBLE);
        otherLoginLayout.setVisibility(View.GONE);

        if(otherLoginLayout.getVisibility() == View.VISIBLE){
            baiduChannelLayout.setVisibility(View.VISIBLE);
        }else{
            baiduChannelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the login button when the account and password are non-empty and the captcha row is
     * either hidden or filled. When that check fails, the button's enabled state is left as it
     * was.
     */
    private void updateLoginButtonState() {
        String name = mEdtAccount.getEditableText().toString();
        String pass = mEdtPass.getEditableText().toString();
        String captcha = mEdtVerifyCode.getEditableText().toString();

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)
                && (mLinVerifyCode.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(captcha))) {

            mBtnLogin.setEnabled(true);

            return;
        }
    }

    /** 初始化登录或注册相关UI的显示 */
    private void initRegisterEntry() {
        // Puts the panel in register mode and turns createAccountText into the username-register
        // entry, which records tag 8 and applies the server constant settings on click.
        registerMode = true;
        createAccountText.setText(ResourceUtils.getStringId(mViewController.getContext(), "bdp_account_username_register"));
        createAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(mViewController.getActivity(),
                        TagCodes.getTag(8));
                applyConstantSetting();
            }
        });
    }

    // 密码登录
    private void loginWithType(final LoginDTO.LoginType loginType) {
        // Builds the LoginDTO from the normalised account, the raw password text and the captcha
        // text (an empty string when no captcha is shown), with the given login type.
        String account = AccountUtils.normalizeAccount(mEdtAccount.getEditableText().toString());
        String password =  mEdtPass.getEditableText().toString();
        String verifyCode = mEdtVerifyCode.getEditableText().toString();

        LoginDTO loginDTO = new LoginDTO();
        loginDTO.account = account;
        loginDTO.password = password;
        loginDTO.captcha = verifyCode;
        loginDTO.loginType = loginType;

        ((LoginActivity)mViewController.getActivity()).setOnActivityResultListener(new LoginActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCodeResult, int resultCode, Intent data) {
                // This listener is registered on the host activity before the login call, which
                // requires that activity to be a LoginActivity. When the proxy page started below
                // returns RESULT_OK with the matching request code, a SAPI session is assumed to
                // exist and the login continues with it.
                if (requestCodeResult == requestCode && resultCode == Activity.RESULT_OK) {
                    loginWithSession();
                }
            }
        });

        // The SAPI account service reports the outcome through this callback. Success, or a
        // completed proxy action, leads to loginWithSession; a captcha demand or type conflict
        // asks the user for more input.
        SapiAccountManager.getInstance().getAccountService().login(new LoginCallback() {
            @Override
            public void onSuccess(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login success");
                TagRecorder.onTag(mViewController.getContext(), TagCodes.getTag(100));
                // Password login only creates the SAPI session; loginWithSession still has to
                // exchange it for the platform login.
                loginWithSession();
            }

            @Override
            public void onFailure(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login fail");
                // Uses the result's own message when a result is present, otherwise the generic
                // login-failure string.
                String msg;
                if (result != null) {
                    msg = result.getResultMsg();
                } else {
                    msg = mViewController.getActivity().getString(
                            ResourceUtils.getStringId(mViewController.getActivity(), "bdp_error_fail_login"));
                }

                ToastUtils.show(mViewController.getContext(), msg);

                TagRecorder.onTag(mViewController.getContext(), TagCodes.getTag(43));

                TagRecorder.onTag(mViewController.getContext(),
                        AnalyticsTag.create(204).setSuccess(false));


                // After a failed attempt the cached login data is cleared, so a retry starts
                // fresh.
                resetLoginState();
            }

            @Override
            public void onStart() {
                // onStart and onFinish bracket the whole request with the loading overlay.
                mViewController.loadStatusShow(
                        ResourceUtils.getStringId(mViewController.getContext(), "bdp_dialog_loading_login"));
            }

            @Override
            public void onFinish() {
                mViewController.loadStatusHide();
            }

            @Override
            public void onCaptchaRequired(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login captcha required");
                // Shows the captcha row before focusing it and re-checking the button, so the
                // button waits for a code. refreshCaptcha then loads the image, but only if the
                // service holds a captcha key.
                showCaptchaField(true);
                mEdtVerifyCode.requestFocus();
                updateLoginButtonState();
                refreshCaptcha();
            }

            @Override
            public void onProxyActionRequired(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login proxy action required");

                // Opens the proxy page with the action's title and URL; its result comes back
                // through the activity-result listener registered above.
                String message = result.action.actionTitle;
                SapiLoginProxyActivity.show(mViewController.getActivity(), message, result.action.actionUrl, requestCode);

            }

            @Override
            public void onLoginTypeConflict(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login login type conflict");

                // Asks the user whether the account is a phone number or a username, and retries
                // with that explicit type.
                showLoginTypeConfirm();
            }
        }, loginDTO);
    }

    // 通过session登录
    private void loginWithSession() {
        // Shows the loader, reads the current SAPI session, and exchanges its BDUSS and username
        // for a platform login. It reads the fields without a null check, so a SAPI session must
        // already exist.
        mViewController.loadStatusShow(
                ResourceUtils.getStringId(mViewController.getContext(), "bdp_dialog_loading_login"));

        SapiAccount account = SapiAccountManager.getInstance().getSession();

        String bduss = account.bduss;
        String name =  account.username;

        AccountActions.startBdussLogin(mViewController.getContext(), name, bduss, new ICallback<Object>() {
            @Override
            public void onCallback(int errno, String msg, Object none) {
                // Records tag 204 with success equal to errno being 0, before the result is
                // handled.
                TagRecorder.onTag(mViewController.getContext(),
                        AnalyticsTag.create(204).setSuccess(errno == 0));
                mViewController.loadStatusHide();
                // The errno handling matches the saved-token path: 0 finishes with a code-0
                // result, 95 opens the forbidden dialog, and anything else shows the toast and
                // resets the state.
                if (errno == 0) {
                    Context context = mViewController.getContext();
                    mViewController.setFinishActivityCallbackResult(0,
                            context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")),
                            null);
                }
                else if (errno == 95) {
                    AccountForbiddenProcessor.showAccountForbidden(
                            mViewController.getActivity(), msg, new AccountCallback() {
                                @Override
                                public void onCallback() {
                                    resetLoginState();
                                }
                            });
                }
                else {
                    ToastUtils.show(mViewController.getContext(), msg);
                    resetLoginState();
                }
            }
        });
    }

    // 快速注册
    private void fastRegister() {
        // Records tag 207, then asks the SAPI service to create an account and log straight into
        // it with the new session's BDUSS.
        TagRecorder.onTag(mViewController.getContext(),
                AnalyticsTag.create(207).setSuccess(true));

        SapiCallback callback = new SapiCallback<FastRegResult>() {
            @Override
            public void onSuccess(FastRegResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass fastReg success");
                TagRecorder.onTag(mViewController.getActivity(),
                        TagCodes.getTag(99));
                // Replaces the loading text with the account-created message while the BDUSS login
                // runs.
                mViewController.loadStatusShow(
                        ResourceUtils.getStringId(mViewController.getContext(), "bdp_dialog_loading_account_created_login"));

                SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
                // An empty BDUSS is sent when no session exists after registration, and the result
                // is then left to the errno handling below.
                String bduss = sapiAccount != null ? sapiAccount.bduss : "";

                // No username is passed here, unlike loginWithSession; only the BDUSS identifies
                // the new account.
                AccountActions.startBdussLogin(mViewController.getContext(), null, bduss, new ICallback<Object>() {
                    @Override
                    public void onCallback(int errno, String msg, Object none) {
                        TagRecorder.onTag(mViewController.getContext(),
                                AnalyticsTag.create(208).setSuccess(errno == 0));
                        mViewController.loadStatusHide();
                        // finishIfSuccess finishes on errno 0. Errno 95 then opens the forbidden
                        // dialog and returns, and any other non-zero errno shows the generic
                        // login-failure toast.
                        finishIfSuccess(errno == 0);

                        if (errno == 95) {
                            AccountForbiddenProcessor.showAccountForbidden(
                                    mViewController.getActivity(), msg, new AccountCallback() {
                                        @Override
                                        public void onCallback() {
                                            resetLoginState();
                                        }
                                    });

                            return;
                        }

                        if (errno != 0) {
                            ToastUtils.show(mViewController.getContext(),
                                    ResourceUtils.getStringId(mViewController.getContext(), "bdp_error_fail_login"));
                        }
                    }
                });
            }

            @Override
            public void onFailure(FastRegResult result) {
                // A failed fast registration starts the downlink SMS login flow straight away; the
                // message built next is only logged.
                new DownlinkSmsFlow(mViewController.getViewControllerManager()).smsLogin();
                String msg;
                if (result != null) {
                    // With a result the logged message reads as the code, a comma and the text,
                    // for example a code of 7 with text "x" gives "7, x".
                    msg = result.getResultCode() + ", " + result.getResultMsg();
                } else {
                    msg = mViewController.getActivity().getString(
                            ResourceUtils.getStringId(mViewController.getActivity(), "bdp_error_fail_register"));
                }
                LogUtils.debug("BaiduPlatformSDK", "pass fastReg fail\uff1a" + msg);

                TagRecorder.onTag(mViewController.getContext(), TagCodes.getTag(45));
                TagRecorder.onTag(mViewController.getContext(),
                        AnalyticsTag.create(208).setSuccess(false));
            }

            @Override
            public void onStart() {
            }

            // onStart is empty because the caller already showed the loader; onFinish hides it
            // when registration ends either way.
            @Override
            public void onFinish() {
                mViewController.loadStatusHide();
            }

        };

        SapiAccountManager.getInstance().getAccountService().fastReg(callback, 10);
    }

    /**
     * Does nothing if the host activity is finishing, so no dialog is attached to a closing
     * window.
     */
    private void showLoginTypeConfirm() {
        final Activity activity = mViewController.getActivity();
        if (activity.isFinishing()) {
            return;
        }

        final ConfirmDialog dialog = new ConfirmDialog(activity);

        dialog.setContent(activity.getString(
                ResourceUtils.getStringId(activity, "bdp_account_login_type_confirm")));

        // Each button closes the dialog before retrying loginWithType with the chosen explicit
        // type, PHONE or USERNAME.
        dialog.setButtonA(activity.getString(
                ResourceUtils.getStringId(activity, "bdp_account_login_type_confirm_phone")),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        loginWithType(LoginDTO.LoginType.PHONE);
                    }
                });

        dialog.setButtonB(activity.getString(
                ResourceUtils.getStringId(activity, "bdp_account_login_type_confirm_username")),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        loginWithType(LoginDTO.LoginType.USERNAME);
                    }
                });

        dialog.show();
    }

    // 验证码清除按钮
    private ImageView mImgVerifyCodeDel;


    /** 请求验证码 */
    private void refreshCaptcha() {
        // The captcha request runs only when the account service already holds a non-empty captcha
        // key; otherwise the current image and input are left as they are.
        final boolean hasCaptchaKey = !TextUtils.isEmpty(SapiAccountManager.getInstance().getAccountService().getCaptchaKey());

        if (hasCaptchaKey) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                    // Decodes the returned image bytes into a bitmap for display; a failed load
                    // only logs and keeps the previous image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                    mImgVerifyCode.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    // Empties the old code before the request so a stale entry is not sent with
                    // the new image, then swaps the image for the loading animation.
                    mEdtVerifyCode.setText("");
                    showCaptchaLoading(true);
                }

                @Override
                public void onFinish() {
                    showCaptchaLoading(false);
                }
            });
        }
    }

    /** 显示或者隐藏验证码视图 */
    private void showCaptchaField (boolean show) {
        // VISIBLE versus GONE controls whether updateLoginButtonState requires captcha text, so
        // the button state is re-checked after every change.
        if (show) {
            mLinVerifyCode.setVisibility(View.VISIBLE);
        }
        else {
            mLinVerifyCode.setVisibility(View.GONE);
        }

        updateLoginButtonState();
    }

    /** 加载或者隐藏loading */
    private void showCaptchaLoading (boolean loading) {
        // The loading view's background must be an AnimationDrawable; the cast fails otherwise.
        // Only one of the image and the spinner is visible at a time.
        if (loading) {
            mImgVerifyCode.setVisibility(View.INVISIBLE);
            mImgVerifyCodeLoading.setVisibility(View.VISIBLE);

            ((AnimationDrawable) (mImgVerifyCodeLoading.getBackground())).start();
        }
        else {
            mImgVerifyCode.setVisibility(View.VISIBLE);
            mImgVerifyCodeLoading.setVisibility(View.INVISIBLE);
            ((AnimationDrawable) (mImgVerifyCodeLoading.getBackground())).stop();
        }
    }

    /**
     * Always hides the loader, and on success hands the ViewController a code-0 result with the
     * login-success string so the activity can finish.
     */
    private void finishIfSuccess(boolean success) {
        mViewController.loadStatusHide();
        if (success) {
            Context context = mViewController.getContext();
            mViewController.setFinishActivityCallbackResult(0,
                    context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")),
                    null);
        }
    }

    /**
     * The constructor already calls initViews, so this lazy branch only matters if mView were
     * cleared later.
     */
    public View getView() {
        if (mView == null) {
            initViews();
        }

        return mView;
    }

    /**
     * Only the first call changes anything, by clearing firstStat; the event itself is not read.
     */
    protected void onStatEvent(StatEvent event) {
        if (firstStat) {
            firstStat = false;
        }
    }

    /**
     * The listener is kept and read at click time, so setting or replacing it after construction
     * takes effect on the next click.
     */
    public void setOnOtherLoginClickedListener(OnOtherLoginClickedListener listener) {
        otherLoginListener = listener;
    }

    /**
     * Callbacks for the alternative login channels; each is called only from a click on the
     * matching icon or button.
     */
    public interface OnOtherLoginClickedListener {
        public void on91LoginClicked();
        public void onDKLoginClicked();

        public void onBDLoginClicked();
        public void onPhoneLoginClicked();
    }

    /**
     * Returning false lets the touched view handle the event normally, so the focus, typing and
     * click listeners still run.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onStatEvent(StatEvent.OP_LOGIN);

        return false;
    }

    /**
     * When expanded, it shows the DK, 91 and phone icons, hides the change-login-type text and
     * points the arrow left. When collapsed, it hides all four icons and points the arrow right.
     * The BD icon is hidden in both states.
     */
    private void setOtherLoginExpanded(boolean expanded) {
        otherLoginExpanded = expanded;

        if (expanded) {
            changeLoginTypeText.setVisibility(View.GONE);
            loginTypeArrowImage.setImageResource(ResourceUtils.getDrawableId(
                    mViewController.getContext(),"bdp_icon_login_arrow_left"));

            String[] otherChannels = {"1", "2", "3"};

            if (bdLoginImage != null) {
                bdLoginImage.setVisibility(View.GONE);
            }

            if (dkLoginImage != null) {
                dkLoginImage.setVisibility(View.VISIBLE);
            }
            
            if (login91Image != null) {
                login91Image.setVisibility(View.VISIBLE);
            }

            if (phoneLoginImage != null) {
                phoneLoginImage.setVisibility(View.VISIBLE);
            }
        }
        else {
            changeLoginTypeText.setVisibility(View.VISIBLE);
            loginTypeArrowImage.setImageResource(ResourceUtils.getDrawableId(
                    mViewController.getContext(),"bdp_icon_login_arrow_right"));

            if (bdLoginImage != null) {
                bdLoginImage.setVisibility(View.GONE);
            }

            if (dkLoginImage != null) {
                dkLoginImage.setVisibility(View.GONE);
            }

            if (login91Image != null) {
                login91Image.setVisibility(View.GONE);
            }

            if (phoneLoginImage != null) {
                phoneLoginImage.setVisibility(View.GONE);
            }

        }
    }

    /** 执行接口返回的常量配置 */
    public void applyConstantSetting() {
        // Reads the bind-type setting and parses it as an integer when it is non-empty, so a
        // non-numeric value throws NumberFormatException.
        String type = ConstantSetting.getInstance().getBindTypes();

        if (!TextUtils.isEmpty(type)) {
            switch (Integer.parseInt(type)) {
                default:
                    break;
            }
        }
    }

    /**
     * Receives the web login result. errno 0 tracks the success events and continues with
     * loginWithSession; any other errno shows the given message, or the generic failure string if
     * it is null, and resets the login state.
     */
    @Override
    public void onCallback(int errno, String msg, Object data) {
        if (errno == 0) {
            ActionTracker.getInstance(mViewController.getActivity()).track("login_baidu_success");
            ActionTracker.getInstance(mViewController.getActivity()).track("login_success");

            loginWithSession();
        }else{
            LogUtils.debug("BaiduPlatformSDK", "pass login fail");
            String toastMsg;
            if (msg == null) {
                toastMsg = mViewController.getActivity().getString(
                        ResourceUtils.getStringId(mViewController.getActivity(), "bdp_error_fail_login"));
            }else{
                toastMsg = msg;
            }

            ToastUtils.show(mViewController.getContext(), toastMsg);

            resetLoginState();
        }
    }
}
