/*
 * Hosts one account screen that swaps login and registration forms in and out of a single content
 * container, linView. Each switchTo method hides the keyboard, sets the title, header icon and
 * back-button state, replaces the container's only child with one prebuilt controller's view and
 * records a tracking event. The numeric current_login_type (0 Baidu, 1 Bridetra, 2 91, 4 phone) is
 * shared by the switch methods, the row of other-login icons and onBackPressed. isCanBack and
 * regist_flag track whether a registration form is showing. The first form comes from
 * ConstantSetting's login mode, the available icons from its login types and the registration
 * target from its bind types.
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

import com.baidu.platformsdk.account.controller.LoginBaiduNewController;
import com.baidu.platformsdk.account.controller.LoginDKPhoneNewController;
import com.baidu.platformsdk.account.controller.LoginBridetraPanel;
import com.baidu.platformsdk.account.controller.LoginPhoneController;
import com.baidu.platformsdk.account.controller.Login91Form;
import com.baidu.platformsdk.account.controller.RegBaiduPhoneController;
import com.baidu.platformsdk.account.controller.RegDKPhoneController;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.utils.ActionTracker;

public class LoginBaiduViewController extends ViewController {

    private LoginBaiduNewController baiduLoginController;
    private LoginBridetraPanel dkLoginController;
    private Login91Form byLoginController;
    private LoginDKPhoneNewController loginDKPhoneController;
    private RegisterBridetraByUsernameViewController dkRegByUserNameController;
    private RegDKPhoneController phoneRegDkController;
    private RegBaiduPhoneController phoneRegBdiduController;
    private LoginPhoneController phoneLoginController;
    private ImageView imgBack;
    private ImageView imgClose;
    private ImageView img_91_Login;
    private ImageView img_bd_Login;
    private ImageView img_dk_Login;
    private ImageView img_phone_Login;
    private LinearLayout linView;
    private ImageView img_top;
    private TextView tv_change_login_type;
    private ImageView img_arrow;
    /**
     * True while the row of alternative login icons is expanded; only setLoginTypeVisible writes
     * it, and the arrow click toggles it.
     */
    private boolean login_type_flag_visible = false;
    private TextView txtTitle;
    private LinearLayout ll_img_arrow;
    private TextView txtCreateAccount;
    private LinearLayout ll_other_login;
    /**
     * True only while a registration form is shown; onBackPressed consumes the press only then,
     * and every login switch resets it to false.
     */
    private boolean isCanBack;
    // 用于判断登录界面显示的类型
    private int current_login_type = 0;
    /**
     * While true, the create-account link starts a registration chosen by bind type; it flips on
     * each link click and onBackPressed sets it back to true.
     */
    private boolean regist_flag = true;

    /**
     * Raw login type list as last read by setLoginTypeVisible, the only method that reads or
     * writes it.
     */
    private String Login_list;

    public LoginBaiduViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    /**
     * Only inflates the layout and caches widget references; listeners and form controllers are
     * attached later in onInitView, which relies on these fields.
     */
    @Override
    protected View onCreateView(Activity activity) {
        // LayoutInflater.from(activity)将布局文件转化为View对象
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_login_baidu"), null);

        // 返回键
        imgBack = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "imgBack"));
        txtTitle = (TextView) contentView.findViewById(ResourceUtils.getId(activity, "txtTitle"));
        img_top = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_top"));
        imgClose = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "imgClose"));
        // 内容的LinearLayout
        linView = (LinearLayout) contentView.findViewById(ResourceUtils.getId(activity, "linView"));

        img_bd_Login = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_bd_Login"));
        img_dk_Login = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_dk_Login"));
        img_91_Login = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_91_Login"));

        img_phone_Login = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_phone_Login"));
        tv_change_login_type = (TextView) contentView.findViewById(ResourceUtils.getId(activity, "tv_change_login_type"));
        img_arrow = (ImageView) contentView.findViewById(ResourceUtils.getId(activity, "img_arrow"));
        ll_img_arrow = (LinearLayout) contentView.findViewById(ResourceUtils.getId(activity, "ll_img_arrow"));

        txtCreateAccount = (TextView) contentView.findViewById(ResourceUtils.getId(activity, "txtCreateAccount"));
        ll_other_login = (LinearLayout) contentView.findViewById(ResourceUtils.getId(activity, "ll_other_login"));

        return contentView;
    }

    @Override
    protected void onResume(boolean isFirstOnResume, Bundle bundle) {
        // Only the first resume calls onScreenOrientationChanged; later resumes leave the layout
        // as it is.
        if (isFirstOnResume) {
            onScreenOrientationChanged();
        }
    }

    @Override
    protected void onInitView(Activity activity, View contentView) {
        // All eight form controllers are built up front, so switching forms only swaps prebuilt
        // views; only the Baidu account form gets true as its second argument.
        baiduLoginController = new LoginBaiduNewController(this, true);
        byLoginController = new Login91Form(this, false);
        dkLoginController = new LoginBridetraPanel(this, false);

        phoneLoginController = new LoginPhoneController(this, false);
        loginDKPhoneController = new LoginDKPhoneNewController(this,false);

        dkRegByUserNameController = new RegisterBridetraByUsernameViewController(this, false);
        phoneRegBdiduController = new RegBaiduPhoneController(this, false);
        phoneRegDkController = new RegDKPhoneController(this, false);

        // 初始化的时候移除LinearLayout中所有的View，之后进行事件的切换
        linView.removeAllViews();

        // Login mode must be a numeric string, since parseInt throws otherwise. Mode 3 ends with
        // current_login_type 4, because switchToBaiduPhoneLogin delegates to the Bridetra phone
        // form. Values other than 0, 1, 3 and 4 are stored but add no form.
        String login_mode = ConstantSetting.getInstance().getLoginMode();
        if (!TextUtils.isEmpty(login_mode)) {
            current_login_type = Integer.parseInt(login_mode);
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

        // 返回键点击事件的处理
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 95 records the back tap. On a login form onBackPressed returns false and
                // changes nothing, and its result is ignored here.
                TagRecorder.onTag(getContext(), TagCodes.getTag(95));
                onBackPressed();
            }
        });

        // 关闭键点击事件的处理
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike back, close does not check isCanBack; it ends the screen from any form.
                TagRecorder.onTag(getContext(), TagCodes.getTag(96));
                finishActivityFromController();
            }
        });
        // 点击切换到百度账号登录
        img_bd_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToBaiduLogin();
            }
        });
        // 点击切换到多酷账号登录
        img_dk_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getActivity(), TagCodes.getTag(5));
                switchToBridetraLogin();
            }
        });

        // 点击切换到91账号登录
        img_91_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TagRecorder.onTag(getActivity(), TagCodes.getTag(4));
                switchToBYLogin();
            }
        });
        // 点击切换到手机号登录
        img_phone_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans the configured types in order, and the first "3" or "4" wins; both
                // branches land on the same phone form. An empty setting splits into one empty
                // element, so no branch matches and nothing happens.
                String loginTypes[] = ConstantSetting.getInstance().getLoginTypes().split(",");
                if (loginTypes == null || loginTypes.length <= 0) {
                    return;
                }
                for (int i = 0; i < loginTypes.length; i++) {
                    if (loginTypes[i].equals("3")) {
                        switchToBaiduPhoneLogin();
                        break;
                    } else if (loginTypes[i].equals("4")) {
                        switchToBridetraPhoneLogin();
                        break;
                    }
                }
            }
        });

        // Runs after the initial switch, whose switchTo call expanded the icon row, so the screen
        // always opens with the row collapsed and the other-login text showing.
        setLoginTypeVisible(false, current_login_type);
        // 设置中间按钮显示的文字
        tv_change_login_type.setText(ResourceUtils.getStringId(getContext(), "bdp_account_other_login"));

        // 点击文字，实现其他登录方式的展开
        tv_change_login_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text only expands the row; collapsing it again is done through the
                // arrow, which toggles the current state.
                setLoginTypeVisible(true, current_login_type);
            }
        });

        // 点击箭头，实现显示或隐藏
        ll_img_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoginTypeVisible(!login_type_flag_visible, current_login_type);
            }
        });

        // Sets the link's starting label and its click handler, which uses regist_flag and the
        // switch methods above.
        initRegisterAccount();

    }

    @Override
    public boolean onBackPressed() {
        // Only registration forms set isCanBack, and they never change current_login_type. So back
        // restores the link label, the icon row and the close button, then reopens the last login
        // form; returning true marks the press as consumed.
        if (isCanBack) {
            if (txtCreateAccount != null) {
                regist_flag = true;
                // The label after back is a different string from the initial one set in
                // initRegisterAccount.
                txtCreateAccount.setText(ResourceUtils.getStringId(getActivity(), "bdp_account_fast_play"));
            }

            if (ll_other_login != null) {
                ll_other_login.setVisibility(View.VISIBLE);
                // Close is restored inside the ll_other_login check, because registration forms
                // hide both together.
                imgClose.setVisibility(View.VISIBLE);
            }

            switch (current_login_type) {
                case 0:
                    switchToBaiduLogin();
                    break;
                case 1:
                    switchToBridetraLogin();
                    break;
                // Case 2 is reached here once the 91 icon was used, although onInitView's mode
                // switch has no case 2.
                case 2:
                    switchToBYLogin();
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

            return true;
        }
        return false;
    }

    /**
     * 切换到百度帐号登录
     */
    private void switchToBaiduLogin() {

        // Every login form follows the same sequence: dismiss the keyboard, clear isCanBack so
        // back is not consumed, hide the back icon, replace the container content, store the type,
        // then expand the icon row without the current form's icon.
        getViewControllerManager().hideSoftInput();
        isCanBack = false;
        // 设置title的文字
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_login_title_baidu_long"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_baidu"));
        // 设置返回键不可见
        imgBack.setVisibility(View.INVISIBLE);

        linView.removeAllViews();
        // removeAllViews must come first because the same controller view is re-added on every
        // switch, and a view that is still attached to a parent cannot be added again.
        linView.addView(baiduLoginController.getView());

        current_login_type = 0;
        // Expanding here hides this form's own icon from the row; for example, with types "0,1"
        // only the Bridetra icon stays visible.
        setLoginTypeVisible(true, current_login_type);

        ActionTracker.getInstance(getActivity()).track("login_baidu");
    }

    /**
     * 切换到91账号登录
     */
    private void switchToBYLogin() {
        getViewControllerManager().hideSoftInput();
        isCanBack = false;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_login_title_91"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_91"));
        imgBack.setVisibility(View.INVISIBLE);

        linView.removeAllViews();
        linView.addView(byLoginController.getView());

        // Type 2 is set only here; onBackPressed's case 2 and the icon row use it to hide the 91
        // icon.
        current_login_type = 2;
        setLoginTypeVisible(true, current_login_type);

        ActionTracker.getInstance(getActivity()).track("login_91");
    }

    /**
     * 切换到多酷帐号登录
     */
    private void switchToBridetraLogin() {
        getViewControllerManager().hideSoftInput();
        isCanBack = false;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_login_title_dk"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.INVISIBLE);

        linView.removeAllViews();
        linView.addView(dkLoginController.getView());

        current_login_type = 1;
        setLoginTypeVisible(true, current_login_type);

        ActionTracker.getInstance(getActivity()).track("login_bridetra");
    }

    /**
     * 切换到手机号帐号登录
     */
    private void switchToBaiduPhoneLogin() {
        // Delegates entirely, so a Baidu phone login also ends with current_login_type 4 and the
        // Bridetra phone form.
        switchToBridetraPhoneLogin();
    }

    /**
     * 切换到多酷手机号登录
     */
    private void switchToBridetraPhoneLogin() {
        getViewControllerManager().hideSoftInput();
        isCanBack = false;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_login_by_phone_dk"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.INVISIBLE);

        linView.removeAllViews();
        linView.addView(loginDKPhoneController.getView());

        current_login_type = 4;
        setLoginTypeVisible(true, current_login_type);

        ActionTracker.getInstance(getActivity()).track("login_duokuphone");
    }

    /**
     * 切换到百度帐号  通过手机号注册
     */
    private void switchToRegBaiduByPhone() {
        // Registration forms set isCanBack, show back, and hide close and the other-login row.
        // They leave current_login_type and the icon row state untouched, so back returns to the
        // previous login form.
        getViewControllerManager().hideSoftInput();
        isCanBack = true;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_reg_by_phone_baidu"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_baidu"));
        imgBack.setVisibility(View.VISIBLE);
        imgClose.setVisibility(View.INVISIBLE);
        ll_other_login.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(phoneRegBdiduController.getView());

        ActionTracker.getInstance(getActivity()).track("register_baiduphone");
    }

    /**
     * 切换到多酷帐号 通过手机号注册
     */
    private void switchToRegBridetraByPhone() {
        getViewControllerManager().hideSoftInput();
        isCanBack = true;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_reg_by_phone_dk"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.VISIBLE);
        imgClose.setVisibility(View.INVISIBLE);
        ll_other_login.setVisibility(View.INVISIBLE);
        linView.removeAllViews();
        linView.addView(phoneRegDkController.getView());

        ActionTracker.getInstance(getActivity()).track("register_duokuphone");
    }

    /**
     * 切换到多酷帐号 通过用户名注册
     */
    private void switchToRegBridetraByUsername() {
        getViewControllerManager().hideSoftInput();
        isCanBack = true;
        txtTitle.setText(ResourceUtils.getStringId(getContext(), "bdp_account_reg_by_username_dk"));
        img_top.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_bridetra"));
        imgBack.setVisibility(View.VISIBLE);
        ll_other_login.setVisibility(View.INVISIBLE);
        imgClose.setVisibility(View.INVISIBLE);

        linView.removeAllViews();
        linView.addView(dkRegByUserNameController.getView());

        ActionTracker.getInstance(getActivity()).track("register_bridetra ");
    }

    /**
     * 根据传入的值判断各个登录方式是否展示
     *
     * @param login_type_flag_visible
     * @param current_login_type
     */
    private void setLoginTypeVisible(boolean login_type_flag_visible, int current_login_type) {
        // The parameters shadow the fields: only the visibility flag is copied to its field, while
        // current_login_type here is just the argument.
        this.login_type_flag_visible = login_type_flag_visible;

        if (this.login_type_flag_visible) {
            tv_change_login_type.setVisibility(View.GONE);
            img_arrow.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_login_arrow_left"));
            //判断显示相应的登录方式
            Login_list = ConstantSetting.getInstance().getLoginTypes();

            if (img_bd_Login != null) {
                if (current_login_type == 0) {
                    img_bd_Login.setVisibility(View.GONE);
                } else if (Login_list.contains(String.valueOf(0))) {
                    img_bd_Login.setVisibility(View.VISIBLE);
                } else {
                    img_bd_Login.setVisibility(View.GONE);
                }
            }
            if (img_dk_Login != null) {
                if (current_login_type == 1) {
                    img_dk_Login.setVisibility(View.GONE);
                } else if (Login_list.contains(String.valueOf(1))) {
                    img_dk_Login.setVisibility(View.VISIBLE);
                } else {
                    img_dk_Login.setVisibility(View.GONE);
                }
            }
            if (img_91_Login != null) {
                if (current_login_type == 2) {
                    img_91_Login.setVisibility(View.GONE);
                } else if (Login_list.contains(String.valueOf(2))) {
                    img_91_Login.setVisibility(View.VISIBLE);
                } else {
                    img_91_Login.setVisibility(View.GONE);
                }
            }

            if (img_phone_Login != null) {
                // One phone icon covers both types 3 and 4: it is hidden when either is current
                // and shown when either is listed.
                if (current_login_type == 3 || current_login_type == 4) {
                    img_phone_Login.setVisibility(View.GONE);
                } else if (Login_list.contains(String.valueOf(3)) || Login_list.contains(String.valueOf(4))) {
                    img_phone_Login.setVisibility(View.VISIBLE);
                } else {
                    img_phone_Login.setVisibility(View.GONE);
                }
            }
        } else {
            // Collapsed: every icon is hidden regardless of the list, and the other-login text
            // comes back.
            tv_change_login_type.setVisibility(View.VISIBLE);
            img_arrow.setImageResource(ResourceUtils.getDrawableId(getActivity(), "bdp_icon_login_arrow_right"));

            if (img_bd_Login != null) {
                img_bd_Login.setVisibility(View.GONE);
            }
            if (img_dk_Login != null) {
                img_dk_Login.setVisibility(View.GONE);
            }
            if (img_91_Login != null) {
                img_91_Login.setVisibility(View.GONE);
            }
            if (img_phone_Login != null) {
                img_phone_Login.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the registration form from the bind type: 0 opens Bridetra username, 1 Baidu phone and
     * 2 Bridetra phone. An empty value does nothing, and non-numeric text makes parseInt throw. It
     * does not update regist_flag or the link label.
     */
    public void registNewAccount() {
        String type = ConstantSetting.getInstance().getBindTypes();
        if (!TextUtils.isEmpty(type)) {
            switch (Integer.parseInt(type)) {
                case 0:
                    switchToRegBridetraByUsername();
                    break;
                case 1:
                    switchToRegBaiduByPhone();
                    break;
                case 2:
                    switchToRegBridetraByPhone();
                    break;
                default:
                    break;
            }
        }
    }

    private void initRegisterAccount() {
        txtCreateAccount.setText(ResourceUtils.getStringId(getActivity(), "bdp_account_username_register"));
        txtCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click (flag true) opens the bind-type form and relabels the link. The
                // next click flips the flag back, relabels by bind type 1 or 2 (other types keep
                // the previous label) and always opens username registration. The ternaries only
                // invert the flag.
                if (regist_flag) {
                    regist_flag = regist_flag ? false : true;
                    registNewAccount();
                    txtCreateAccount.setText(ResourceUtils.getStringId(getActivity(), "bdp_account_reg_user_name"));
                } else {
                    regist_flag = regist_flag ? false : true;
                    String type = ConstantSetting.getInstance().getBindTypes();
                    if (!TextUtils.isEmpty(type)) {
                        switch (Integer.parseInt(type)) {
                            case 1:
                                txtCreateAccount.setText(ResourceUtils.getStringId(getActivity(), "bdp_account_reg_user_use_bd"));
                                break;
                            case 2:
                                txtCreateAccount.setText(ResourceUtils.getStringId(getActivity(), "bdp_account_reg_user_use_dkphone"));
                                break;
                            default:
                                break;
                        }
                    }
                    switchToRegBridetraByUsername();
                }
            }
        });
    }
}
