/*
 * Runs the screen that upgrades a guest account by binding or registering a real one. It is a
 * shell with a title, an icon, back and close buttons and a container, linView, into which it
 * swaps the view of one of seven child upgrade controllers. onCreateView binds the widgets.
 * onInitView builds the children, picks the first bind panel from the SDK type and wires the
 * buttons, then initRegisterAccount sets up the txtCreateAccount toggle. The switchTo methods
 * share the state isCanBack, current_login_type and the back and close visibility. Children report
 * their outcome through onCallback, which shows a welcome notice, an UpgradeDialog or a toast.
 */
package com.baidu.platformsdk.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WelcomeGuestBindSuccessUtils;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.widget.UpgradeDialog;

import java.util.Hashtable;

/**
 * Acts as host and as UpgradeResultListener for every child upgrade controller, so each child's
 * result comes back to onCallback here.
 */
public class AccountUpgradeViewController extends ViewController implements UpgradeResultListener {

    /**
     * Each child is built in onInitView with this controller as both host and listener; only this
     * first one gets true as its second argument.
     */
    private UpgradeByBaiduAccountViewController upgradeByBaiduAccountViewController;
    private UpgradeByBridetraAccountViewController upgradeByBridetraAccountViewController;
    private UpgradeByRegisterBridetraPhoneViewController upgradeByRegisterBridetraPhoneViewController;
    private UpgradeByBaiduPhoneViewController upgradeByBaiduPhoneViewController;
    private UpgradeByuRegisterBridetraUsernameViewController upgradeByuRegisterBridetraUsernameViewController;
    private UpgradeByBridetraPhoneViewController upgradeByBridetraPhoneViewController;
    private UpgradeByRegBaiduPhoneController upgradeByRegBaiduPhoneController;
    private ImageView imgBack, img_top;
    private ImageView imgClose;
    private LinearLayout linView;
    private TextView txtTitle;
    private TextView txtCreateAccount;
    private boolean login_type_flag_visible = false;
    /**
     * Records which bind panel is showing: 0 after switchToBaiduLogin, 1 after
     * switchToBridetraLogin and 4 after switchToBridetraPhoneLogin. Registration panels leave it
     * unchanged. initRegisterAccount and the toggle's click handler read it.
     */
    private int current_login_type = 0;

    /**
     * Only the value 3 is checked, in onCallback, where it replaces the success message.
     */
    private int upgrade_from = 1;
    
    public AccountUpgradeViewController(ViewControllerManager viewControllerManager, int upgrade_from) {
        super(viewControllerManager);
        this.upgrade_from = upgrade_from;
    }
    /**
     * True only while a registration panel is shown; it decides whether onBackPressed consumes the
     * back press.
     */
    private boolean isCanBack;
    
