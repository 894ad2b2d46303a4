/*
 * Builds and runs a password login screen. It inflates a layout, wires its fields and buttons, and
 * turns user actions into calls on the Sapi account service, AccountActions and the hosting
 * ViewController. At start it loads saved passports into a history drop-down, and it can prefill a
 * placeholder password that stands for a stored auto-login token; the password field's tag holds
 * the matching hash, and any edit clears it. Password logins, proxy results, web-login results and
 * quick registration end by passing the Sapi session's BDUSS to AccountActions.startBdussLogin,
 * while a matching saved passport can use its auto-login token instead. Captcha, login-type
 * conflict, proxy action and registration branches all report back through the same fields,
 * loading status and finish result.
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
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.DeviceUtils;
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
 * Implements OnTouchListener to note the first touch on the inputs. It implements
 * SapiLoginResultListener so the login button can pass this controller to SapiWebActivityNew, with
 * onCallback at the end of the class as the receiver.
 */
public class LoginBaiduNewController implements View.OnTouchListener,SapiLoginResultListener {

    /**
     * Host that supplies the context, activity, loading status, soft-input control and finish
     * result; every callback in this class goes through it.
     */
    private ViewController viewController;

    /**
     * Constructor flag. When true, bindListeners shows the channel row and wires the 91 and DK
     * buttons; when false, the row is hidden and those buttons get no handlers.
     */
    private boolean mShowOtherLoginPanel;

    /**
     * Request code sent with SapiLoginProxyActivity and matched by the activity-result listener
     * that loginWithType installs; the constructor fixes it at 1.
     */
    private int loginRequestCode;

    /**
     * setupRegisterLink sets this to true while binding, so by the time the quick-register button
     * is clicked it selects the register toast rather than the fast-play toast.
     */
    private boolean mRegisterMode = false;

    /**
     * Whether the row of other login icons is expanded; it is written only by
     * setOtherLoginExpanded or just before a call to it.
     */
    private boolean mShowOtherLoginIcons = false;

    private View mRootView;
    
    /**
     * Hidden field used as a focus target. Opening the history list moves focus here, and losing
     * that focus collapses the list.
     */
    private EditText mFocusRequest;
    
    private EditText mEditPlatformAccount;
    private ImageView mIvPlatformAccountDel;
    private ImageView mIvArrow;

    private EditText mEditPassword;
    private ImageView mIvPasswordDel;
    private TextView mTvForgetPassword;
    
    /**
     * Captcha row, kept out of the layout until the login service asks for a captcha; while it is
     * visible, updateLoginButton also requires a typed code.
     */
    private LinearLayout mLlVerifyCode;
    private EditText mEditVerifyCode;
    private ImageView mIvVerifyCodeDel;
    private ImageView mImgVerifyCode;
    /**
     * Spinner image; setCaptchaLoading casts its background to AnimationDrawable, so the layout
     * must give it one.
     */
    private ImageView mIvVcodeProgress;
    private ImageView mIvChangeVcodeIcon;
    
    private LinearLayout mBtnLogin;
    private LinearLayout mBtnOneKeyRegister;
    private TextView mTvCreateAccount;
    private TextView mTvChangeLoginType;
    private ImageView mIvArrowIcon;
    private LinearLayout mLlImgArrow;

    private LinearLayout mLlBaiduAccontChannel;
    private LinearLayout mLlOtherAccount;
    private LinearLayout mBtnOtherLogin91;
    private LinearLayout mBtnOtherLoginDk;

    /**
     * Container that AccountHistoryListAdapter fills with saved passports; the arrow toggles it
     * between VISIBLE and GONE.
     */
    private LinearLayout mLlHistory;
    
    /**
     * Underlines that are recoloured on focus change: one colour resource while their field has
     * focus, another while it does not.
     */
    private View mLineAccount;
    private View mLinePass;
    private View mLineVerify;
    
    /**
     * Passport whose name was last filled in from history; it stays null until the history load
     * returns data or an entry is chosen. loginWithSavedAccount uses its token only while the
     * typed account still matches its name.
     */
    private BDPlatformPassport mCurrentPassport;

    /**
     * Created only when the history load returns at least one passport; it stays null otherwise.
     */
    private AccountHistoryListAdapter mAdapter;

    private ImageView mIvBaiduAccountIcon;
    private ImageView mIvOtherAccountDKIcon;
    private ImageView mIvOtherAccount91Icon;
    private ImageView mIvOtherAccountPhoneIcon;
    
    /**
     * Receiver for the alternative-login clicks. While it is null, every such click is ignored,
     * including the analytics tag that would have gone with it.
     */
    private OnOtherLoginClickedListener mListener;

    /**
     * Callbacks for the alternative login entries. The DK and 91 callbacks fire after an analytics
     * tag is recorded; the BD and phone callbacks fire without one.
     */
    public interface OnOtherLoginClickedListener {
        void onDKLoginClicked();
        void on91LoginClicked();
        void onPhoneLoginClicked();
        void onBDLoginClicked();
    }

    /**
     * Stores the host and the panel flag, fixes the proxy request code at 1, then inflates and
     * binds the whole screen right away, so getView normally returns the view built here.
     */
    public LoginBaiduNewController(ViewController viewController, boolean showOtherLoginPannel) {
        this.viewController = viewController;
        this.mShowOtherLoginPanel = showOtherLoginPannel;
        loginRequestCode = 1;
        initViews();
    }

