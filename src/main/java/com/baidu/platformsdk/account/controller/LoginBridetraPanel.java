/*
 * Builds the account-and-password login panel: it inflates a layout, wires focus, text and click
 * listeners, and fills the account field from saved login history loaded asynchronously. A login
 * click takes one of two paths. If the fields still hold the placeholder written for the selected
 * history entry, it replays that entry's stored auto-login token. Otherwise it sends the typed
 * password to a secure login. Results lead to follow-up flows, toasts, or a refresh of the parent
 * controller's history list. The selectedPassport field and the password field's tag are the
 * shared state that links the history callbacks to the login click.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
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
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.LoginDKViewController;
import com.baidu.platformsdk.account.NotBaiduAccountConvert2BaiduFlow;
import com.baidu.platformsdk.account.UserUpgradeFlow;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.model.AccountHistoryListAdapter;
import com.baidu.platformsdk.account.util.AccountCallback;
import com.baidu.platformsdk.account.util.AccountForbiddenProcessor;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.protocol.crypto.Md5Hash;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.utils.UrlUtils;

import java.util.Hashtable;
import java.util.List;

/**
 * 多酷账号登录界面
 */

public class LoginBridetraPanel {

    /**
     * Host controller that supplies the context, activity, loading dialog and view controller
     * manager; its runtime type decides which screen switches and history refreshes can happen.
     */
    private ViewController controller;
    /**
     * Read once in bindListeners, when the logo visibility is set.
     */
    private boolean hideLogo;
    /**
     * Takes focus when the history list opens, so that its focus loss can collapse the list again.
     */
    private EditText focusEdit;
    private EditText accountEdit;
    private ImageView accountClearIcon;
    private ImageView accountArrow;
    private EditText passwordEdit;
    private ImageView passwordClearIcon;
    private TextView findPassText;
    private Button loginButton;
    private Button registerButton;
    private ImageView logoImage;
    private LinearLayout historyLayout;

    /**
     * History entry whose account name was last filled in; null until history loads or a row is
     * picked. Token login is only possible while this is non-null and matches the account field.
     */
    private BDPlatformPassport selectedPassport;
    /**
     * Built only when history loading returns a non-empty list; it renders its rows into
     * historyLayout.
     */
    private AccountHistoryListAdapter historyAdapter;
    private View contentView;
    private View accountLine;
    private View passwordLine;
    private TextView phoneLoginText;
    private TextView thirdLoginText;
    private final String mode = "1";

    /**
     * Views are inflated and wired here, so getView normally returns the already built view
     * without rebuilding it.
     */
    public LoginBridetraPanel(ViewController controller, boolean hideLogo) {
        this.controller = controller;
        this.hideLogo = hideLogo;
        initViews();
    }

