/*
 * Builds and drives the screen that turns a guest account into a Baidu account. The constructor
 * inflates the layout and wires listeners on the account, password and captcha fields, the history
 * dropdown and the login button. Tapping login runs a pre-check through AccountActions. When the
 * pre-check passes, a SAPI web login page opens with this object as its result listener, and a
 * successful login leads to doUpgrade, which sends the session's BDUSS and username in the upgrade
 * request. The upgrade result goes to the UpgradeResultListener given at construction, except for
 * code 95, which shows the account-forbidden dialog instead, and passportLogin holds a direct
 * password login with captcha handling.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SapiLoginProxyActivity;
import com.baidu.platformsdk.SapiWebActivityNew;
import com.baidu.platformsdk.account.model.AccountHistoryListAdapter;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.action.ActionTask;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.AnalyticsTag;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.AccountUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.callback.LoginCallback;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.dto.LoginDTO;
import com.baidu.sapi2.result.GetCaptchaResult;
import com.baidu.sapi2.result.LoginResult;

import java.util.Hashtable;

/**
 * 游客账号升级为百度账号
 *
 */
public class UpgradeByBaiduAccountViewController implements OnTouchListener, SapiLoginResultListener {

    private ImageView imgAccountDel;
    private ImageView imgArrow;
    private ImageView imgPassDel;
    private ImageView imgVerifycodeDel;
    private ImageView imgVerifycode;
    private ImageView imgChangeVerifycode;
    private ImageView imgVerifycodeLoading;
    private LinearLayout linHistory;
    private LinearLayout linVerifycode;
    private LinearLayout btnLogin;
    private TextView txtFindPass;
    private EditText edtFocus;
    private EditText edtAccount;
    private EditText edtPass;
    private EditText edtVerifycode;
    private View mV_line_account;
    private View mV_line_pass;
    private View mV_line_Verifycode;
    private View rootView;

    private BDPlatformPassport passport;

    private ViewController vc;
    private AccountHistoryListAdapter historyListAdapter;
    private boolean isBaiduChannel;
    /**
     * Receives the final upgrade result; it may be null, in which case results are dropped
     * silently.
     */
    private UpgradeResultListener upgradeCallback;

    private Context mContext;

    /**
     * Request code handed to SapiLoginProxyActivity when a password login needs a proxy action;
     * the constructor fixes it at 1.
     */
    private int passLoginProxyRequestCode;

    /**
     * Builds the whole view eagerly, so getView normally returns the layout inflated here; vc must
     * already be able to supply a Context.
     */
    public UpgradeByBaiduAccountViewController(ViewController vc, boolean isBaiduChannel,
            UpgradeResultListener upgradeCallback) {

        this.vc = vc;
        this.isBaiduChannel = isBaiduChannel;
        this.upgradeCallback = upgradeCallback;
        this.passLoginProxyRequestCode = 1;
        this.initView();
    }

