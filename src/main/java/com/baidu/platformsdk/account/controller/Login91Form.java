/*
 * Builds the 91-account login screen from an inflated layout and wires up every widget on it. The
 * constructor inflates and finds the views, attaches listeners, then asynchronously loads saved
 * passports into a dropdown history list and may prefill the most recent one. Clicking login picks
 * one of two paths: a token login, if the password field still holds the placeholder set for the
 * selected passport, or a plain account and password login. The shared state behind that choice is
 * selectedPassport together with the password field's tag. Results go to a conversion flow, an
 * upgrade flow, or an error toast, and the optional third-party icons launch a separate activity
 * whose result comes back through a one-shot listener.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.ThirdPartyLoginActivity;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.Login91ViewController;
import com.baidu.platformsdk.account.NotBaiduAccountConvert2BaiduFlow;
import com.baidu.platformsdk.account.ThirdPartyNoBindViewController;
import com.baidu.platformsdk.account.UserUpgradeFlow;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.account.model.AccountHistoryListAdapter;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.crypto.Md5Hash;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.utils.UrlUtils;

import java.util.List;

/**
 * 91账号登陆的布局，通过getView()得到填充好的View。
 */
public class Login91Form {

    /**
     * Request code given to the third-party login activity; onActivityResult ignores any result
     * whose request code does not match it.
     */
    private static final int THIRD_PARTY_LOGIN_REQUEST_CODE = 999;

    /**
     * Created by initViews in the constructor; getView rebuilds it only if it is null.
     */
    private View rootView;

    /**
     * Hidden edit box that takes focus when the history dropdown opens, so that tapping elsewhere
     * removes its focus and collapses the list.
     */
    private EditText focusSink;
    private EditText accountEdit;
    private ImageView accountClearIcon;
    private ImageView dropdownArrow;
    private EditText passwordEdit;
    private ImageView passwordClearIcon;
    private TextView findPasswordText;
    private Button loginButton;
    private LinearLayout otherAccountLayout;
    private ImageView qqLoginIcon;
    private ImageView renrenLoginIcon;
    private ImageView sinaLoginIcon;
    private ImageView txweiboLoginIcon;
    private ImageView logoView;
    private LinearLayout historyLayout;
    private View accountLine;
    private View passwordLine;

    /**
     * Supplies the context and activity, the loading indicator, the controller manager for
     * follow-up flows, and forward navigation.
     */
    private ViewController viewController;
    /**
     * When true, the third-party login icons are shown and get click handlers; otherwise their
     * container is hidden.
     */
    private boolean showOtherAccounts;

    /**
     * Stays null until saved passports load with a non-empty list.
     */
    private AccountHistoryListAdapter historyAdapter;
    // 从帐户列表中选中的帐号，用来进行token登录
    private BDPlatformPassport selectedPassport;

    /**
     * Views are built eagerly here, so getView normally returns the view from this call without
     * inflating again.
     */
    public Login91Form(ViewController viewController, boolean showOtherAccounts) {
        this.viewController = viewController;
        this.showOtherAccounts = showOtherAccounts;
        initViews();
    }