    /**
     * Inflates the layout with no parent and looks up each child by resource name through
     * ResourceUtils. All lookups must finish before bindListeners runs, because the listeners and
     * the history callback dereference these fields.
     */
    private void initViews() {
        Context context = viewController.getContext();

        mRootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context,
                        "bdp_controller_account_login_baidu_new"), null);

        mFocusRequest = (EditText)mRootView.findViewById(ResourceUtils.getId(context, "edtFocus"));
        mEditPlatformAccount = (EditText)mRootView.findViewById(ResourceUtils.getId(context, "edtAccount"));
        mIvPlatformAccountDel = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "imgAccountDel"));
        mIvArrow = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "imgArrow"));
        mEditPassword = (EditText)mRootView.findViewById(ResourceUtils.getId(context, "edtPass"));
        mIvPasswordDel = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "imgPassDel"));
        mTvForgetPassword = (TextView)mRootView.findViewById(ResourceUtils.getId(context, "txtFindPass"));
        mLlVerifyCode = (LinearLayout)mRootView.findViewById(ResourceUtils.getId(context, "linVerifycode"));
        mEditVerifyCode = (EditText)mRootView.findViewById(ResourceUtils.getId(context, "edtVerifycode"));
        mIvVerifyCodeDel = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "imgVerifycodeDel"));
        mImgVerifyCode = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "imgVerifycode"));
        mIvVcodeProgress = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "imgVerifycodeLoading"));
        mIvChangeVcodeIcon = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "imgChangeVerifycode"));
        mBtnLogin = (LinearLayout)mRootView.findViewById(ResourceUtils.getId(context, "btnLogin"));
        mBtnOneKeyRegister = (LinearLayout)mRootView.findViewById(ResourceUtils.getId(context, "btnOneKeyRegister"));
        mTvCreateAccount = (TextView)mRootView.findViewById(ResourceUtils.getId(context, "txtCreateAccount"));
        mTvChangeLoginType = (TextView)mRootView.findViewById(ResourceUtils.getId(context, "tv_change_login_type"));
        mIvArrowIcon = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "img_arrow"));
        mLlImgArrow = (LinearLayout)mRootView.findViewById(ResourceUtils.getId(context, "ll_img_arrow"));
        mLlBaiduAccontChannel = (LinearLayout)mRootView.findViewById(ResourceUtils.getId(context, "linBaiduChannel"));
        mLlOtherAccount = (LinearLayout)mRootView.findViewById(ResourceUtils.getId(context, "linOtherLogin"));
        mBtnOtherLogin91 = (LinearLayout)mRootView.findViewById(ResourceUtils.getId(context, "btnOtherLogin91"));
        mBtnOtherLoginDk = (LinearLayout)mRootView.findViewById(ResourceUtils.getId(context, "btnOtherLoginDk"));
        mLlHistory = (LinearLayout)mRootView.findViewById(ResourceUtils.getId(context, "linHistory"));
        mLineAccount = mRootView.findViewById(ResourceUtils.getId(context, "line_account"));
        mLinePass = mRootView.findViewById(ResourceUtils.getId(context, "line_pass"));
        mLineVerify = mRootView.findViewById(ResourceUtils.getId(context, "line_Verifycode"));
        mIvBaiduAccountIcon = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "img_bd_Login"));
        mIvOtherAccountDKIcon = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "img_dk_Login"));
        mIvOtherAccount91Icon = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "img_91_Login"));
        mIvOtherAccountPhoneIcon = (ImageView)mRootView.findViewById(ResourceUtils.getId(context, "img_phone_Login"));
        // Runs last so that every field it touches has already been looked up.
        bindListeners();
        
    }

    /**
     * Wires every listener, starts the asynchronous history load, checks the login button once,
     * and collapses the other-login icons. The history callback may prefill fields whose watchers
     * are already attached, so those watchers update the delete icons, the login button and the
     * password tag as usual.
     */
    private void bindListeners() {
    	mEditPlatformAccount.setOnTouchListener(this);
        mEditPlatformAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }    
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The isFocused check means a programmatic setText on an unfocused field, such as
                // the history prefill, leaves the delete icon hidden.
                if (mEditPlatformAccount.isFocused() && s.length() > 0) {
                	mIvPlatformAccountDel.setVisibility(View.VISIBLE);
                } else {
                	mIvPlatformAccountDel.setVisibility(View.INVISIBLE);
                }
                
                // Every edit to the account rechecks whether the login button can be enabled.
                updateLoginButton();
            }
        });
        
        mEditPlatformAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	mLineAccount.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_296cfe"));
                } else {
                	mLineAccount.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_c1c1c1"));
                }
                
                // Gaining focus with text present shows the delete icon; losing focus always hides
                // it, so only the focused field can show its icon.
                if (hasFocus == true && mEditPlatformAccount.getText().length() > 0) {
                	mIvPlatformAccountDel.setVisibility(View.VISIBLE);
                } else {
                	mIvPlatformAccountDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        mIvPlatformAccountDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is cleared with the account because a placeholder password is
                // derived from that account's name. The password watcher then drops the stored
                // hash tag.
                mEditPlatformAccount.setText("");
                mEditPassword.setText("");
            }
        });
        
        mFocusRequest.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves this hidden field, the list collapses and the arrow resets.
                // Because opening the list moves focus here, tapping any other input closes the
                // list.
                if(hasFocus == false) {
                	mIvArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
                	mLlHistory.setVisibility(View.GONE);
                }
            }
        });
        
        mIvArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the fold image while the list is open and the unfold image while
                // it is closed.
                if (mLlHistory.getVisibility() == View.VISIBLE) {
                	mIvArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
                	mLlHistory.setVisibility(View.GONE);
                } else {
                	mIvArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_fold_selector"));
                	mLlHistory.setVisibility(View.VISIBLE);
                	// Focus is requested after the list is shown, so the focus-loss handler above
                	// has focus to lose later.
                	mFocusRequest.requestFocus();
                }
            }
        });
        
        mEditPassword.setOnTouchListener(this);
        mEditPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the account field: the delete icon appears only while the password
                // field has focus and holds text.
                if (mEditPassword.isFocused() && s.length() > 0) {
                	mIvPasswordDel.setVisibility(View.VISIBLE);
                } else {
                	mIvPasswordDel.setVisibility(View.INVISIBLE);
                }
                
                updateLoginButton();
                
                // Any change, typed or programmatic, nulls the tag that holds the full hash, so
                // loginWithSavedAccount's comparison fails and edited text is never treated as the
                // placeholder. Code that sets a placeholder must call setTag after setText,
                // because setText fires this watcher and would wipe a tag set earlier.
                mEditPassword.setTag(null);
            }
        });
        
        mEditPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	mLinePass.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_296cfe"));
                } else {
                	mLinePass.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_c1c1c1"));
                }
                
                if (hasFocus == true && mEditPassword.getText().length() > 0) {
                	mIvPasswordDel.setVisibility(View.VISIBLE);
                } else {
                	mIvPasswordDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
            	// Returning true marks the editor action as handled, so the keyboard's action key
            	// only hides the soft input and does not start a login.
            	viewController.getViewControllerManager().hideSoftInput();
                return true;
            }
        });
        
        mIvPasswordDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditPassword.setText("");
            }
        });
        
        mTvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SapiWebActivityNew with mode value 3 and no result listener. The login
                // button, by contrast, passes 4 and this controller.
                SapiWebActivityNew.show(viewController.getActivity(), 3);
            }
        });
        
        mEditVerifyCode.setOnTouchListener(this);
        mEditVerifyCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Same focus-and-text rule for the captcha code's delete icon; any change also
                // rechecks the login button, because a visible captcha row needs a code.
                if (mEditVerifyCode.isFocused() && s.length() > 0) {
                	mIvVerifyCodeDel.setVisibility(View.VISIBLE);
                } else {
                	mIvVerifyCodeDel.setVisibility(View.INVISIBLE);
                }
                
                updateLoginButton();
            }
        });
        
        mEditVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	mLineVerify.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_296cfe"));
                } else {
                	mLineVerify.setBackgroundResource(ResourceUtils.getColorId(viewController.getContext(), "bdp_color_c1c1c1"));
                }
                
                if (hasFocus == true && mEditVerifyCode.getText().length() > 0) {
                	mIvVerifyCodeDel.setVisibility(View.VISIBLE);
                } else {
                	mIvVerifyCodeDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        
        mIvVerifyCodeDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditVerifyCode.setText("");
            }
        });
        
        mIvChangeVcodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Records the tag, then fetches a new image; refreshCaptcha also clears the typed
            	// code when loading starts.
            	TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(92));
                refreshCaptcha();
            }
        });
        
        // The touch listener returns false, so the click listener below still receives the click.
        mBtnLogin.setOnTouchListener(this);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionTracker.getInstance(viewController.getActivity()).track("login_baidu_click");
                // Hands this controller to SapiWebActivityNew as its SapiLoginResultListener;
                // onCallback handles the result it reports. The typed account and password are not
                // read on this path.
                SapiWebActivityNew.show(viewController.getActivity(), 4, LoginBaiduNewController.this);
            }
        });
        
        if (!DeviceUtils.isRegisterSupported(viewController.getContext())) {
        	mBtnOneKeyRegister.setVisibility(View.GONE);
        } else {
        	mBtnOneKeyRegister.setVisibility(View.GONE);
        }
        
        mBtnOneKeyRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Support is checked again when the button is clicked. When registration is
                // unsupported, a toast chosen by mRegisterMode is shown and the method returns
                // before any request or loading status.
                TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(6));
                
                if (!DeviceUtils.isRegisterSupported(viewController.getContext())) {
                    if (mRegisterMode) {
                        ToastUtils.show(viewController.getContext(), 
                                ResourceUtils.getStringId(viewController.getContext(), "bdp_error_fail_send_sms_register"));
                    } else {
                        ToastUtils.show(viewController.getContext(), 
                                ResourceUtils.getStringId(viewController.getContext(), "bdp_error_fail_send_sms_fast_play"));
                    }
                    
                    return;
                }
                
                // The request is wrapped in an ActionTask passed to AccountActions.startRequest.
                // Its execute runs fastRegister, and a pre-action failure shows its message and
                // hides the loading status shown just below.
                ActionTask task = new ActionTask(viewController.getContext()) {

                    @Override
                    protected void onPreActionFail(Context context, int errorCode,
                            String errorMessage) {
                        ToastUtils.show(context, errorMessage);
                        viewController.loadStatusHide();
                    }

                    @Override
                    protected void execute(Context context) {
                        fastRegister();
                    }
                };

                // Loading is shown before startRequest, so onPreActionFail, and later
                // fastRegister's callbacks, have a status to hide.
                viewController.loadStatusShow(
                        ResourceUtils.getStringId(viewController.getContext(), "bdp_dialog_loading_account_create"));

                AccountActions.startRequest(viewController.getContext(), task);
            }
        });
        
        if (this.mShowOtherLoginPanel) {
        	mLlBaiduAccontChannel.setVisibility(View.VISIBLE);
        	
        	mBtnOtherLogin91.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(4));
                        mListener.on91LoginClicked();
                    }
                }
            });
        	
        	mBtnOtherLoginDk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(5));
                        mListener.onDKLoginClicked();
                    }
                }
            });
        	
        	// After wiring the buttons, resetLoginViews runs. It clears cached and saved login
        	// data through CodecUtils and reapplies its own visibility rules to this row and its
        	// buttons.
        	resetLoginViews();
        } else {
        	mLlBaiduAccontChannel.setVisibility(View.GONE);
        }
        
        // Sets mRegisterMode and the create-account link before the history load starts.
        setupRegisterLink();

        // 尝试获取本地帐号
        AccountActions.loadManualLoginPassports(viewController.getContext(), 0, new ICallback<List<BDPlatformPassport>>() {
            @Override
            public void onCallback(int errorCode, String errorMessage, List<BDPlatformPassport> data) {
                // Only a successful, non-empty result builds the history. On an error code, a null
                // list or an empty list, the arrow is not made visible and mAdapter stays null.
                if (errorCode == 0 && data != null && data.size() > 0) {
                    // The prefill happens only when both fields are still empty, so anything the
                    // user typed before the callback arrived is kept. The first passport in the
                    // list becomes the current one.
                    if (TextUtils.isEmpty(mEditPlatformAccount.getText()) && TextUtils.isEmpty(mEditPassword.getText())) {
                        mCurrentPassport = data.get(0);
                        
                        mEditPlatformAccount.setText(mCurrentPassport.getAccurateAccountName());
                        
                        // A placeholder password is used only when the passport has a token
                        // object, a non-empty auto-login sign and a non-empty BDUSS. Otherwise the
                        // password field is blanked and the user must type a password.
                        if (mCurrentPassport.getAutoLoginToken() != null &&
                                !TextUtils.isEmpty(mCurrentPassport.getAutoLoginToken().getAutoLoginSign()) &&
                                !TextUtils.isEmpty(mCurrentPassport.getBaiduBDUSS())) {
                            // Example: for account name a, fake is md5Hex of a's bytes in the
                            // default charset. The field shows fake.substring(0, 12), and the tag
                            // keeps the whole string for loginWithSavedAccount to compare. setTag
                            // comes after setText because the watcher nulls the tag on every
                            // change.
                            String fake = Md5Hash.md5Hex(mCurrentPassport.getAccurateAccountName().getBytes());
                            mEditPassword.setText(fake.substring(0, 12));
                            mEditPassword.setTag(fake);
                        } else {
                            mEditPassword.setText("");
                        }
                    }
                    
                    mAdapter = new AccountHistoryListAdapter(viewController.getContext(), data);
                    mAdapter.show(mLlHistory, new AccountHistoryListAdapter.OnNoItemsListener() {
                        @Override
                        public void onNoItems() {
                        	// When the last entry is removed, the list and arrow are hidden and
                        	// both fields are cleared, leaving no prefilled account or placeholder
                        	// without a saved passport behind it.
                        	mLlHistory.setVisibility(View.GONE);
                        	mIvArrow.setVisibility(View.GONE);
                        	
                        	mEditPlatformAccount.setText("");
                        	mEditPassword.setText("");
                        }
                    });
                    mAdapter.setOnItemClickListener(new AccountHistoryListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BDPlatformPassport item) {
                            TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(93));
                            // Choosing an entry repeats the prefill rules for that passport,
                            // closes the list, resets the arrow icon and hides the captcha row,
                            // which also rechecks the login button.
                            mCurrentPassport = item;
                            mEditPlatformAccount.setText(item.getAccurateAccountName());
                            
                            if (mCurrentPassport.getAutoLoginToken() != null &&
                                    !TextUtils.isEmpty(mCurrentPassport.getAutoLoginToken().getAutoLoginSign()) &&
                                    !TextUtils.isEmpty(mCurrentPassport.getBaiduBDUSS())) {
                                String fake = Md5Hash.md5Hex(item.getAccurateAccountName().getBytes());
                                mEditPassword.setText(fake.substring(0, 12));
                                mEditPassword.setTag(fake);
                            } else {
                                mEditPassword.setText("");
                            }
                            
                            mLlHistory.setVisibility(View.GONE);
                            mIvArrow.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_account_icon_unfold_selector"));
                            
                            setCaptchaVisible(false);
                        }
                    });
                    mAdapter.setOnItemDeleteListener(new AccountHistoryListAdapter.OnItemDeleteListener() {
                        @Override
                        public void onItemDelete(BDPlatformPassport item) {
                            TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(94));
                            // The comparison uses exact String.equals against the shown text.
                            // Deleting the entry that matches the shown account clears both
                            // fields, so its placeholder password does not remain; deleting any
                            // other entry leaves the fields alone.
                            String targetName = mEditPlatformAccount.getText().toString();
                            if (item.getAccurateAccountName().equals(targetName)) {
                            	mEditPlatformAccount.setText("");
                            	mEditPassword.setText("");
                            }
                        }
                    });

                    // The arrow is shown only after the adapter is filled, so it never opens an
                    // empty container.
                    mIvArrow.setVisibility(View.VISIBLE);
                }
            }
        });
        
        // Initial check once the watchers are attached and the captcha row is in its starting
        // state.
        updateLoginButton();
        
        mIvBaiduAccountIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The BD icon forwards directly to the listener without recording a tag.
                    mListener.onBDLoginClicked();
                }
            }
        });
        
        mIvOtherAccountDKIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The DK and 91 icons record the same tags as the channel-row buttons for the
                    // same actions.
                    TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(5));
                    mListener.onDKLoginClicked();
                }
            }
        });
        
        mIvOtherAccount91Icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(4));
                    mListener.on91LoginClicked();
                }
            }
        });
        
        mIvOtherAccountPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The phone icon forwards directly to the listener without recording a tag.
                    mListener.onPhoneLoginClicked();
                }
            }
        });
        
        // The icons start collapsed. The text link can only expand them, while the arrow area
        // toggles in both directions.
        mShowOtherLoginIcons = false;
        setOtherLoginExpanded(mShowOtherLoginIcons);
        
        mTvChangeLoginType.setText(ResourceUtils.getStringId(viewController.getContext(), "bdp_account_other_login"));
        
        mTvChangeLoginType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowOtherLoginIcons = true;
                setOtherLoginExpanded(mShowOtherLoginIcons);
            }
        });
        
        mLlImgArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowOtherLoginIcons = !mShowOtherLoginIcons;
                setOtherLoginExpanded(mShowOtherLoginIcons);
            }
        });
    }
    
    /**
     * Logs in with the stored auto-login token or, if no match is found, with the typed
     * credentials. The token path needs mCurrentPassport to be set, the normalized account to
     * equal its name, and md5Hex of that account to equal the password tag. Example: a prefilled
     * account a with its placeholder untouched has tag md5Hex(a), so the token is used; after any
     * password edit the tag is null and loginWithType(MERGE) runs.
     */
    private void loginWithSavedAccount() {
        TagRecorder.onTag(viewController.getContext(), AnalyticsTag.create(203).setSuccess(true));
        
        String account = AccountUtils.normalizeAccount(mEditPlatformAccount.getEditableText().toString());
        String password = Md5Hash.md5Hex(account.getBytes());
        
        if (mCurrentPassport != null && account.equals(mCurrentPassport.getAccurateAccountName()) &&
                password.equals(mEditPassword.getTag())) {
            viewController.loadStatusShow(ResourceUtils.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
            AccountActions.startAutoLoginToken(viewController.getContext(), account,
                    mCurrentPassport.getAutoLoginToken(), new ICallback<Object>() {
                @Override
                public void onCallback(int errorCode, String errorMessage, Object data) {
                    // The loading status is hidden first, so every branch below starts without it.
                    viewController.loadStatusHide();
                    if (errorCode == 0) {
                        ActionTracker.getInstance(viewController.getActivity()).track("login_baidu_success");
                        ActionTracker.getInstance(viewController.getActivity()).track("login_success");
                        Context ctx = viewController.getContext();
                        // On success, code 0, the localized login message and no data are handed
                        // to the host as the finish result.
                        viewController.setFinishActivityCallbackResult(
                                0,
                                ctx.getString(ResourceUtils.getStringId(ctx, "bdp_passport_login")),
                                null
                        );
                    } else if (errorCode == 95) {
                        // Error code 95 goes to AccountForbiddenProcessor, whose callback resets
                        // the views once it finishes.
                        AccountForbiddenProcessor.showAccountForbidden(viewController.getActivity(), errorMessage, new AccountCallback() {
                            @Override
                            public void onCallback() {
                                resetLoginViews();
                            }
                        });
                    } else {
                        // On RESULT_CODE_36005, the password is cleared and the token's sign is
                        // blanked in memory. The three-part check then fails for this passport
                        // object, so choosing it again leaves the password empty.
                        if (errorCode == AccountActions.RESULT_CODE_36005) {
                        	mEditPassword.setText("");
                            mCurrentPassport.getAutoLoginToken().setAutoLoginSign("");
                        }
                        
                        ToastUtils.show(viewController.getContext(), errorMessage);
                        
                        resetLoginViews();
                    }
                }
            });
        } else {
            // A MERGE login sends whatever is in the password field, so a user-typed password
            // reaches the server here.
            loginWithType(LoginDTO.LoginType.MERGE);
        }
    }

    /**
     * Clears cached and saved login data through CodecUtils, then hides the DK and 91 buttons and
     * the other-account panel. Because that panel has just been set to GONE, the check below
     * always takes the else branch, and the channel row ends up hidden as well. It runs after most
     * login failures and from the forbidden-account callbacks.
     */
    private void resetLoginViews() {
        CodecUtils.clearLoginCache(viewController.getContext());
        CodecUtils.clearSavedLogin(viewController.getContext());
        mBtnOtherLoginDk.setVisibility(View.INVISIBLE);
        mBtnOtherLogin91.setVisibility(View.INVISIBLE);
        mLlOtherAccount.setVisibility(View.GONE);
        if (mLlOtherAccount.getVisibility() == View.VISIBLE) {
        	mLlBaiduAccontChannel.setVisibility(View.VISIBLE);
            
        } else {
        	mLlBaiduAccontChannel.setVisibility(View.GONE);
        }
        
    }

    /**
     * Enables the login button when the account and password are non-empty and either the captcha
     * row is not visible or a code has been typed. Example: account "a" and password "p" with a
     * visible captcha row and an empty code leave the button as it was; typing a code then enables
     * it.
     */
    private void updateLoginButton() {
        String account = mEditPlatformAccount.getEditableText().toString();
        String password = mEditPassword.getEditableText().toString();
        String vcode = mEditVerifyCode.getEditableText().toString();
        
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && (mLlVerifyCode.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(vcode))) {
        	mBtnLogin.setEnabled(true);
        }
    }

    /**
     * Switches the link text to the username-register string and routes clicks through a tag
     * record into handleRegisterMode.
     */
    private void setupRegisterLink() {
        
        mRegisterMode = true;
        
        mTvCreateAccount.setText(ResourceUtils.getStringId(viewController.getContext(), "bdp_account_username_register"));
        mTvCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(8));
                handleRegisterMode();
            }
        });
    }

    /**
     * Runs a password login through the Sapi account service with the given type: MERGE from the
     * saved-account path, PHONE or USERNAME from the conflict dialog. The hosting activity must be
     * a LoginActivity, or the cast throws. Each call replaces the activity-result listener, which
     * continues with loginWithSession when the proxy activity returns RESULT_OK under
     * loginRequestCode.
     */
    private void loginWithType(LoginDTO.LoginType type) {
        // The account is normalized, but the password is sent exactly as typed. The captcha field
        // is sent even when its row is hidden, in which case it is usually empty.
        String account = AccountUtils.normalizeAccount(mEditPlatformAccount.getEditableText().toString());
        String password = mEditPassword.getEditableText().toString();
        String verifyCode = mEditVerifyCode.getEditableText().toString();

        LoginDTO loginDTO = new LoginDTO();
        loginDTO.account = account;
        loginDTO.password = password;
        loginDTO.captcha = verifyCode;
        loginDTO.loginType = type;

        ((LoginActivity) viewController.getActivity())
                .setOnActivityResultListener(new LoginActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode,
                            Intent data) {
                        // Any other request code, or a cancelled result, is ignored, so the screen
                        // stays as it was.
                        if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
                            loginWithSession();
                        }
                    }
                });

        // onStart and onFinish bracket the request with the loading status. Success records a tag
        // and goes to loginWithSession, which turns the Sapi session into a platform login.
        SapiAccountManager.getInstance().getAccountService().login(new LoginCallback() {
            @Override
            public void onCaptchaRequired(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login captcha required");
                
                // When a captcha is required, the row is shown and focused, the button is
                // rechecked (it now needs a code), and a new image is fetched.
                setCaptchaVisible(true);
                mEditVerifyCode.requestFocus();
                updateLoginButton();

                refreshCaptcha();
            }

            @Override
            public void onSuccess(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login success");
                TagRecorder.onTag(viewController.getContext(), TagCodes.getTag(100));
                loginWithSession();
            }

            @Override
            public void onStart() {
                viewController.loadStatusShow(
                        ResourceUtils.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
            }

            @Override
            public void onFinish() {
                viewController.loadStatusHide();
            }

            @Override
            public void onFailure(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login fail");
                // Falls back to a localized generic failure message when the result is null.
                // Failure records two tags and resets the views.
                String resultMsg =  result != null ? result.getResultMsg() : viewController.getActivity().getString(
                        ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_fail_login"));
                ToastUtils.show(viewController.getContext(), resultMsg);
                TagRecorder.onTag(viewController.getContext(), TagCodes.getTag(43));
                TagRecorder.onTag(viewController.getContext(), AnalyticsTag.create(204).setSuccess(false));
                resetLoginViews();
            }

            @Override
            public void onProxyActionRequired(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login proxy action required");
                // result.action is read without a null check, so this callback relies on the
                // service supplying an action. The proxy activity's result is caught by the
                // listener installed above.
                SapiLoginProxyActivity.show(viewController.getActivity(),
                        result.action.actionTitle, result.action.actionUrl, loginRequestCode);
            }

            @Override
            public void onLoginTypeConflict(LoginResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass login login type conflict");
                // A type conflict asks the user to choose how to log in; see showLoginTypeDialog.
                showLoginTypeDialog();
            }
        }, loginDTO);
    }

    /**
     * Turns the current Sapi session into a platform login by passing its username and BDUSS to
     * AccountActions.startBdussLogin. If there is no session, it hides the loading status, shows
     * an error toast and resets the views without sending a request.
     */
    private void loginWithSession() {
        viewController.loadStatusShow(
                ResourceUtils.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
        SapiAccount bdussSession = SapiAccountManager.getInstance().getSession();
        if (bdussSession != null) {
            String bduss = bdussSession.bduss;
            String userName = bdussSession.username;
            AccountActions.startBdussLogin(viewController.getContext(), userName, bduss, new ICallback<Object>() {
                @Override
                public void onCallback(int errorCode, String errorMessage, Object data) {
                    // Tag 204 is recorded with a success flag equal to errorCode == 0 before the
                    // loading status is hidden.
                    TagRecorder.onTag(viewController.getContext(), AnalyticsTag.create(204).setSuccess(errorCode == 0));
                    viewController.loadStatusHide();
                    if (errorCode == 0) {
                        Context ctx = viewController.getContext();
                        viewController.setFinishActivityCallbackResult(0,
                                ctx.getString(ResourceUtils.getStringId(ctx, "bdp_passport_login")),
                                null);
                    } else if (errorCode == 95) {
                        AccountForbiddenProcessor.showAccountForbidden(viewController.getActivity(), errorMessage, new AccountCallback() {
                            @Override
                            public void onCallback() {
                                resetLoginViews();
                            }
                        });
                    } else {
                        ToastUtils.show(viewController.getContext(), errorMessage);
                        resetLoginViews();
                    }
                }
            });
        } else {
            viewController.loadStatusHide();
            ToastUtils.show(viewController.getContext(), viewController.getContext().getString(
                    ResourceUtils.getStringId(viewController.getContext(), "bdp_error_getlogininfo_fail")));
            resetLoginViews();
        }
    }

    /**
     * Quick registration through Sapi fastReg, called with the argument 10 from the ActionTask
     * started by the register button. On success, it logs in with the new session's BDUSS and a
     * null username; on failure, it starts DownlinkSmsFlow.smsLogin and only logs and tags the
     * reason.
     */
    private void fastRegister() {
        TagRecorder.onTag(viewController.getContext(), AnalyticsTag.create(207).setSuccess(true));
        SapiCallback<FastRegResult> callback = new SapiCallback<FastRegResult>() {

            @Override
            public void onSuccess(FastRegResult result) {
                LogUtils.debug("BaiduPlatformSDK", "pass fastReg success");
                TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(99));
                viewController.loadStatusShow(
                        ResourceUtils.getStringId(viewController.getContext(),
                                "bdp_dialog_loading_account_created_login"));

                SapiAccount sapiAccount = SapiAccountManager.getInstance().getSession();
                // A missing session passes an empty BDUSS string to startBdussLogin instead of
                // skipping the call.
                String bduss = sapiAccount != null ? sapiAccount.bduss : "";
                AccountActions.startBdussLogin(viewController.getContext(), null, bduss,
                        new ICallback<Object>() {
                            @Override
                            public void onCallback(int errorCode, String errorMessage,
                                    Object data) {
                                TagRecorder.onTag(viewController.getContext(), AnalyticsTag.create(208).setSuccess(errorCode == 0));

                                viewController.loadStatusHide();

                                // finishLoginActivity hides the loading status again and sets the
                                // success result only for code 0. For other codes, the branches
                                // below show the forbidden dialog for 95 or a generic error toast.
                                finishLoginActivity(errorCode == 0);

                                if (errorCode == 95) {
                                    AccountForbiddenProcessor.showAccountForbidden(viewController.getActivity(), errorMessage, new AccountCallback() {
                                        @Override
                                        public void onCallback() {
                                            resetLoginViews();
                                        }
                                    });
                                } else if (errorCode != 0) {
                                    ToastUtils.show(viewController.getContext(), ResourceUtils.getStringId(viewController.getContext(), "bdp_error_fail_login"));
                                }
                            }
                        });
            }

            @Override
            public void onFailure(FastRegResult result) {
                new DownlinkSmsFlow(viewController
                        .getViewControllerManager()).smsLogin();
                // The log text joins the result code and message with a comma; for example, code 5
                // with message t gives "5, t". A null result falls back to the localized
                // registration-failure string.
                String resultMsg = result != null ? result.getResultCode() + ", "
                        + result.getResultMsg() : viewController.getActivity().getString(
                        ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_fail_register"));
                LogUtils.debug("BaiduPlatformSDK",
                        "pass fastReg fail：" + resultMsg);
                
                TagRecorder.onTag(viewController.getContext(), TagCodes.getTag(45));
                TagRecorder.onTag(viewController.getContext(), AnalyticsTag.create(208).setSuccess(false));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // onFinish hides the loading status for every outcome; onStart does nothing,
                // because the click handler already showed it.
                viewController.loadStatusHide();
            }
        };

        SapiAccountManager.getInstance().getAccountService().fastReg(callback, 10);
    }

    /**
     * Asks the user to choose phone or username login when the service reports a type conflict,
     * then reruns loginWithType with that type. It does nothing while the activity is finishing,
     * so no dialog is attached to a closing window.
     */
    private void showLoginTypeDialog() {
        final Activity activity = viewController.getActivity();
        if (!activity.isFinishing()) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setContent(activity.getString(
                    ResourceUtils.getStringId(activity, "bdp_account_login_type_confirm")));
            dialog.setButtonA(activity.getString(ResourceUtils
                    .getStringId(activity, "bdp_account_login_type_confirm_phone")),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the retry so it does not stay above
                            // the loading status that the new login shows.
                            dialog.dismiss();
                            loginWithType(LoginDTO.LoginType.PHONE);
                        }
                    });
            dialog.setButtonB(activity.getString(ResourceUtils
                    .getStringId(activity, "bdp_account_login_type_confirm_username")),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            loginWithType(LoginDTO.LoginType.USERNAME);
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Fetches a new captcha image only when the service already holds a non-empty captcha key;
     * otherwise nothing happens and the old image stays. onStart clears the typed code and shows
     * the spinner, and onFinish hides the spinner again whatever the result.
     */
    private void refreshCaptcha() {
        String cKey = SapiAccountManager.getInstance().getAccountService().getCaptchaKey();
        if (!TextUtils.isEmpty(cKey)) {
            SapiAccountManager.getInstance().getAccountService().getCaptcha(new SapiCallback<GetCaptchaResult>() {
                @Override
                public void onSuccess(GetCaptchaResult result) {
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha success");
                    // Decodes the whole captchaImage byte array, from offset 0 to its length, into
                    // a bitmap for the image view.
                    final Bitmap captchaBmp = BitmapFactory.decodeByteArray(result.captchaImage, 0, result.captchaImage.length);
                    mImgVerifyCode.setImageBitmap(captchaBmp);
                }

                @Override
                public void onFailure(GetCaptchaResult result) {
                    // On failure only a debug line is logged; onFinish still restores the image
                    // view in place of the spinner.
                    LogUtils.debug("BaiduPlatformSDK", "pass getCaptcha fail");
                }

                @Override
                public void onStart() {
                    mEditVerifyCode.setText("");
                    setCaptchaLoading(true);
                }

                @Override
                public void onFinish() {
                    setCaptchaLoading(false);
                }
            });
        }
    }
    
    /**
     * GONE rather than INVISIBLE, so the hidden row takes no space. The button is rechecked
     * because the row's visibility is part of its condition.
     */
    private void setCaptchaVisible(boolean visible) {
        if (visible) {
        	mLlVerifyCode.setVisibility(View.VISIBLE);
        } else {
        	mLlVerifyCode.setVisibility(View.GONE);
        }
        
        updateLoginButton();
    }

    /**
     * Swaps the captcha image for the spinner and starts or stops its frame animation. The image
     * is made INVISIBLE rather than GONE, so the row keeps its layout while loading.
     */
    private void setCaptchaLoading(boolean loading) {
        if (loading) {
        	mImgVerifyCode.setVisibility(View.INVISIBLE);
        	mIvVcodeProgress.setVisibility(View.VISIBLE);
            AnimationDrawable myAnimation = (AnimationDrawable)mIvVcodeProgress.getBackground();
            myAnimation.start();
        } else {
        	mImgVerifyCode.setVisibility(View.VISIBLE);
        	mIvVcodeProgress.setVisibility(View.INVISIBLE);
            AnimationDrawable myAnimation = (AnimationDrawable)mIvVcodeProgress.getBackground();
            myAnimation.stop();
        }
    }

    /**
     * 处理登录窗口关闭
     */
    private void finishLoginActivity(boolean withSuccess) {
        // The loading status is hidden here as well, so callers need not do it. On failure nothing
        // else happens, and the caller shows any error.
        viewController.loadStatusHide();
        if (withSuccess) {
            Context ctx = viewController.getContext();
            viewController.setFinishActivityCallbackResult(0,
                    ctx.getString(ResourceUtils.getStringId(ctx, "bdp_passport_login")),
                    null);
        }
    }

    /**
     * Inflates lazily when mRootView is null. The constructor already calls initViews, so this
     * normally returns the existing view.
     */
    public View getView() {
        if (mRootView == null) {
            initViews();
        }
        return mRootView;
    }

    // ======= for statics =======
    private boolean mFirstInput = true;

    /**
     * Clears mFirstInput on the first call; the event argument is not read.
     */
    protected void markStatEvent(StatEvent event) {
        if (mFirstInput) {
            mFirstInput = false;
        }
    }

    /**
     * Replaces any earlier listener; passing null makes all alternative-login clicks do nothing.
     */
    public void setOnOtherLoginClickedListener(OnOtherLoginClickedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        markStatEvent(StatEvent.OP_LOGIN);
        return false;
    }
    
    /**
     * Expanded hides the text link, points the arrow left and shows the DK, 91 and phone icons;
     * collapsed shows the link, points the arrow right and hides them. The BD icon is hidden in
     * both states. The null checks let a layout without one of these icons still work.
     */
    private void setOtherLoginExpanded(boolean expanded) {
    	mShowOtherLoginIcons = expanded;
        if (mShowOtherLoginIcons) {
        	mTvChangeLoginType.setVisibility(View.GONE);
        	mIvArrowIcon.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_icon_login_arrow_left"));
            
            String[] icons = {"1", "2", "3"};
            
            if (mIvBaiduAccountIcon != null) {
            	mIvBaiduAccountIcon.setVisibility(View.GONE);
            }
            if (mIvOtherAccountDKIcon != null) {
            	mIvOtherAccountDKIcon.setVisibility(View.VISIBLE);
            }
            if (mIvOtherAccount91Icon != null) {
            	mIvOtherAccount91Icon.setVisibility(View.VISIBLE);
            }
            if (mIvOtherAccountPhoneIcon != null) {
            	mIvOtherAccountPhoneIcon.setVisibility(View.VISIBLE);
            }
        } else {
        	mTvChangeLoginType.setVisibility(View.VISIBLE);
        	mIvArrowIcon.setImageResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_icon_login_arrow_right"));
            
            if (mIvBaiduAccountIcon != null) {
            	mIvBaiduAccountIcon.setVisibility(View.GONE);
            }
            if (mIvOtherAccountDKIcon != null) {
            	mIvOtherAccountDKIcon.setVisibility(View.GONE);
            }
            if (mIvOtherAccount91Icon != null) {
            	mIvOtherAccount91Icon.setVisibility(View.GONE);
            }
            if (mIvOtherAccountPhoneIcon != null) {
            	mIvOtherAccountPhoneIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the bind types from ConstantSetting and skips them when null or empty. A non-numeric
     * value makes Integer.parseInt throw NumberFormatException on the click that calls this.
     */
    public void handleRegisterMode() {
    	String bindTypes = ConstantSetting.getInstance().getBindTypes();
    	if (!TextUtils.isEmpty(bindTypes)) {
            int bindType = Integer.parseInt(bindTypes);
    		switch (bindType) {
			default:
				break;
			}
    	}
    	
    }

	/**
	 * Receives the result of the web login opened by the login button. Code 0 tracks success and
	 * turns the session into a platform login; any other code shows errorMessage, or a localized
	 * fallback when it is null, and resets the views.
	 */
	@Override
	public void onCallback(int errorCode, String errorMessage, Object data) {
        if (errorCode == 0) {
            ActionTracker.getInstance(viewController.getActivity()).track("login_baidu_success");
            ActionTracker.getInstance(viewController.getActivity()).track("login_success");
            loginWithSession();
        } else {
            LogUtils.debug("BaiduPlatformSDK", "pass login fail");
            String resultMsg =  errorMessage == null ? viewController.getActivity().getString(
                    ResourceUtils.getStringId(viewController.getActivity(), "bdp_error_fail_login")) : errorMessage;
            ToastUtils.show(viewController.getContext(), resultMsg);
            resetLoginViews();
        }
		
	}
}