    /**
     * Inflates the layout with a null parent, looks up each widget by resource name through
     * ResourceUtils, then wires every listener in initContent.
     */
    protected void initView() {
        mContext = vc.getContext();
        rootView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext,
                "bdp_view_controller_account_visitor_bind_bd_account"), null);

        // edtFocus acts as a focus sink for the history dropdown: opening the list moves focus
        // here, and losing it folds the list again.
        edtFocus = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtFocus"));
        edtAccount = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtAccount"));
        imgAccountDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgAccountDel"));
        imgArrow = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgArrow"));
        edtPass = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtPass"));
        imgPassDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgPassDel"));
        txtFindPass = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "txtFindPass"));
        linVerifycode = (LinearLayout) rootView.findViewById(ResourceUtils.getId(mContext, "linVerifycode"));
        edtVerifycode = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtVerifycode"));
        imgVerifycodeDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgVerifycodeDel"));
        imgVerifycode = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgVerifycode"));

        imgVerifycodeLoading = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgVerifycodeLoading"));

        imgChangeVerifycode =
                (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgChangeVerifycode"));
        btnLogin = (LinearLayout) rootView.findViewById(ResourceUtils.getId(mContext, "btnLogin"));

        linHistory = (LinearLayout) rootView.findViewById(ResourceUtils.getId(mContext, "linHistory"));
        
        mV_line_account = rootView.findViewById(ResourceUtils.getId(mContext, "line_account"));
        mV_line_pass = rootView.findViewById(ResourceUtils.getId(mContext, "line_pass"));
        mV_line_Verifycode = rootView.findViewById(ResourceUtils.getId(mContext, "line_Verifycode"));

        initContent();
    }

    private void initContent() {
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
                // The delete icon shows only while the field is focused and non-empty; INVISIBLE
                // rather than GONE keeps its space in the row, so the layout does not shift.
                if (edtAccount.isFocused() && s.length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }

                checkInput();
            }
        });
        edtAccount.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus turns the underline to the highlight colour and losing it restores the
                // grey one; the delete icon repeats the watcher's focused-and-non-empty rule,
                // because focus can change without the text changing.
                if(hasFocus){
                    mV_line_account.setBackgroundResource(ResourceUtils.getColorId(mContext, "bdp_color_296cfe"));
                }else{
                    mV_line_account.setBackgroundResource(ResourceUtils.getColorId(mContext, "bdp_color_c1c1c1"));
                }
                if (hasFocus && edtAccount.getText().length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        imgAccountDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the account also clears the password, so a password typed for one
                // account is not left behind for the next.
                edtAccount.setText("");
                edtPass.setText("");
            }
        });
        edtFocus.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus matters here: tapping any other field takes focus from
                // edtFocus, which folds the history list and resets the arrow icon.
                if (!hasFocus) {
                    imgArrow.setImageResource(ResourceUtils.getDrawableId(mContext,
                            "bdp_account_icon_unfold_selector"));
                    linHistory.setVisibility(View.GONE);
                }
            }
        });
        imgArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list; opening it also requests focus for edtFocus, so the listener
                // above can close the list when the user moves elsewhere.
                if (linHistory.getVisibility() == View.VISIBLE) {
                    imgArrow.setImageResource(ResourceUtils.getDrawableId(mContext,
                            "bdp_account_icon_unfold_selector"));
                    linHistory.setVisibility(View.GONE);
                } else {
                    imgArrow.setImageResource(ResourceUtils.getDrawableId(mContext,
                            "bdp_account_icon_fold_selector"));
                    linHistory.setVisibility(View.VISIBLE);
                    edtFocus.requestFocus();
                }
            }
        });

        edtPass.setOnTouchListener(this);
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
                    imgPassDel.setVisibility(View.INVISIBLE);
                }

                checkInput();
                edtPass.setTag(null);
            }
        });
        edtPass.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mV_line_pass.setBackgroundResource(ResourceUtils.getColorId(mContext, "bdp_color_296cfe"));
                }else{
                    mV_line_pass.setBackgroundResource(ResourceUtils.getColorId(mContext, "bdp_color_c1c1c1"));
                }
                if (hasFocus && edtPass.getText().length() > 0) {
                    imgPassDel.setVisibility(View.VISIBLE);
                } else {
                    imgPassDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        edtPass.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, so the keyboard's action key only
                // hides the keyboard and never submits the form.
                vc.getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        imgPassDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtPass.setText("");
            }
        });

        txtFindPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getActivity(), TagCodes.getTag(9));
                // Records an analytics tag and opens the SAPI web activity without a listener, so
                // nothing in this class reacts to its outcome.
                SapiWebActivityNew.show(vc.getActivity(), 3);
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
                    imgVerifycodeDel.setVisibility(View.INVISIBLE);
                }

                checkInput();
            }
        });

        edtVerifycode.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mV_line_Verifycode.setBackgroundResource(ResourceUtils.getColorId(mContext, "bdp_color_296cfe"));
                }else{
                    mV_line_Verifycode.setBackgroundResource(ResourceUtils.getColorId(mContext, "bdp_color_c1c1c1"));
                }
                if (hasFocus && edtVerifycode.getText().length() > 0) {
                    imgVerifycodeDel.setVisibility(View.VISIBLE);
                } else {
                    imgVerifycodeDel.setVisibility(View.INVISIBLE);
                }
            }
        });

        imgVerifycodeDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtVerifycode.setText("");
            }
        });

        imgChangeVerifycode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(vc.getActivity(), TagCodes.getTag(92));
                // Fetches a fresh captcha image; loadCaptchaImage does nothing if the SAPI service
                // has no captcha key.
                loadCaptchaImage();
            }
        });

        // onTouch returns false, so registering this object as touch listener leaves click and
        // focus handling unchanged.
        btnLogin.setOnTouchListener(this);
        btnLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click is recorded as a BI event and an action-tracker event before any
                // request starts, so it counts even when the pre-check fails.
                Hashtable<String, String> table = new Hashtable<String, String>();
                table.put("actionname", "guest_up_baidu_click");
                BiRecorder.recordEvent("sdkvdetail", table);
                ActionTracker.getInstance(vc.getActivity()).track(
                        "guest_up_baidu_click");

                // The task is handed to AccountActions.startRequest. execute runs once its
                // pre-check succeeds, and onPreActionFail shows the failure message; both hide the
                // loading state shown just below.
                ActionTask actionTask = new ActionTask(mContext) {

                    @Override
                    protected void execute(Context context) {
                        doLogin();
                        // The loading state is hidden right after the web login is launched; the
                        // login result arrives later through onCallback, not here.
                        vc.loadStatusHide();
                    }

                    @Override
                    protected void onPreActionFail(Context context, int resultCode,
                            String resultMsg) {
                        ToastUtils.show(context, resultMsg);
                        vc.loadStatusHide();
                    }
                };
                // Shown before the request starts so the user sees progress during the pre-check.
                vc.loadStatusShow(null);
                AccountActions.startRequest(mContext, actionTask);
            }
        });

        // Runs once at setup so the button starts out enabled.
        checkInput();
    }

    /**
     * Tracks the click event a second time and opens the SAPI web activity with this object as
     * SapiLoginResultListener, so its outcome comes back through onCallback.
     */
    private void doLogin() {
        ActionTracker.getInstance(vc.getActivity()).track("guest_up_baidu_click");

        SapiWebActivityNew.show(vc.getActivity(), 4, this);
    }

    /**
     * 通passport登录
     */
    private void passportLogin(LoginDTO.LoginType loginType) {
        // The account is normalized through AccountUtils, while password and captcha are taken
        // verbatim; the captcha may be empty when none was requested.
        String account = AccountUtils.normalizeAccount(this.edtAccount.getEditableText().toString());
        String pass = this.edtPass.getEditableText().toString();
        String captcha = this.edtVerifycode.getEditableText().toString();

        // An empty account or password stops here with a toast and no request; the account is
        // checked first, so only its error shows when both are empty.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(mContext, ResourceUtils.getStringId(mContext,
                    "bdp_error_empty_username"));
            return;
        }

        if (TextUtils.isEmpty(pass)) {
            ToastUtils.show(mContext, ResourceUtils.getStringId(mContext,
                    "bdp_error_empty_password"));
            return;
        }

        LoginDTO loginDTO = new LoginDTO();
        loginDTO.account = account;
        loginDTO.password = pass;
        loginDTO.captcha = captcha;
        loginDTO.loginType = loginType;

        // The SDK drives this callback: onStart and onFinish bracket the request with the loading
        // dialog, and onSuccess chains straight into doUpgrade using the new session.
        SapiAccountManager.getInstance().getAccountService()
                .login(new LoginCallback() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogUtils.debug("BaiduPlatformSDK", "pass login success");
                        doUpgrade();
                    }

                    @Override
                    public void onStart() {
                        vc.loadStatusShow(ResourceUtils.getStringId(vc.getContext(),
                                "bdp_dialog_loading_login"));
                    }

                    @Override
                    public void onFinish() {
                        vc.loadStatusHide();
                    }

                    @Override
                    public void onFailure(LoginResult loginResult) {
                        LogUtils.debug("BaiduPlatformSDK", "pass login fail");
                        // Falls back to the generic login-failure string when the SDK passes no
                        // result, then shows the message and records two failure analytics tags.
                        String msg = null;
                        if (loginResult != null) {
                            msg = loginResult.getResultMsg();
                        } else {
                            msg = UpgradeByBaiduAccountViewController.this.vc.getActivity()
                                    .getString(
                                            ResourceUtils.getStringId(
                                                    UpgradeByBaiduAccountViewController.this.vc
                                                            .getActivity(),
                                                    "bdp_error_fail_login"));
                        }
                        ToastUtils.show(UpgradeByBaiduAccountViewController.this.vc.getContext(), msg);
                        TagRecorder.onTag(UpgradeByBaiduAccountViewController.this.vc.getContext(),
                                TagCodes.getTag(43));
                        TagRecorder.onTag(UpgradeByBaiduAccountViewController.this.vc.getContext(),
                                AnalyticsTag.create(204).setSuccess(false));
                    }

                    @Override
                    public void onCaptchaRequired(LoginResult loginResult) {
                        LogUtils.debug("BaiduPlatformSDK", "pass login captcha required");
                        // Reveals the captcha row, moves focus to it and requests an image; the
                        // user must submit again, because nothing here retries the login.
                        setVerifyCodeVisibility(true);
                        edtVerifycode.requestFocus();
                        checkInput();
                        loadCaptchaImage();
                    }

                    @Override
                    public void onProxyActionRequired(LoginResult loginResult) {
                        LogUtils.debug("BaiduPlatformSDK", "pass login proxy action required");
                        // Launches the proxy page with the title and URL from the result's action,
                        // using passLoginProxyRequestCode as the request code.
                        SapiLoginProxyActivity.show(vc.getActivity(), loginResult.action.actionTitle, loginResult.action.actionUrl,
                                passLoginProxyRequestCode);
                    }

                    @Override
                    public void onLoginTypeConflict(LoginResult loginResult) {
                        // A login-type conflict is only logged; no message reaches the user.
                        LogUtils.debug("BaiduPlatformSDK", "pass login login type conflict");
                    }
                }, loginDTO);

    }

    /**
     * Reached only after a login reports success, either through onCallback or passportLogin. It
     * reads BDUSS and username from the current SAPI session, so it depends on that session having
     * been stored.
     */
    private void doUpgrade() {
        vc.loadStatusShow(ResourceUtils.getStringId(vc.getContext(),
                "bdp_dialog_loading_login"));
        SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
        final String bduss = sapiAccount.bduss;
        final String accountName = sapiAccount.username;
        AccountActions.upgradeGuestByBaiduAccount(vc.getContext(), accountName, bduss,
                new ICallback<Object>() {
                    @Override
                    public void onCallback(int resultCode, String resultMsg, Object data) {
                        // The loading state is hidden before any branch, so every result code, 95
                        // included, ends with it closed.
                        vc.loadStatusHide();

                        // Code 0 records the success events and then forwards the result. Code 95
                        // opens the forbidden dialog, whose callback does nothing, so
                        // upgradeCallback is not told. Any other code is forwarded unchanged.
                        if (resultCode == 0) {
                            Hashtable<String, String> table = new Hashtable<String, String>();
                            table.put("actionname",
                                    "guest_up_baidu_success");
                            BiRecorder.recordEvent("sdkvdetail", table);
                            ActionTracker.getInstance(vc.getActivity()).track(
                                    "guest_up_baidu_success");
                            if (upgradeCallback != null) {
                                upgradeCallback.onCallback(resultCode, resultMsg, data);
                            }
                        } else if (resultCode == 95) {
                            // 账号被封禁
                            AccountForbiddenProcessor.showAccountForbidden(vc.getActivity(), resultMsg,
                                    new AccountCallback() {
                                        @Override
                                        public void onCallback() {
                                        }
                                    });
                        } else {
                            if (upgradeCallback != null) {
                                upgradeCallback.onCallback(resultCode, resultMsg, data);
                            }
                        }
                    }
                });
    }

    /**
     * 启用登录按钮
     */
    private void checkInput() {
        // Enables the login button unconditionally; the watchers and setVerifyCodeVisibility call
        // this, but field contents never change the outcome.
        this.btnLogin.setEnabled(true);
    }

    /**
     * 更新验证码
     */
    private void loadCaptchaImage() {
        final String captchaKey =
                SapiAccountManager.getInstance().getAccountService().getCaptchaKey();
        // An empty or null key means no captcha is pending, so no request is made and the current
        // image stays.
        if (!TextUtils.isEmpty(captchaKey)) {

            SapiAccountManager
                    .getInstance()
                    .getAccountService()
                    .getCaptcha(
                            new SapiCallback<GetCaptchaResult>() {
                                @Override
                                public void onFinish() {
                                    // onFinish swaps the spinner back for the image view;
                                    // onFailure only logs, so the previous image stays visible.
                                    setVerifyCodeLoading(false);
                                }

                                @Override
                                public void onFailure(GetCaptchaResult getCaptchaResult) {
                                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                                }

                                @Override
                                public void onSuccess(GetCaptchaResult getCaptchaResult) {
                                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                                    // Decodes the raw image bytes into a Bitmap; bytes that
                                    // BitmapFactory cannot decode yield null, which leaves the
                                    // view empty.
                                    Bitmap captchaImg =
                                            BitmapFactory.decodeByteArray(
                                                    getCaptchaResult.captchaImage, 0,
                                                    getCaptchaResult.captchaImage.length);
                                    imgVerifycode.setImageBitmap(captchaImg);
                                }

                                @Override
                                public void onStart() {
                                    // Starting a fetch clears any code typed for the old image,
                                    // since that code no longer matches.
                                    edtVerifycode.setText("");
                                    setVerifyCodeLoading(true);
                                }
                            });
        }
    }

    private void setVerifyCodeVisibility(boolean visible) {
        if (visible) {
            this.linVerifycode.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden captcha row takes no space; checkInput
            // runs again after each change.
            this.linVerifycode.setVisibility(View.GONE);
        }

        this.checkInput();
    }

    private void setVerifyCodeLoading(boolean isLoading) {
        // Swaps the image view and the spinner. The spinner's background must be an
        // AnimationDrawable, because it is cast and then started or stopped without a check.
        if (isLoading) {
            imgVerifycode.setVisibility(View.INVISIBLE);
            imgVerifycodeLoading.setVisibility(View.VISIBLE);

            AnimationDrawable anim =
                    (AnimationDrawable) imgVerifycodeLoading.getBackground();
            anim.start();
        } else {
            imgVerifycode.setVisibility(View.VISIBLE);
            imgVerifycodeLoading.setVisibility(View.INVISIBLE);

            AnimationDrawable anim =
                    (AnimationDrawable) imgVerifycodeLoading.getBackground();
            anim.stop();
        }
    }

    private void finishWithSuccess() {
        // Sets result 0, the localized passport-login string and no data as the activity's finish
        // result; it does not finish the activity itself.
        final Context activity =
                vc.getViewControllerManager().getActivity();
        vc.getViewControllerManager().setFinishActivityCallbackResult(
                0,
                activity.getString(ResourceUtils.getStringId(activity, "bdp_passport_login")),
                null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes no touch events, so the fields and the button behave as if no touch listener
        // were set.
        return false;
    }
    
    public View getView() {
        // Re-inflates only when rootView is null; the constructor already calls initView, so this
        // normally returns the existing view.
        if (this.rootView == null) {
            this.initView();
        }

        return this.rootView;
    }

    /**
     * Callbacks that take the entered account and password for validation and for verification,
     * plus a close action.
     */
    public interface ActionListener {
        /**
         * 账号填写校验
         * @param account 账号
         * @param password 密码 
         */
        void actionValid(String account, String password);
        
        /**
         * 账号验证
         * @param account 账号
         * @param password 密码
         */
        void actionVerifycode(String account, String password);
        /**
         * 关闭
         */
        void actionClose();
    }


    /**
     * Receives the web login result started by doLogin. Code 0 proceeds to doUpgrade. Any other
     * code shows resultMsg, or the generic login-failure string when that is null, and the upgrade
     * listener is not called.
     */
    @Override
    public void onCallback(int resultCode, String resultMsg, Object data) {
        if (resultCode == 0) {
            doUpgrade();
        } else {
            LogUtils.debug("BaiduPlatformSDK", "pass login fail");
            if (resultMsg == null) {
                resultMsg = vc.getActivity().getString(
                        ResourceUtils.getStringId(vc.getActivity(),
                                "bdp_error_fail_login"));
            }
            ToastUtils.show(vc.getContext(), resultMsg);
        }
    }
}