    /**
     * Every view lookup resolves its id by name through ResourceUtils, so the layout must contain
     * each named id or the later listener setup will fail on a null view.
     */
    private void initViews() {
        Context context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bdp_controller_account_login_91"), null);
        focusSink = (EditText) rootView.findViewById(
                ResourceUtils.getId(context, "edtFocus"));
        accountEdit = (EditText) rootView.findViewById(
                ResourceUtils.getId(context, "edtAccount"));
        accountClearIcon = (ImageView) rootView.findViewById(
                ResourceUtils.getId(context, "imgAccountDel"));
        dropdownArrow = (ImageView) rootView.findViewById(
                ResourceUtils.getId(context, "imgArrow"));
        passwordEdit = (EditText) rootView.findViewById(
                ResourceUtils.getId(context, "edtPass"));
        passwordClearIcon = (ImageView) rootView.findViewById(
                ResourceUtils.getId(context, "imgPassDel"));
        findPasswordText = (TextView) rootView.findViewById(
                ResourceUtils.getId(context, "txtFindPass"));
        loginButton = (Button) rootView.findViewById(
                ResourceUtils.getId(context, "btnLogin"));
        otherAccountLayout = (LinearLayout) rootView.findViewById(
                ResourceUtils.getId(context, "linOtherAccount"));
        qqLoginIcon = (ImageView) rootView.findViewById(
                ResourceUtils.getId(context, "imgQqLogin"));
        renrenLoginIcon = (ImageView) rootView.findViewById(
                ResourceUtils.getId(context, "imgRenrenLogin"));
        sinaLoginIcon = (ImageView) rootView.findViewById(
                ResourceUtils.getId(context, "imgSinaLogin"));
        txweiboLoginIcon = (ImageView) rootView.findViewById(
                ResourceUtils.getId(context, "imgTxweiboLogin"));
        logoView = (ImageView) rootView.findViewById(
                ResourceUtils.getId(context, "imgLogo"));
        historyLayout = (LinearLayout) rootView.findViewById(
                ResourceUtils.getId(context, "linHistory"));

        accountLine = rootView.findViewById(
                ResourceUtils.getId(context, "line_account"));
        passwordLine = rootView.findViewById(
                ResourceUtils.getId(context, "line_pass"));

        // Must run after every findViewById above, because the listeners and the passport-loading
        // callback refer to these fields.
        bindListeners();
    }

