package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.pay.controller.PayBaseDialog;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.resource.ResourceUtils;

/**
 * 支付密码输入框（百度币 / 91豆）：确定 → onPay(密码)，找回密码 → onFindPwdClick()
 */
public class BaiduBeanDialog extends PayBaseDialog {

    private PayPasswordListener listener;
    private String titleText;
    private String confirmText;
    private boolean findPwdShown;

    private TextView titleView;
    private EditText pwdInput;
    private Button confirmButton;
    private View findPwdView;

    public BaiduBeanDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_dialog_pay_pwd"), null);
        titleView = (TextView) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_pwd_title"));
        pwdInput = (EditText) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_et_pay_pwd"));
        confirmButton = (Button) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_pwd_confirm"));
        findPwdView = view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_find_pwd"));
        view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_close")).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        findPwdView.setOnClickListener(this);
        applyTexts();
        return view;
    }

    private void applyTexts() {
        if (titleView == null) {
            return;
        }
        if (titleText != null) {
            titleView.setText(titleText);
        }
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        findPwdView.setVisibility(findPwdShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
            String pwd = pwdInput.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                PayTipUtils.showLocalizedToast(context, "bdp_paycenter_tips_input_pwd_null_error");
                return;
            }
            if (listener != null) {
                listener.onPay(pwd);
            }
        } else if (v == findPwdView) {
            if (listener != null) {
                listener.onFindPwdClick();
            }
        } else {
            dismiss();
        }
    }

    @Override
    protected boolean isFixedWidth() {
        return true;
    }

    public void setTitleText(String title) {
        this.titleText = context.getString(ResourceUtils.getStringId(context, "bdp_paycenter_pay_pwd_title"), title);
        applyTexts();
    }

    public void setConfirmText(String text) {
        this.confirmText = text;
        applyTexts();
    }

    public void setPayPasswordListener(PayPasswordListener listener) {
        this.listener = listener;
    }

    /** 清空已输入的密码（请求失败后重新输入） */
    public void clearPassword() {
        if (pwdInput != null) {
            pwdInput.setText("");
        }
    }

    /** 找回密码地址取到后显示“找回密码” */
    public void showFindPwd() {
        findPwdShown = true;
        applyTexts();
    }
}
