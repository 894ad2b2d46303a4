package com.baidu.platformsdk.account;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.controller.LoginBaiduNewController;
import com.baidu.platformsdk.account.controller.LoginBridetraPanel;
import com.baidu.platformsdk.account.controller.LoginDKPhoneNewController;
import com.baidu.platformsdk.account.controller.LoginPhoneController;
import com.baidu.platformsdk.account.controller.LoginWanKeDownloadControllerFt;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ActionTracker;

/**
 * 手动登录页：按登录配置显示默认的登录面板，面板间通过 select* 切换；登录方式图标与注册入口沿用 LoginBaiduViewController
 */
public class LoginBaiduViewNewControllerFt extends LoginBaiduViewController {

    private LoginBaiduNewController baiduLoginController;
    private LoginBridetraPanel bridetraLoginController;
    private LoginDKPhoneNewController phoneLoginController;
    private LoginPhoneController baiduPhoneLoginController;
    private RegisterBridetraByUsernameViewController regByUsernameController;
    private LoginWanKeDownloadControllerFt thirdpartyController;
    private ImageView imgBack;
    private ImageView imgTop;
    private TextView txtTitle;
    private LinearLayout linView;
    // 默认面板：0 百度帐号，1 多酷帐号，3 百度手机号，4 多酷手机号
    private int defaultLoginType = 1;
    private boolean isCanBack;

    public LoginBaiduViewNewControllerFt(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View contentView = super.onCreateView(activity);
        imgBack = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "imgBack"));
        txtTitle = (TextView) contentView.findViewById(ResourceUtils.getId(activity, "txtTitle"));
        imgTop = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_top"));
        linView = (LinearLayout) contentView.findViewById(ResourceUtils.getId(activity, "linView"));
        return contentView;
    }

    @Override
    protected void onInitView(Activity activity, View contentView) {
        super.onInitView(activity, contentView);
        baiduLoginController = new LoginBaiduNewController(this, true);
        bridetraLoginController = new LoginBridetraPanel(this, false);
        phoneLoginController = new LoginDKPhoneNewController(this, true);
        baiduPhoneLoginController = new LoginPhoneController(this, false);
        regByUsernameController = new RegisterBridetraByUsernameViewController(this, false);
        thirdpartyController = new LoginWanKeDownloadControllerFt(this, true);

        try {
            defaultLoginType = Integer.parseInt(ConstantSetting.getInstance().getLoginMode());
        } catch (Exception e) {
            defaultLoginType = 1;
        }
        showDefaultLogin();
    }

    @Override
    public boolean onBackPressed() {
        if (super.onBackPressed()) {
            return true;
        }
        if (isCanBack) {
            showDefaultLogin();
            return true;
        }
        return false;
    }

    private void showDefaultLogin() {
        switch (defaultLoginType) {
            case 0:
                showPanel(baiduLoginController.getView(), "bdp_account_login_title_baidu_long", "bdp_icon_baidu", false);
                ActionTracker.getInstance(getActivity()).track("login_baidu");
                break;
            case 3:
                showPanel(baiduPhoneLoginController.getView(), "bdp_account_login_by_phone_dk", "bdp_icon_baidu", false);
                ActionTracker.getInstance(getActivity()).track("login_baiduphone");
                break;
            case 4:
                showPanel(phoneLoginController.getView(), "bdp_account_login_by_phone_dk", "bdp_icon_bridetra", false);
                ActionTracker.getInstance(getActivity()).track("login_duokuphone");
                break;
            default:
                selectBrideTraLogin();
                break;
        }
    }

    private void showPanel(View panel, String title, String icon, boolean canBack) {
        getViewControllerManager().hideSoftInput();
        isCanBack = canBack;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), title));
        imgTop.setImageResource(ResourceUtils.getDrawableId(getContext(), icon));
        imgBack.setVisibility(canBack ? View.VISIBLE : View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(panel);
    }

    /** 切换到多酷帐号登录 */
    public void selectBrideTraLogin() {
        showPanel(bridetraLoginController.getView(), "bdp_account_login_title_dk", "bdp_icon_bridetra",
                defaultLoginType != 1 && defaultLoginType != 2);
        ActionTracker.getInstance(getActivity()).track("login_bridetra");
    }

    /** 切换到多酷手机号登录 */
    public void selectToPhoneLogin() {
        showPanel(phoneLoginController.getView(), "bdp_account_login_by_phone_dk", "bdp_icon_bridetra",
                defaultLoginType != 4);
        ActionTracker.getInstance(getActivity()).track("login_duokuphone");
    }

    /** 切换到多酷用户名注册 */
    public void selectToRegBridetraByUsername() {
        showPanel(regByUsernameController.getView(), "bdp_account_reg_by_username_dk", "bdp_icon_bridetra", true);
        ActionTracker.getInstance(getActivity()).track("register_bridetra");
    }

    /** 切换到第三方登录（玩客） */
    public void selectToThirdpartyLogin() {
        showPanel(thirdpartyController.getView(false), "bdp_account_other_login", "bdp_icon_bridetra", true);
    }
}