    @Override
    protected View onCreateView(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_upgrade"), null);
        imgBack = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgBack"));
        txtTitle = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtTitle"));
        img_top = (ImageView) view.findViewById(ResourceUtils.getId(activity, "img_top"));
        imgClose = (ImageView) view.findViewById(ResourceUtils.getId(activity, "imgClose"));
        linView = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "linView"));
        txtCreateAccount = (TextView) view.findViewById(ResourceUtils.getId(activity, "txtCreateAccount"));

        return view;
    }

    /**
     * Calls onScreenOrientationChanged only on the first resume after the view is created; later
     * resumes do nothing here.
     */
    @Override
    protected void onResume(boolean isViewCreateRecently, Bundle arguments) {
        if (isViewCreateRecently) {
        	onScreenOrientationChanged();
        }
    }
    
    @Override
    protected void onInitView(Activity activity, View view) {
        // The children must exist before any switchTo method runs, because those methods add the
        // children's views to linView.
        upgradeByBaiduAccountViewController = new UpgradeByBaiduAccountViewController(this, true, this);
        upgradeByBridetraAccountViewController = new UpgradeByBridetraAccountViewController(this, false, this);
        upgradeByRegisterBridetraPhoneViewController = new UpgradeByRegisterBridetraPhoneViewController(this, false, this);
        upgradeByBaiduPhoneViewController = new UpgradeByBaiduPhoneViewController(this, false, this);
        upgradeByuRegisterBridetraUsernameViewController = new UpgradeByuRegisterBridetraUsernameViewController(this, false, this);
        upgradeByBridetraPhoneViewController = new UpgradeByBridetraPhoneViewController(this, false, this);
        upgradeByRegBaiduPhoneController = new UpgradeByRegBaiduPhoneController(this, false, this);
        linView.removeAllViews();
        // An empty SDK type leaves linView empty and current_login_type at 0, and a non-numeric
        // one makes parseInt throw NumberFormatException. For example, "0" shows the Bridetra
        // phone panel and sets current_login_type to 4, while "1" shows the Baidu panel and sets
        // it to 0.
        String logintype = ConstantSetting.getInstance().getSdkType();
        if (!TextUtils.isEmpty(logintype)) {
            current_login_type = Integer.parseInt(logintype);
            switch (current_login_type) {
            case 0:
                switchToBridetraPhoneLogin();
                break;
            case 1:
                switchToBaiduLogin();
                break;
            default:
                break;
            }
        }
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records tag 95 before the back handling runs.
                TagRecorder.onTag(getContext(), TagCodes.getTag(95));
                onBackPressed();
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records tag 96, then finishes the host activity from any panel.
                TagRecorder.onTag(getContext(), TagCodes.getTag(96));
                finishActivityFromController();
            }
        });

        // Must run after the first panel is chosen, because the toggle's visibility depends on
        // current_login_type.
        initRegisterAccount();

    }

    /**
     * Returns false, so the caller handles back as usual, unless a registration panel is showing.
     * In that case it resets the toggle text, shows close again (registration panels hide it),
     * restores a bind panel from the login mode and returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (isCanBack) {
        	if(txtCreateAccount!=null){
        		regist_flag = true;
            	txtCreateAccount.setText(ResourceUtils.getStringId(getActivity(),"bdp_account_fast_play"));
        	}
            imgClose.setVisibility(View.VISIBLE);
            // Login mode "0" gives the Baidu panel, "1" the Bridetra panel, and "3" and "4" both
            // give the Bridetra phone panel. Any other value keeps the registration panel and
            // leaves isCanBack true, yet still returns true.
            String strLoginMode = ConstantSetting.getInstance().getLoginMode();
            if (!TextUtils.isEmpty(strLoginMode)) {
                current_login_type = Integer.parseInt(strLoginMode);
                switch (current_login_type) {
                case 0:
                    switchToBaiduLogin();
                    break;
                case 1:
                    switchToBridetraLogin();
                    break;
                case 3:
                    switchToBaiduPhoneLogin();
                    break;
                case 4:
                    switchToBridetraPhoneLogin();
                    break;
                default:
                    break;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Shows the Baidu account bind panel. It hides the keyboard, turns back off, relabels the
     * toggle to offer the phone bind and records a BI event and a tracker event. Close visibility
     * is left as it is.
     */
    private void switchToBaiduLogin() {
        getViewControllerManager().hideSoftInput();
        isCanBack=false;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_bd_account"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_baidu"));
        imgBack.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(upgradeByBaiduAccountViewController.getView());
        current_login_type = 0;
        txtCreateAccount.setText(ResourceUtils.getStringId(getActivity(),"bdp_account_bind_dk_phone"));
        Hashtable<String, String> extKv = new Hashtable<String, String>();
        extKv.put("actionname", "guest_up_baidu");
        BiRecorder.recordEvent("sdkvdetail", extKv);
        ActionTracker.getInstance(getActivity()).track("guest_up_baidu");
    }

    /**
     * Unlike the other two bind panels, this one leaves the toggle's text unchanged and records
     * only the tracker event.
     */
    private void switchToBridetraLogin() {
        getViewControllerManager().hideSoftInput();
        isCanBack=false;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_dk_account"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(upgradeByBridetraAccountViewController.getView());
        current_login_type = 1;
        ActionTracker.getInstance(getActivity()).track("guest_up_bridetra");
    }

    /**
     * Sets current_login_type to 4 and relabels the toggle to offer the Baidu account bind.
     */
    private void switchToBridetraPhoneLogin() {
        getViewControllerManager().hideSoftInput();
        isCanBack=false;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_dk_phone"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(upgradeByBridetraPhoneViewController.getView());
        current_login_type = 4;
        txtCreateAccount.setText(ResourceUtils.getStringId(getActivity(),"bdp_account_bind_bd_account"));
        Hashtable<String, String> extKv = new Hashtable<String, String>();
        extKv.put("actionname", "guest_up_duokuphone");
        BiRecorder.recordEvent("sdkvdetail", extKv);
        ActionTracker.getInstance(getActivity()).track("guest_up_duokuphone");
    }

    /**
     * Shows the same panel as switchToBridetraPhoneLogin, including current_login_type 4.
     */
    private void switchToBaiduPhoneLogin() {
    	switchToBridetraPhoneLogin();
    }
    /**
     * The registration panels set isCanBack, show back and hide close, so the user leaves through
     * back. They do not touch current_login_type.
     */
    private void  switchToRegBaiduByPhone(){
    	 getViewControllerManager().hideSoftInput();
         isCanBack=true;
         txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_reg_by_phone_baidu"));
         img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_baidu"));
         imgBack.setVisibility(View.VISIBLE);
         imgClose.setVisibility(View.INVISIBLE);
         linView.removeAllViews();
         linView.addView(upgradeByRegBaiduPhoneController.getView());
         ActionTracker.getInstance(getActivity()).track("guest_reg_baiduphone");
    }
    private void switchToRegBridetraByPhone(){
    	getViewControllerManager().hideSoftInput();
        isCanBack=true;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_reg_by_phone_dk"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.VISIBLE);
        imgClose.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(upgradeByRegisterBridetraPhoneViewController.getView());
        ActionTracker.getInstance(getActivity()).track("guest_reg_duokuphone");
    }
    private void switchToRegBridetraByUsername(){
    	 getViewControllerManager().hideSoftInput();
         isCanBack=true;
         txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_reg_by_username_dk"));
         img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_bridetra"));
         imgBack.setVisibility(View.VISIBLE);
         imgClose.setVisibility(View.INVISIBLE);
         linView.removeAllViews();
         linView.addView(upgradeByuRegisterBridetraUsernameViewController.getView());
         ActionTracker.getInstance(getActivity()).track("guest_up_bridetra");
    }
    
    /**
     * Chooses a registration panel from the bind types: "0" gives Bridetra username, "2" Bridetra
     * phone and "1" Baidu phone. Empty or other values do nothing, and non-numeric text throws.
     */
    public void registNewAccount(){
    	String bindTypes = ConstantSetting.getInstance().getBindTypes();
    	if (!TextUtils.isEmpty(bindTypes)) {
    		int bindType = Integer.parseInt(bindTypes);
    		switch (bindType) {
			case 0:
				switchToRegBridetraByUsername();
				break;
			case 2:
				switchToRegBridetraByPhone();
				break;
			case 1:
				switchToRegBaiduByPhone();
				break;
			default:
				break;
			}
    	}
    }
    private boolean regist_flag =true;
    /**
     * When current_login_type is 0 (Baidu panel, or no panel because the SDK type was empty or
     * unknown), the toggle shows only if the extra param is exactly "1". Otherwise it always
     * shows.
     */
    private void initRegisterAccount() {
    	String strRegister = ConstantSetting.getInstance().getExtraParam();
    	if(current_login_type == 0){
    		if(!TextUtils.isEmpty(strRegister) && TextUtils.equals(strRegister,"1")){
    			txtCreateAccount.setVisibility(View.VISIBLE);
    		} else {
    			txtCreateAccount.setVisibility(View.GONE);
    		}
    	} else {
    		txtCreateAccount.setVisibility(View.VISIBLE);
    	}
    	
    	txtCreateAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Flips between the two bind panels. From the Baidu panel (type 0) it goes to the
            	// Bridetra phone panel, and from any other type it goes to Baidu. For example,
            	// starting from SDK type "0" (type 4), one click gives type 0 and the next gives
            	// type 4 again.
            	if (current_login_type == 0) {
            		Hashtable<String, String> extKv = new Hashtable<String, String>();
                    extKv.put("actionname", "switch_bridetra_guest_click");
                    BiRecorder.recordEvent("sdkvdetail", extKv);
                    ActionTracker.getInstance(getActivity()).track("switch_bridetra_guest_click");
            		switchToBridetraPhoneLogin();
            	} else {
            		Hashtable<String, String> extKv = new Hashtable<String, String>();
                    extKv.put("actionname", "switch_baidu_guest_click");
                    BiRecorder.recordEvent("sdkvdetail", extKv);
                    ActionTracker.getInstance(getActivity()).track("switch_baidu_guest_click");
            		switchToBaiduLogin();
            	}
            }
        });
    }

    /**
     * Receives a child controller's result. Code 0 means the bind succeeded.
     */
    @Override
    public void onCallback(int resultCode, String message, Object data) {
        if (resultCode == 0) {
            String strMessage = getActivity().getString(ResourceUtils.getStringId(getContext(), "bdp_account_auto_logining"));
            // When upgrade_from is 3, the auto-login message is replaced with the enter-pay
            // message.
            if (upgrade_from == 3) {
            	strMessage = getActivity().getString(ResourceUtils.getStringId(getContext(), "bdp_account_enter_pay"));
            }
            WelcomeGuestBindSuccessUtils.show(getContext(), BDPlatformSDK.getInstance().getLoginUserInternal(getContext()),
					strMessage);
            // Sets the finish result to 0 with the passport-login text, after the welcome notice
            // for the current login user.
            setFinishActivityCallbackResult(0, getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_passport_login")), null);
        } else if (resultCode == 80011 || resultCode == 80012) {
            // For 80011 or 80012 the server message is shown in a dialog. Touching outside does
            // not dismiss it, so only its buttons close it.
            final UpgradeDialog dialog = new UpgradeDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContent(message);
            // The change-account button only dismisses the dialog and leaves the user on this
            // screen.
            dialog.setAccountChangeListener(true, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Sets the finish result to -5002, dismisses the dialog and broadcasts login. If a
            // change-account callback is registered, it runs changeAccount and forwards that
            // outcome to it.
            dialog.setAccountLoginListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    setFinishActivityCallbackResult(-5002, 
                            getContext().getString(ResourceUtils.getStringId(getContext(),"bdp_passport_login")), null);
                    dialog.dismiss();
                    BDPlatformPassportContext.broadcastLogin(getContext());
                    if (BDPlatformPassportContext.getInstance().getChangeAccountCallback() != null) {
                        BDPlatformSDK.getInstance().changeAccount(getActivity(), new ICallback<Void>() {
                            @Override
                            public void onCallback(int code, String response, Void result) {
                                // The callback is fetched again when changeAccount answers, not
                                // captured from the earlier null check.
                                BDPlatformPassportContext.getInstance().getChangeAccountCallback().onCallback(code, response, result);
                            }
                        });
                    }
                }
            });
            dialog.setColseListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    dialog.dismiss();                    
                }
            });
            dialog.show();
        } else {
            // Any other code is shown only as a toast, and the current panel stays.
            ToastUtils.show(getContext(), message);
        }
    }

}
