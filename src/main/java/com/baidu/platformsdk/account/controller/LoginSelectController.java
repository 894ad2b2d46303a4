/*
 * Builds a chooser screen with an account-login button and a guest button whose visibility follows
 * showGuest. Clicks on the account button go to the OnLoginSelectListener given through
 * setOnLoginSelectListener.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.BDPlatformPassport;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;

/**
 *
 * 登录或游客选择页面控制器
 */
public class LoginSelectController implements View.OnTouchListener {

    private ViewController viewController;
    private View rootView;
    private LinearLayout userLoginButton;
    private LinearLayout guestLoginButton;

    /**
     * Set in the constructor before initView reads it, so the guest button starts with the right
     * visibility.
     */
    private boolean showGuest;
    private OnLoginSelectListener loginSelectListener;

    public LoginSelectController(ViewController viewController, boolean showGuest) {
        this.viewController = viewController;
        this.showGuest = showGuest;
        initView();
    }

    private void initView() {
        Context context = viewController.getContext();
        rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_controller_account_login_select"), null);

        userLoginButton = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "btnUserLogin"));
        guestLoginButton = (LinearLayout) rootView.findViewById(ResourceUtils.getId(context, "btnGuestLogin"));
        // GONE removes the guest button from the layout entirely rather than leaving a gap.
        guestLoginButton.setVisibility(showGuest ? View.VISIBLE : View.GONE);

        bindListeners();
    }
    
    private void bindListeners() {
        // onTouch returns false, so this listener never blocks the click handler set next.
        userLoginButton.setOnTouchListener(this);
        userLoginButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Needs setOnLoginSelectListener to have been called first, because the field is
                // used without a null check.
                LoginSelectController.this.loginSelectListener.onAccountLoginClicked();
            }
        });
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Shows a loading status, then starts an auto-login with the passport's account name and
     * token; the callback hides the status whatever the result code.
     */
    private void loginWithPassport(BDPlatformPassport data) {
        TagRecorder.onTag(viewController.getActivity(), TagCodes.getTag(7));
        viewController.loadStatusShow( ResourceUtils.getStringId(viewController.getContext(), "bdp_dialog_loading_login"));
        AccountActions.startAutoLoginToken(viewController.getContext(), data.getAccurateAccountName(), data.getAutoLoginToken(), new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object result) {
                viewController.loadStatusHide();
            }
        });
    }

    /**
     * initView already runs in the constructor, so this normally returns the existing view.
     */
    public View getView() {
        if (null == rootView) {
            initView();
        }
        return rootView;
    }

    public void setOnLoginSelectListener(OnLoginSelectListener loginSelectListener) {
        this.loginSelectListener = loginSelectListener;
    }

    /**
     * Returning false leaves the event unconsumed, so the button's pressed state and click still
     * happen.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public interface OnLoginSelectListener {
        public void onAccountLoginClicked();
        public void onGuestLoginClicked();
    }
}