    /**
     * Every view is looked up by resource name through ResourceUtils, so the layout must define
     * each of these ids.
     */
    private void initViews() {
        Context context = controller.getContext();
        contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_controller_account_login_dk_new"), null);
        focusEdit = (EditText) contentView.findViewById(ResourceUtils.getId(context, "edtFocus"));
        accountEdit = (EditText) contentView.findViewById(ResourceUtils.getId(context, "edtAccount"));
        accountClearIcon = (ImageView) contentView.findViewById(ResourceUtils.getId(context, "imgAccountDel"));
        accountArrow = (ImageView) contentView.findViewById(ResourceUtils.getId(context, "imgArrow"));
        passwordEdit = (EditText) contentView.findViewById(ResourceUtils.getId(context, "edtPass"));
        passwordClearIcon = (ImageView) contentView.findViewById(ResourceUtils.getId(context, "imgPassDel"));
        findPassText = (TextView) contentView.findViewById(ResourceUtils.getId(context, "txtFindPass"));
        loginButton = (Button) contentView.findViewById(ResourceUtils.getId(context, "btnLogin"));
        registerButton = (Button) contentView.findViewById(ResourceUtils.getId(context, "btnRegister"));
        // The register button is visible only when the configured user type equals "1"; any other
        // value, including null, hides it.
        if(TextUtils.equals(ConstantSetting.getInstance().getUserType(), "1")){
            registerButton.setVisibility(View.VISIBLE);
        }else{
            registerButton.setVisibility(View.GONE);
        }
        logoImage = (ImageView) contentView.findViewById(ResourceUtils.getId(context, "imgLogo"));
        historyLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getId(context, "linHistory"));
        accountLine = contentView.findViewById(ResourceUtils.getId(context, "line_account"));
        passwordLine = contentView.findViewById(ResourceUtils.getId(context, "line_pass"));
        phoneLoginText = (TextView) contentView.findViewById(ResourceUtils.getId(context, "tv_phone_login"));
        thirdLoginText = (TextView)contentView.findViewById(ResourceUtils.getId(context, "tv_other_login"));
        // 绑定事件监听
        bindListeners();
    }

    /**
     * Besides binding listeners, this sets the logo visibility, starts the asynchronous history
     * load and enables the login button, so it runs once per inflation.
     */
    private void bindListeners() {
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon needs both focus and text, so text written while the field is
                // unfocused (for example by the history fill) leaves the icon hidden.
                if (accountEdit.isFocused() && s.length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }

                updateLoginButton();
            }
        });
        // On focus change the underline switches between the two color resources, and the clear
        // icon is re-evaluated with the same focus-and-text rule the watcher uses.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    accountLine.setBackgroundResource(ResourceUtils.getColorId(controller.getContext(), "bdp_color_296cfe"));
                }else{
                    accountLine.setBackgroundResource(ResourceUtils.getColorId(controller.getContext(), "bdp_color_dfdfdf"));
                }
                if (hasFocus && accountEdit.getText().length() > 0) {
                    accountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    accountClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Clearing the account also clears the password. Emptying the password triggers its
        // watcher, which drops the auto-login tag, so a placeholder cannot be sent with a
        // different account.
        accountClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEdit.setText("");
                passwordEdit.setText("");
            }
        });

        // Only focus loss matters here: the list collapses and the arrow resets to the unfold
        // icon, whether the loss came from a tap elsewhere or from another field.
        focusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    accountArrow.setImageResource(ResourceUtils.getDrawableId(controller.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });
        // Toggles the history list, using its current visibility as the state. The arrow icon is
        // swapped to match, and opening the list also moves focus to focusEdit.
        accountArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyLayout.getVisibility() == View.VISIBLE) {
                    accountArrow.setImageResource(ResourceUtils.getDrawableId(controller.getContext(), "bdp_account_icon_unfold_selector"));
                    historyLayout.setVisibility(View.GONE);
                } else {
                    accountArrow.setImageResource(ResourceUtils.getDrawableId(controller.getContext(), "bdp_account_icon_fold_selector"));
                    historyLayout.setVisibility(View.VISIBLE);
                    // 将焦点移到focusEdit上，失去焦点时历史列表会收起
                    focusEdit.requestFocus();
                }
            }
        });
        // Records the click in both BiRecorder and ActionTracker, then switches to phone login
        // only when the host is a LoginBaiduViewNewControllerFt; any other host just records the
        // event.
        phoneLoginText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "switch_duokuphone_click");
                BiRecorder.recordEvent("sdkvdetail", hashtable);
                
                ActionTracker.getInstance(controller.getActivity()).track("switch_duokuphone_click");
                
                if(controller instanceof LoginBaiduViewNewControllerFt){
                    ((LoginBaiduViewNewControllerFt)controller).selectToPhoneLogin();
                }
            }
        });
        // Same pattern as phone login. The switch to username registration happens only for a
        // LoginBaiduViewNewControllerFt host.
        registerButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "login_register_click");
                BiRecorder.recordEvent("sdkvdetail", hashtable);
                ActionTracker.getInstance(controller.getActivity()).track("login_register_click");
                if(controller instanceof LoginBaiduViewNewControllerFt){
                    ((LoginBaiduViewNewControllerFt)controller).selectToRegBridetraByUsername();
                }
                
                
            }
        });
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
                } else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }

                // This runs for programmatic setText too. Code that writes the auto-login
                // placeholder must therefore set the tag after setText, or this watcher would
                // erase it.
                updateLoginButton();

                // 密码被修改后清除自动登录标记
                passwordEdit.setTag(null);
            }
        });
        thirdLoginText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "switch_variety_click");
                BiRecorder.recordEvent("sdkvdetail", hashtable);
                
                ActionTracker.getInstance(controller.getActivity()).track("switch_variety_click");
                
                // Switches to third-party login only for a LoginBaiduViewNewControllerFt host;
                // other hosts only record the event.
                if(controller != null && controller instanceof LoginBaiduViewNewControllerFt){
                    ((LoginBaiduViewNewControllerFt)controller).selectToThirdpartyLogin();
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    passwordLine.setBackgroundResource(ResourceUtils.getColorId(controller.getContext(), "bdp_color_296cfe"));
                }else{
                    passwordLine.setBackgroundResource(ResourceUtils.getColorId(controller.getContext(), "bdp_color_dfdfdf"));
                }
                if (hasFocus && passwordEdit.getText().length() > 0) {
                    passwordClearIcon.setVisibility(View.VISIBLE);
                } else {
                    passwordClearIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Emptying the password fires its watcher, which also clears the auto-login tag.
        passwordClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });
        // Shows the loading status before the asynchronous URL fetch and hides it first thing in
        // the callback. A non-empty URL opens in WebActivity after UrlUtils.buildUrl. Otherwise
        // the server message is toasted, or a default error string when that message is empty too.
        findPassText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("actionname", "login_password_click");
                BiRecorder.recordEvent("sdkvdetail", hashtable);
                if(controller != null && controller.getActivity() != null )
                    ActionTracker.getInstance(controller.getActivity()).track("login_password_click");
                
                controller.loadStatusShow(null);
                AccountActions.fetchRetrievePasswordUrl(controller.getContext(), 1,
                        new ICallback<String>() {
                            @Override
                            public void onCallback(int code, String msg, String url) {
                                controller.loadStatusHide();

                                if (!TextUtils.isEmpty(url)) {
                                    String title = controller.getActivity().getString(ResourceUtils.getStringId(controller.getActivity(), "bdp_account_login_find_pass"));
                                    url =  UrlUtils.buildUrl(controller.getContext(), url);
                                    WebActivity.show(controller.getActivity(), title, url);
                                } else if (TextUtils.isEmpty(msg)) {
                                    ToastUtils.show(controller.getContext(), ResourceUtils.getStringId(controller.getContext(), "bdp_error_fail_get_address"));
                                } else {
                                    ToastUtils.show(controller.getContext(), msg);
                                }
                            }
                        });
            }
        });
        // Empty account or password only produces a toast, with the account checked first. Past
        // that, the loading status is shown and must be hidden by whichever login callback runs.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String loginAccount = accountEdit.getEditableText().toString();
                String loginPassword = passwordEdit.getEditableText().toString();

                if (TextUtils.isEmpty(loginAccount)) {
                    ToastUtils.show(controller.getActivity(), ResourceUtils.getStringId(controller.getActivity(), "bdp_error_empty_username"));
                } else if (TextUtils.isEmpty(loginPassword)) {
                    ToastUtils.show(controller.getActivity(), ResourceUtils.getStringId(controller.getActivity(), "bdp_error_empty_password"));
                } else {
                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                    hashtable.put("actionname", "login_bridetra_click");
                    BiRecorder.recordEvent("sdkvdetail", hashtable);
                    ActionTracker.getInstance(controller.getActivity()).track("login_bridetra_click");
                    
                    controller.loadStatusShow(ResourceUtils.getStringId(controller.getContext(), "bdp_dialog_loading_login"));

                    // This is the MD5 hex of the account name's bytes, not of the password. It is
                    // compared with the tag written when a history entry with an auto-login sign
                    // was filled in.
                    String encrypPwd = Md5Hash.md5Hex(loginAccount.getBytes());

                    // Example: picking history entry "abc" fills the password with the first 12
                    // hex chars of md5("abc") and tags it with the full hex string. Clicking login
                    // unchanged takes the token path. Typing one character clears the tag in the
                    // watcher, so the typed text goes to secure login instead.
                    boolean authLogin = selectedPassport != null && loginAccount.equals(selectedPassport.getAccurateAccountName()) && encrypPwd.equals(passwordEdit.getTag());

                    if (authLogin) {
                        // Token login result: 0 hands the LoginUser to
                        // NotBaiduAccountConvert2BaiduFlow. RESULT_CODE_36100 with a LoginContext
                        // opens the upgrade tip. Anything else toasts the message and refreshes
                        // the parent history list.
                        AccountActions.startAutoLoginToken(controller.getContext(), loginAccount, selectedPassport.getAutoLoginToken(), new ICallback<Object>() {
                            @Override
                            public void onCallback(int code, String msg, Object data) {
                                controller.loadStatusHide();

                                if (code == 0) {
                                    new NotBaiduAccountConvert2BaiduFlow(controller.getViewControllerManager(), (LoginUser) data).convert2Baidu();
                                } else if (code == AccountActions.RESULT_CODE_36100 && data instanceof LoginContext) {
                                    new UserUpgradeFlow(controller.getViewControllerManager(), (LoginContext) data).tipBaiduLogin();
                                } else {
                                    // On RESULT_CODE_36005 the password is emptied, which also
                                    // drops the tag, and the entry's stored sign is blanked. A
                                    // later fill of this entry then leaves the password empty
                                    // instead of writing a placeholder.
                                    if(code == AccountActions.RESULT_CODE_36005){
                                        passwordEdit.setText("");
                                        selectedPassport.getAutoLoginToken().setAutoLoginSign("");
                                    }
                                    
                                    ToastUtils.show(controller.getContext(), msg);
                                    refreshParentAdapter();
                                }
                            }
                        });
                    } else {
                        // The typed password is sent as entered. On success, two events are
                        // recorded in both BiRecorder and ActionTracker before the LoginUser is
                        // handed to the conversion flow.
                        AccountActions.startSecureLogin(controller.getContext(), loginAccount, loginPassword, new ICallback<Object>() {
                            @Override
                            public void onCallback(int code, String msg, Object data) {
                                controller.loadStatusHide();

                                if (code == 0) {
                                    Hashtable<String, String> hashtable = new Hashtable<String, String>();
                                    hashtable.put("actionname", "login_bridetra_success");
                                    BiRecorder.recordEvent("sdkvdetail", hashtable);
                                    
                                    Hashtable<String, String> hashtable2 = new Hashtable<String, String>();
                                    hashtable2.put("actionname", "login_success");
                                    BiRecorder.recordEvent("sdkvdetail", hashtable2);
                                    ActionTracker.getInstance(controller.getActivity()).track("login_bridetra_success");
                                    ActionTracker.getInstance(controller.getActivity()).track("login_success");
                                    
                                    new NotBaiduAccountConvert2BaiduFlow(controller.getViewControllerManager(), (LoginUser) data).convert2Baidu();
                                } else if (code == AccountActions.RESULT_CODE_34100 && data instanceof LoginContext) {//帐号可以升级为百度账号，弹窗
                                    new UserUpgradeFlow(controller.getViewControllerManager(), (LoginContext) data).tipBaiduLogin();
                                } else if (code == AccountActions.RESULT_CODE_34101 && data instanceof LoginContext) {//提示多酷帐号升级，弹窗
                                    new UserUpgradeFlow(controller.getViewControllerManager(), (LoginContext) data).tipDKUserToUpgrade();
                                } else if(code == 95){//用户已经被禁用
                                    // The forbidden-account dialog gets a callback that does
                                    // nothing, so this panel takes no further action for code 95.
                                    AccountForbiddenProcessor.showAccountForbidden(controller.getActivity(), msg, new AccountCallback() {
                                        
                                        @Override
                                        public void onCallback() {
                                        }
                                    });
                                } else {
                                    // Every remaining code just toasts the server message and asks
                                    // the parent to refresh its history list.
                                    ToastUtils.show(controller.getContext(), msg);
                                    refreshParentAdapter();
                                }
                            }
                        });
                    }
                }
            }
        });

        if (hideLogo) {
            logoImage.setVisibility(View.GONE);
        } else {
            logoImage.setVisibility(View.GONE);
        }

        // 获取登录历史记录
        AccountActions.loadManualLoginPassports(controller.getContext(), 1,
                new ICallback<List<BDPlatformPassport>>() {
                    // Runs asynchronously after binding. It does nothing unless the call succeeds
                    // with at least one passport, so without history the arrow stays as the layout
                    // defines it.
                    @Override
                    public void onCallback(int code, String msg, List<BDPlatformPassport> data) {
                        if (code == 0 && data != null && data.size() > 0) {
                            // The first entry is filled only if both fields are still empty, so
                            // text typed before the history arrives is not overwritten.
                            if (TextUtils.isEmpty(accountEdit.getText())
                                    && TextUtils.isEmpty(passwordEdit.getText())) {
                                // 自动填充历史记录中的第一个账号
                                selectedPassport = data.get(0);
                                accountEdit.setText(selectedPassport.getAccurateAccountName());
                                
                                // Without a token or with an empty sign, the password is emptied,
                                // which leaves no tag and forces secure login.
                                if(selectedPassport.getAutoLoginToken() == null || TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getAutoLoginSign())){
                                    passwordEdit.setText("");
                                }else{
                                    String encrypPwd = Md5Hash.md5Hex(selectedPassport.getAccurateAccountName().getBytes());
                                    // The field gets only the first 12 of the 32 hex chars as a
                                    // visible placeholder. The tag is set afterwards because this
                                    // setText runs the password watcher, which nulls the tag.
                                    passwordEdit.setText(encrypPwd.substring(0, 12));
                                    passwordEdit.setTag(encrypPwd);
                                }
                            }

                            // 显示历史记录列表
                            historyAdapter = new AccountHistoryListAdapter(controller.getContext(), data);
                            // When deletions leave the adapter empty, the list and arrow are
                            // hidden and both fields cleared; clearing the password also drops any
                            // tag.
                            historyAdapter.show(historyLayout, new AccountHistoryListAdapter.OnNoItemsListener() {
                                @Override
                                public void onNoItems() {
                                    historyLayout.setVisibility(View.GONE);
                                    accountArrow.setVisibility(View.GONE);
                                    accountEdit.setText("");
                                    passwordEdit.setText("");
                                }
                            });
                            // Picking a row repeats the fill rules used for the first entry,
                            // including setting the tag after setText, and then collapses the list
                            // with the arrow reset.
                            historyAdapter.setOnItemClickListener(new AccountHistoryListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BDPlatformPassport passport) {
                                    selectedPassport = passport;
                                    accountEdit.setText(passport.getAccurateAccountName());
                                    
                                    if(selectedPassport.getAutoLoginToken() == null || TextUtils.isEmpty(selectedPassport.getAutoLoginToken().getAutoLoginSign())){
                                        passwordEdit.setText("");
                                    }else{
                                        String encrypPwd = Md5Hash.md5Hex(passport.getAccurateAccountName().getBytes());
                                        passwordEdit.setText(encrypPwd.substring(0, 12));
                                        passwordEdit.setTag(encrypPwd);
                                    }
                                    
                                    historyLayout.setVisibility(View.GONE);
                                    accountArrow.setImageResource(ResourceUtils.getDrawableId(controller.getContext(), "bdp_account_icon_unfold_selector"));
                                }
                            });
                            // Fields are cleared only when the deleted entry is the one currently
                            // shown. selectedPassport keeps the old value, but the emptied
                            // password has no tag, so token login cannot fire for it.
                            historyAdapter.setOnItemDeleteListener(new AccountHistoryListAdapter.OnItemDeleteListener() {
                                @Override
                                public void onItemDelete(BDPlatformPassport passport) {
                                    String account = accountEdit.getText().toString();

                                    if (passport.getAccurateAccountName().equals(account)) {
                                        accountEdit.setText("");
                                        passwordEdit.setText("");
                                    }
                                }
                            });
                            accountArrow.setVisibility(View.VISIBLE);
                        }
                    }
                });

        // Called synchronously, before the history callback can have filled any field.
        updateLoginButton();
    }

    /**
     * Both text watchers call this. Because the button stays enabled, empty fields are caught by
     * the toasts in the login click instead.
     */
    private void updateLoginButton() {
        // 登录按钮始终可用，信息错误时再提示用户
        loginButton.setEnabled(true);
    }


    /**
     * 刷新父控制器的账号历史列表
     */
    private void refreshParentAdapter() {
        // Only a LoginDKViewController host has an adapter to refresh; for any other host this
        // does nothing.
        if(controller instanceof LoginDKViewController){
            ((LoginDKViewController)controller).refreshAdapter();
        }
    }
    
    
    /**
     * Inflates again only if contentView is null; that would also rebind every listener and start
     * another history load.
     */
    public View getView(){
        if(contentView == null){
            initViews();
        }
        return contentView;
    }
}
