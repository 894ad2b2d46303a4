/*
 * Builds the form that upgrades a guest session to an account by user name and password, and wires
 * its behaviour. The layout is inflated once in the constructor and returned by getView. Watchers
 * and focus listeners keep each field's clear icon and underline colour in step with its focus and
 * text, and the arrow toggles a history panel. The login button passes both fields to doUpgrade,
 * which checks them, shows a loading state on the owning ViewController and sends the upgrade
 * request. The request's result goes to the UpgradeResultListener, or to a forbidden-account
 * dialog for one result code.
 */
package com.baidu.platformsdk.account;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.utils.UrlUtils;

public class UpgradeByBridetraAccountViewController implements OnClickListener, OnTouchListener {

    private View rootView;
    /**
     * A focus holder for the history panel: the arrow gives it focus when the panel opens, and
     * losing that focus closes the panel.
     */
    private EditText edtFocus;
    private EditText edtAccount;
    private ImageView imgAccountDel;
    private ImageView imgArrow;
    private EditText edtPass;
    private ImageView imgPassDel;
    private TextView txtFindPass;
    private Button btnLogin;
    private ImageView imgLogo;
    private LinearLayout linHistory;
    /**
     * Receives the upgrade result; may be null, and every call to it is guarded.
     */
    private UpgradeResultListener upgradeCallback;
    private boolean isBaiduChannel;

    private View mV_line_account;

    private View mV_line_pass;

    /**
     * Owning controller, used for the Context, the Activity, the loading indicator and the finish
     * callback.
     */
    private ViewController vc;
    private Context mContext;

    /**
     * The view is inflated right away, so vc must already have a Context when this runs.
     */
    public UpgradeByBridetraAccountViewController(ViewController viewController, boolean isBaiduChannel,
            UpgradeResultListener listener) {
        vc = viewController;
        this.isBaiduChannel = isBaiduChannel;
        upgradeCallback = listener;
        initView();
    }