    private void bindListeners() {
        // Keeps the account clear icon in step with the text and focus, and re-runs the login
        // button update on each edit.
        accountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field is focused and non-empty, so text set
                // from code while another view has focus leaves it hidden.
                if (accountEdit.isFocused() && s.length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
            }

        });
        // Focus changes recolour the underline (blue when focused, grey otherwise) and re-check
        // whether the clear icon should show.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_296cfe"));
                } else {
                    accountLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_c1c1c1"));
                }
                if (hasFocus && accountEdit.getText().length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                }
                else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
            }

        });
        // Clearing the account also clears the password, and the password watcher then drops any
        // token tag, so a later login cannot take the token path for a name that is no longer
        // there.
        accountClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountEdit.setText("");
                passwordEdit.setText("");
            }

        });
        // Collapses the history list and resets the arrow icon whenever the hidden focus sink
        // loses focus.
        focusSink.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    dropdownArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }

        });
        // Toggles the history list; opening it also moves focus to the sink, so the next focus
        // change elsewhere closes it again through the sink's listener.
        dropdownArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    dropdownArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
                else {
                    dropdownArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    focusSink.requestFocus();
                }
            }

        });
        // Any change to the password text, whether typed or set from code, clears the tag that
        // marks the token placeholder.
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordEdit.isFocused() && s.length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                }
                else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }
                updateLoginButton();
                // 由于密码框的文字变化了，表示用户选择了重新输入密码，那就把存储的token登录提示信息的标识置为空
                passwordEdit.setTag(null);
            }

        });
        // Same underline and clear-icon rules as the account field.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_296cfe"));
                } else {
                    passwordLine.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_c1c1c1"));
                }
                if (hasFocus && passwordEdit.getText().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                }
                else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }
            }

        });
        passwordClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the field also triggers the watcher, which removes the token tag.
                passwordEdit.setText("");
            }

        });
        findPasswordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The loading indicator is hidden at the start of the callback, whatever the
                // outcome.
                viewController.loadStatusShow(null);
                AccountActions.fetchRetrievePasswordUrl(
                        viewController.getContext(), 2,
                        new ICallback<String>() {

                            @Override
                            public void onCallback(int statusCode, String description, String data) {
                                viewController.loadStatusHide();
                                // A non-empty URL opens in a web page titled with the
                                // find-password string; otherwise the server description is shown,
                                // or a generic error if it is empty.
                                if (!TextUtils.isEmpty(data)) {
                                    String title = viewController.getActivity().getString(
                                            ResourceUtils.getStringId(viewController.getActivity(), "bdp_account_login_find_pass"));
                                    WebActivity.show(viewController.getActivity(), title, UrlUtils.buildUrl(viewController.getContext(), data));
                                }
                                else {
                                    if (TextUtils.isEmpty(description)) {
                                        ToastUtils.show(
                                                viewController.getContext(),
                                                ResourceUtils.getStringId(viewController.getContext(), "bdp_error_fail_get_address"));
                                    }
                                    else {
                                        ToastUtils.show(viewController.getContext(), description);
                                    }
                                }
                            }

                        });
            }

        });
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are read at click time; the empty checks below replace any enabled
                // or disabled state on the button.
                final String accountName = accountEdit.getEditableText().toString();
                final String password = passwordEdit.getEditableText().toString();
                if (TextUtils.isEmpty(accountName)) {
                    ToastUtils.show(viewController.getActivity(),
                            ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_username"));
                }
                else if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(viewController.getActivity(),
                            ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_empty_password"));
                }
                else {
                    // The click is tracked only after both fields pass the empty checks.
                    ActionTracker.getInstance(viewController.getActivity()).track("login_91_click");
                    viewController.loadStatusShow(ResourceUtils.getStringId(
                            viewController.getContext(), "bdp_dialog_loading_login"));
                    // This is a digest of the account name, not of the typed password, so it
                    // equals the password field's tag only when that tag was set by the prefill or
                    // history-pick code for this same name.
                    String md5Password = Md5Hash.md5Hex(accountName.getBytes());

                    // Takes the token path only if a passport is selected, the typed name still
                    // matches it, and the tag is still the placeholder digest. For example,
                    // picking history entry "alice", which has a login sign, sets the tag to the
                    // digest of "alice" and leads here; typing one password character clears the
                    // tag and leads to the password login instead.
                    if (selectedPassport != null && accountName.equals(selectedPassport.getAccurateAccountName()) &&
                            md5Password.equals(passwordEdit.getTag())) {
                        AccountActions.startAutoLoginToken(
                                viewController.getContext(),
                                accountName,
                                selectedPassport.getAutoLoginToken(),
                                new ICallback<Object>() {

                                    @Override
                                    public void onCallback(int statusCode, String description, Object data) {
                                        // Hidden before branching, so every outcome below runs
                                        // with the loading indicator already gone.
                                        viewController.loadStatusHide();
                                        // 登录成功
                                        if (statusCode == 0) {
                                            // On success the returned user is handed to the flow
                                            // that converts a non-Baidu account into a Baidu one.
                                            NotBaiduAccountConvert2BaiduFlow convertFlow =
                                                    new NotBaiduAccountConvert2BaiduFlow(
                                                            viewController.getViewControllerManager(), (LoginUser) data);
                                            convertFlow.convert2Baidu();
                                        }
                                        // 账号需要升级
                                        else if (statusCode == AccountActions.RESULT_CODE_36100 &&
                                                data instanceof LoginContext) {
                                            // The upgrade branch needs both the matching code and
                                            // a LoginContext payload; if either is missing, the
                                            // result falls through to the failure branch.
                                            UserUpgradeFlow flow =
                                                    new UserUpgradeFlow(
                                                            viewController.getViewControllerManager(), (LoginContext) data);
                                            flow.tipBaiduLogin();
                                        }
                                        // 自动登录失败
                                        else {
                                            // For this code, both the password field and the
                                            // stored login sign are cleared, so the next time this
                                            // passport is selected the password field stays empty
                                            // and a typed password is required.
                                            if (statusCode == AccountActions.RESULT_CODE_36005) {
                                                // 清空密码框和该帐号保存的token
                                                passwordEdit.setText("");
                                                selectedPassport.getAutoLoginToken().setAutoLoginSign("");
                                            }
                                            ToastUtils.show(viewController.getContext(), description);
                                            // A failed login refreshes the saved-account list
                                            // through the hosting controller, when that controller
                                            // supports it.
                                            refreshAccountList();
                                        }
                                    }
                                }
                        );
                    }
                    else {
                        // Plain login sends the typed password; used whenever the token conditions
                        // above are not all met.
                        AccountActions.start91Login(
                                viewController.getContext(),
                                accountName,
                                password,
                                new ICallback<Object>() {

                                    @Override
                                    public void onCallback(int statusCode, String description, Object data) {
                                        viewController.loadStatusHide();
                                        // 登录成功
                                        if (statusCode == 0) {
                                            // Success is tracked both as a 91 login and as a
                                            // generic login before the conversion flow starts.
                                            ActionTracker.getInstance(viewController.getActivity()).track("login_91_success");
                                            ActionTracker.getInstance(viewController.getActivity()).track("login_success");

                                            NotBaiduAccountConvert2BaiduFlow flow =
                                                    new NotBaiduAccountConvert2BaiduFlow(
                                                            viewController.getViewControllerManager(), (LoginUser) data);
                                            flow.convert2Baidu();
                                        }
                                        // 账号需要升级
                                        else if (statusCode == AccountActions.RESULT_CODE_32100 &&
                                                data instanceof LoginContext) {
                                            // Both upgrade branches need a LoginContext payload;
                                            // the two result codes choose between the Baidu-login
                                            // prompt and the 91-user upgrade prompt.
                                            UserUpgradeFlow flow =
                                                    new UserUpgradeFlow(
                                                            viewController.getViewControllerManager(), (LoginContext) data);
                                            flow.tipBaiduLogin();
                                        }
                                        // 91账号需要升级
                                        else if (statusCode == AccountActions.RESULT_CODE_32101 &&
                                                data instanceof LoginContext) {
                                            UserUpgradeFlow flow =
                                                    new UserUpgradeFlow(
                                                            viewController.getViewControllerManager(), (LoginContext) data);
                                            flow.tip91UserToUpgrade();
                                        }
                                        else {
                                            // Any other result, including an upgrade code without
                                            // a LoginContext, shows the server description and
                                            // refreshes the account list.
                                            ToastUtils.show(viewController.getContext(), description);
                                            refreshAccountList();
                                        }
                                    }
                                }
                        );
                    }
                }
            }

        });
        // 是否显示其它帐号登录的设置
        if (showOtherAccounts) {
            // The logo is hidden in both branches; only the third-party row's visibility depends
            // on the flag.
            otherAccountLayout.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            qqLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each icon passes its own type string to loginWithThirdParty, which requests
                    // the matching config from the server.
                    loginWithThirdParty("5");
                }
            });
            renrenLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loginWithThirdParty("4");
                }
            });
            sinaLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loginWithThirdParty("1");
                }
            });
            txweiboLoginIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loginWithThirdParty("3");
                }
            });
        }
        else {
            // With the flag off, the third-party icons get no click handlers at all.
            otherAccountLayout.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
        }

        // 把帐户列表里的历史帐户设置为下拉列表的item
        AccountActions.loadManualLoginPassports(viewController.getContext(), 2,
                new ICallback<List<BDPlatformPassport>>() {

                    @Override
                    public void onCallback(
                            int statusCode, String description, List<BDPlatformPassport> entity) {
                        // A non-zero status or an empty list leaves the dropdown arrow untouched
                        // and creates no adapter.
                        if (statusCode == 0) {
                            if (entity != null && entity.size() > 0) {
                                // The most recent passport is filled in only if both fields are
                                // still empty, so text the user typed before the list arrived is
                                // not overwritten.
                                if (TextUtils.isEmpty(accountEdit.getText()) &&
                                        TextUtils.isEmpty(passwordEdit.getText())) {
                                    // 自动填入最近登录的一个账号，如果有自动登录的密码，点击登陆的时候，使用自动登录的逻辑进行登录
                                    selectedPassport = entity.get(0);
                                    // 显示帐号名字
                                    accountEdit.setText(
                                            selectedPassport.getAccurateAccountName());
                                    // A placeholder is used only when the passport has a non-empty
                                    // login sign; without one the password must be typed.
                                    if (selectedPassport.getAutoLoginToken() != null
                                            && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getAutoLoginSign())) {
                                        // 用帐号名的摘要作为占位密码，并保存在tag中，用于判断是否走token登录
                                        String md5Password = Md5Hash.md5Hex(
                                                selectedPassport.getAccurateAccountName().getBytes());
                                        // Only the first 12 characters go into the field, while
                                        // the full digest goes into the tag; setting the text
                                        // first matters because the text watcher clears the tag on
                                        // every change.
                                        passwordEdit.setText(md5Password.substring(0, 12));
                                        passwordEdit.setTag(md5Password);
                                    }
                                    // 否则为空，需要用户自己填入密码
                                    else {
                                        passwordEdit.setText("");
                                    }
                                }

                                // The adapter takes the loaded list and renders its rows into
                                // historyLayout; the listeners below react to picks, deletions and
                                // the list becoming empty.
                                historyAdapter = new AccountHistoryListAdapter(viewController.getContext(), entity);
                                historyAdapter.show(
                                        historyLayout,
                                        new AccountHistoryListAdapter.OnNoItemsListener() {

                                            // Once the list has no entries, the dropdown cannot be
                                            // opened again and both fields are emptied, which also
                                            // drops any token tag.
                                            @Override
                                            public void onNoItems() {
                                                // 如果没有帐户信息，那隐藏下拉箭头，并且置空帐密码输入框
                                                historyLayout.setVisibility(View.GONE);
                                                dropdownArrow.setVisibility(View.GONE);

                                                accountEdit.setText("");
                                                passwordEdit.setText("");
                                            }

                                        });
                                historyAdapter.setOnItemClickListener(
                                        new AccountHistoryListAdapter.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(BDPlatformPassport item) {
                                                // Picking an entry replaces the selected passport
                                                // and repeats the prefill rule: digest placeholder
                                                // plus tag if it has a login sign, empty password
                                                // otherwise. The list then collapses.
                                                selectedPassport = item;
                                                // 显示帐号
                                                accountEdit.setText(item.getAccurateAccountName());
                                                if (selectedPassport.getAutoLoginToken() != null
                                                        && !TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getAutoLoginSign())) {
                                                    // 用帐号名的摘要作为占位密码，并保存在tag中，用于判断是否走token登录
                                                    String md5Password = Md5Hash.md5Hex(
                                                            item.getAccurateAccountName().getBytes());
                                                    passwordEdit.setText(md5Password.substring(0, 12));
                                                    passwordEdit.setTag(md5Password);
                                                }
                                                // 否则为空，需要用户自己填入密码
                                                else {
                                                    passwordEdit.setText("");
                                                }
                                                historyLayout.setVisibility(View.GONE);
                                                dropdownArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
                                            }

                                        });
                                historyAdapter.setOnItemDeleteListener(new AccountHistoryListAdapter.OnItemDeleteListener() {

                                    @Override
                                    public void onItemDelete(BDPlatformPassport item) {
                                        // Fields are cleared only when the deleted entry is the
                                        // account currently shown; deleting some other entry
                                        // leaves the inputs alone.
                                        String accountName = accountEdit.getText().toString();
                                        if (item.getAccurateAccountName().equals(accountName)) {
                                            accountEdit.setText("");
                                            passwordEdit.setText("");
                                        }
                                    }
                                });
                                // The arrow becomes visible only after a successful, non-empty
                                // load.
                                dropdownArrow.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                });

        // Runs once at setup; the watchers call it again on every edit.
        updateLoginButton();
    }

    private void updateLoginButton() {
        // Always enables the button, whatever the field contents; empty input is caught by the
        // checks in the click handler.
        loginButton.setEnabled(true);
    }

    // 第三方快捷登录得到配置文件开始登录
    private void loginWithThirdParty(String type) {
        // The loading indicator covers only the config request; it is hidden before the
        // third-party activity starts or an error toast shows.
        viewController.loadStatusShow(null);
        AccountActions.fetchThirdPartyConfig(viewController.getContext(), type, new ICallback<ThirdPartyConfig>() {

            @Override
            public void onCallback(int statusCode, String description, ThirdPartyConfig entity) {
                viewController.loadStatusHide();
                if (statusCode == 0) {
                    startThirdPartyLogin(entity);
                }
                else {
                    ToastUtils.show(viewController.getContext(), description);
                }
            }

        });
    }

    /**
     * Assumes the controller's activity is a LoginActivity, since the cast fails otherwise; the
     * result listener is registered before the activity launches so that no result can arrive
     * without a handler.
     */
    private void startThirdPartyLogin(ThirdPartyConfig config) {
        LoginActivity activity = (LoginActivity) viewController.getActivity();
        activity.setOnActivityResultListener(new LoginActivity.OnActivityResultListener() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                ((LoginActivity) viewController.getActivity()).setOnActivityResultListener(null);
                // The listener is removed first, so it handles at most one result. Results with
                // another request code, no data, or no result-code extra are dropped.
                if (THIRD_PARTY_LOGIN_REQUEST_CODE == requestCode &&
                        data != null && data.hasExtra("set_result_intent_key_result_code")) {
                    int code = data.getIntExtra("set_result_intent_key_result_code", -1);
                    // 第三方登陆成功
                    if (code == 0) {
                        // On success the parcelable extra is read as a LoginUser and passed into
                        // the same conversion flow used by the 91 login.
                        LoginUser user = data.getParcelableExtra("set_result_intent_key_result_data");
                        NotBaiduAccountConvert2BaiduFlow flow =
                                new NotBaiduAccountConvert2BaiduFlow(viewController.getViewControllerManager(), user);
                        flow.convert2Baidu();
                    }
                    // 需要跳转到第三方无绑定
                    else if (code == AccountActions.RESULT_CODE_37103) {
                        // This code moves forward to the screen for third-party accounts with no
                        // binding, without passing any result data.
                        viewController.showNextFromController(new ThirdPartyNoBindViewController(viewController.getViewControllerManager()), null);
                    }
                    // 登录帐号需要升级绑定到百度
                    else if (code == AccountActions.RESULT_CODE_37100) {
                        // Both upgrade codes read the parcelable extra as a LoginContext; any
                        // result code not listed here does nothing.
                        LoginContext context = data.getParcelableExtra("set_result_intent_key_result_data");
                        UserUpgradeFlow flow =
                                new UserUpgradeFlow(viewController.getViewControllerManager(), context);
                        flow.tipBaiduLogin();
                    }
                    else if (code == AccountActions.RESULT_CODE_37101) {
                        LoginContext context = data.getParcelableExtra("set_result_intent_key_result_data");
                        UserUpgradeFlow flow =
                                new UserUpgradeFlow(viewController.getViewControllerManager(), context);
                        flow.tip91UserToUpgrade();
                    }
                }
            }

        });
        // Starts the third-party login for a result, using the request code checked in the
        // listener above.
        ThirdPartyLoginActivity.showForResult(
                viewController.getActivity(),
                THIRD_PARTY_LOGIN_REQUEST_CODE, config);
    }

    /**
     * Only a Login91ViewController can refresh its saved-account adapter; for any other controller
     * this does nothing.
     */
    private void refreshAccountList() {
        if (viewController instanceof Login91ViewController) {
            ((Login91ViewController) viewController).refreshAdapter();
        }
    }

    /**
     * Normally returns the view built in the constructor; it inflates and binds again only if
     * rootView is null.
     */
    public View getView() {
        if (rootView == null) {
            initViews();
        }
        return rootView;
    }

}