    /**
     * Views are looked up by resource name through ResourceUtils. If a name is not in the layout,
     * findViewById returns null and the first listener set on that view in initContent throws.
     */
    protected void initView() {
        mContext = vc.getContext();
        rootView = LayoutInflater.from(mContext)
                .inflate(ResourceUtils.getLayoutId(mContext, "bdp_view_controller_account_visitor_bind_dk_account"), null);
        edtFocus = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtFocus"));
        edtAccount = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtAccount"));
        imgAccountDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgAccountDel"));
        imgArrow = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgArrow"));
        edtPass = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "edtPass"));
        imgPassDel = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgPassDel"));
        txtFindPass = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "txtFindPass"));
        btnLogin = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnLogin"));
        imgLogo = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "imgLogo"));
        linHistory = (LinearLayout) rootView.findViewById(ResourceUtils.getId(mContext, "linHistory"));

        mV_line_account = rootView.findViewById(ResourceUtils.getId(mContext, "line_account"));
        mV_line_pass = rootView.findViewById(ResourceUtils.getId(mContext, "line_pass"));

        initContent();
    }

    private void initContent() {
        edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and not empty. A setText on
                // an unfocused field, as the clear buttons do, therefore hides its icon.
                if (edtAccount.isFocused() && s.length() > 0) {
                    imgAccountDel.setVisibility(View.VISIBLE);
                } else {
                    imgAccountDel.setVisibility(View.INVISIBLE);
                }
                // Runs on every edit, so the button state is reapplied after each change.
                checkInput();
            }
        });
        edtAccount.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    mV_line_account.setBackgroundResource(ResourceUtils.getColorId(mContext, "bdp_color_296cfe"));
                } else {
                    mV_line_account.setBackgroundResource(ResourceUtils.getColorId(mContext, "bdp_color_dfdfdf"));
                }

                // Repeats the icon rule on focus change, because afterTextChanged does not fire
                // when only focus moves.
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
                // Clearing the account also empties the password. Each setText fires its field's
                // watcher, which hides that field's clear icon unless the field is focused and not
                // empty.
                edtAccount.setText("");
                edtPass.setText("");
            }
        });
        edtFocus.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus matters here, and it returns both the arrow and the panel to
                // their collapsed state.
                if (!hasFocus) {
                    imgArrow.setImageResource(ResourceUtils.getDrawableId(mContext, "bdp_account_icon_unfold_selector"));
                    linHistory.setVisibility(View.GONE);
                }
            }
        });
        imgArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible panel is closed. A hidden one is opened, and focus moves to edtFocus
                // so that the next focus change closes it again.
                if (linHistory.getVisibility() == View.VISIBLE) {
                    imgArrow.setImageResource(ResourceUtils.getDrawableId(mContext, "bdp_account_icon_unfold_selector"));
                    linHistory.setVisibility(View.GONE);
                } else {
                    imgArrow.setImageResource(ResourceUtils.getDrawableId(mContext, "bdp_account_icon_fold_selector"));
                    linHistory.setVisibility(View.VISIBLE);
                    edtFocus.requestFocus();
                }
            }
        });
        // 密码处理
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
                // Every password edit clears the field's tag, so nothing stored there outlives a
                // change to the text.
                edtPass.setTag(null);
            }
        });
        edtPass.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mV_line_pass.setBackgroundResource(ResourceUtils.getColorId(mContext, "bdp_color_296cfe"));
                } else {
                    mV_line_pass.setBackgroundResource(ResourceUtils.getColorId(mContext, "bdp_color_dfdfdf"));
                }

                if (hasFocus && edtPass.getText().length() > 0) {
                    imgPassDel.setVisibility(View.VISIBLE);
                } else {
                    imgPassDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        imgPassDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edtPass.setText("");
            }
        });
        // 找回登录密码
        txtFindPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading state is shown before the asynchronous URL fetch. It is hidden first
                // in the callback, whatever the outcome.
                vc.loadStatusShow(null);
                AccountActions.fetchRetrievePasswordUrl(mContext, 1, new ICallback<String>() {

                    @Override
                    public void onCallback(int resultCode, String resultDesc, String url) {
                        vc.loadStatusHide();
                        // A non-empty URL opens a web page titled with the find-password string.
                        // Otherwise the server's description is shown, or a generic failure
                        // message if that description is empty too.
                        if (!TextUtils.isEmpty(url)) {
                            String title = vc.getActivity().getString(ResourceUtils.getStringId(mContext, "bdp_account_login_find_pass"));
                            WebActivity.show(vc.getActivity(), title, UrlUtils.buildUrl(mContext, url));
                        } else {
                            if (TextUtils.isEmpty(resultDesc)) {
                                ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_fail_get_address"));
                            } else {
                                ToastUtils.show(mContext, resultDesc);
                            }
                        }

                    }
                });
            }
        });
        // 登录按钮点击处理
        btnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is read without trimming, so an account of only spaces is not empty
                // for the check in doUpgrade.
                String name = edtAccount.getEditableText().toString();
                String pwd = edtPass.getEditableText().toString();
                doUpgrade(name, pwd);
            }
        });

        // The logo is always hidden in this form.
        imgLogo.setVisibility(View.GONE);
        // Sets the button's starting state before any input.
        checkInput();
    }

    // 输入检测
    private void checkInput() {
        // The button is enabled no matter what the fields hold. Empty fields are caught in
        // doUpgrade, which shows a toast instead of sending a request.
        btnLogin.setEnabled(true);
    }

    /**
     * The click is tracked before validation, so attempts with empty fields are counted too.
     * Validation stops at the first empty field, user name before password.
     */
    public void doUpgrade(String userName, String pwd) {

        ActionTracker.getInstance(vc.getActivity()).track("guest_up_bridetra_click");
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_empty_username"));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(mContext, ResourceUtils.getStringId(mContext, "bdp_error_empty_password"));
            return;
        }

        // The loading state stays up until the asynchronous callback hides it.
        vc.loadStatusShow(ResourceUtils.getStringId(vc.getContext(), "bdp_dialog_loading_login"));
        AccountActions.upgradeGuestByBridetraAccount(vc.getContext(), userName, pwd, new ICallback<Object>() {

            @Override
            public void onCallback(int resultCode, String resultDesc, Object data) {
                vc.loadStatusHide();

                // Code 0 is tracked as a success before it is forwarded. Every other code except
                // 95 is forwarded untracked, with the same arguments.
                if (resultCode == 0) {
                    ActionTracker.getInstance(vc.getActivity()).track("guest_up_bridetra_success");
                    if (upgradeCallback != null) {
                        upgradeCallback.onCallback(resultCode, resultDesc, data);
                    }
                } else if (resultCode == 95) { // 账号封禁
                    // For this code the listener is not told. Only the forbidden dialog appears,
                    // and its callback does nothing.
                    AccountForbiddenProcessor.showAccountForbidden(vc.getActivity(), resultDesc, new AccountCallback() {

                        @Override
                        public void onCallback() {
                        }
                    });
                } else {
                    if (upgradeCallback != null) {
                        upgradeCallback.onCallback(resultCode, resultDesc, data);
                    }
                }
            }
        });

    }

    /**
     * Records result code 0 and the passport-login string as the finish-activity result on the
     * controller's manager. It does not finish the activity itself.
     */
    private void finishWithSuccess() {
        Context context = vc.getViewControllerManager().getActivity();

        vc.getViewControllerManager().setFinishActivityCallbackResult(0,
                context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")), null);
    }

    /**
     * The class-level click handler does nothing; each view has its own anonymous listener set in
     * initContent.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Re-inflates only if rootView is null. The constructor already inflates it, so this normally
     * returns the existing view.
     */
    public View getView() {
        if (rootView == null) {
            initView();
        }
        return rootView;
    }

    /**
     * Callback contract for verify-code, validation and close actions. The first two receive the
     * account and password as strings.
     */
    public interface ActionListener {
        public void actionVerifycode(String account, String password);

        public void actionValid(String account, String password);

        public void actionClose();
    }

    /**
     * Returning false leaves every touch event to the view's default handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
