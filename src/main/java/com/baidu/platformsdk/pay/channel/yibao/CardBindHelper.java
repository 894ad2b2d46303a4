package com.baidu.platformsdk.pay.channel.yibao;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.platformsdk.pay.channel.yibao.common.StoreInfoDismissListener;
import com.baidu.platformsdk.pay.channel.yibao.common.VerifyCodeListener;
import com.baidu.platformsdk.pay.channel.yibao.common.VerifyPhoneCodeListener;
import com.baidu.platformsdk.pay.coder.BindCardResult;
import com.baidu.platformsdk.pay.controller.PayBaseDialog;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

/**
 * 银行卡支付的短信验证码输入框：60 秒后可重新获取，提交验证码，关闭时交回提示语和已计时秒数
 */
public class CardBindHelper {

    private static final int COUNTDOWN_SECONDS = 60;

    private final Activity activity;
    private final Handler handler;

    private BindCardResult bindResult;
    private StoreInfoDismissListener dismissListener;
    private VerifyPhoneCodeListener phoneCodeListener;
    private VerifyCodeListener verifyCodeListener;

    private VerifyDialog dialog;
    private String message;
    /** 倒计时已过秒数，0 表示未在计时 */
    private int elapsed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed++;
            if (elapsed >= COUNTDOWN_SECONDS) {
                elapsed = 0;
            } else {
                handler.postDelayed(this, 1000);
            }
            updateViews();
        }
    };

    public CardBindHelper(Activity activity) {
        this.activity = activity;
        this.handler = new Handler(activity.getMainLooper());
    }

    /** 打开验证码输入框 */
    public void prepare(BindCardResult result, StoreInfoDismissListener dismissListener,
            VerifyPhoneCodeListener phoneCodeListener, VerifyCodeListener verifyCodeListener) {
        this.bindResult = result;
        this.dismissListener = dismissListener;
        this.phoneCodeListener = phoneCodeListener;
        this.verifyCodeListener = verifyCodeListener;
        this.message = null;
        setCountdown(0);
        showDialog();
    }

    /** 验证码已发出：提示并开始倒计时 */
    public void showVerifyCode(BindCardResult result) {
        message = ResStringUtils.getString(activity, "bdp_paycenter_card_sms_sent");
        setCountdown(1);
    }

    /** 重新打开：恢复上次的提示语和倒计时（seconds 为已过秒数，60 为已结束） */
    public void verify(BindCardResult result, String message, int seconds, StoreInfoDismissListener dismissListener,
            VerifyPhoneCodeListener phoneCodeListener, VerifyCodeListener verifyCodeListener) {
        prepare(result, dismissListener, phoneCodeListener, verifyCodeListener);
        this.message = message;
        setCountdown(seconds >= COUNTDOWN_SECONDS ? 0 : seconds);
    }

    /** 获取验证码失败 */
    public void onPhoneCodeFailed(BindCardResult result) {
        message = ResStringUtils.getString(activity, "bdp_paycenter_card_sms_fail");
        setCountdown(0);
    }

    /** 获取验证码的请求未发出 */
    public void onPhoneCodeRequestFailed(BindCardResult result) {
        setCountdown(0);
    }

    /** 验证码错误：清空输入，重新打开输入框 */
    public void onVerifyCodeFailed() {
        showDialog();
        dialog.codeEdit.setText("");
    }

    private void setCountdown(int seconds) {
        handler.removeCallbacks(tick);
        elapsed = seconds;
        if (elapsed > 0) {
            handler.postDelayed(tick, 1000);
        }
        updateViews();
    }

    private void showDialog() {
        if (dialog == null) {
            dialog = new VerifyDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (dismissListener != null) {
                        dismissListener.onDismissStoreInfo(bindResult, message, elapsed, System.currentTimeMillis());
                    }
                }
            });
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        updateViews();
    }

    private void updateViews() {
        if (dialog == null || dialog.tipText == null) {
            return;
        }
        dialog.tipText.setText(message == null ? "" : message);
        if (elapsed > 0) {
            dialog.resendButton.setEnabled(false);
            dialog.resendButton.setText(String.format(
                    ResStringUtils.getString(activity, "bdp_paycenter_card_sms_reget"), COUNTDOWN_SECONDS - elapsed));
        } else {
            dialog.resendButton.setEnabled(true);
            dialog.resendButton.setText(ResourceUtils.getStringId(activity, "bdp_label_get_verifycode"));
        }
    }

    private class VerifyDialog extends PayBaseDialog {
        TextView tipText;
        EditText codeEdit;
        Button resendButton;

        VerifyDialog() {
            super(activity);
        }

        @Override
        protected View createContentView(LayoutInflater inflater) {
            View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_dialog_card_verify"), null);
            tipText = (TextView) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_card_verify_tip"));
            codeEdit = (EditText) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_et_card_verify_code"));
            resendButton = (Button) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_card_verify_resend"));
            resendButton.setOnClickListener(this);
            view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_ensure")).setOnClickListener(this);
            view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_cancel")).setOnClickListener(this);
            return view;
        }

        @Override
        protected void onInitView(View contentView) {
            updateViews();
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResourceUtils.getId(context, "bdp_paycenter_btn_card_verify_resend")) {
                resendButton.setEnabled(false);
                if (phoneCodeListener != null) {
                    phoneCodeListener.onRequestVerifyPhoneCode(bindResult);
                }
            } else if (id == ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_ensure")) {
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    PayTipUtils.showLocalizedToast(context, "bdp_error_empty_verifycode");
                    return;
                }
                dismiss();
                if (verifyCodeListener != null) {
                    verifyCodeListener.onValidVerifyCode(bindResult, code);
                }
            } else {
                dismiss();
            }
        }

        @Override
        protected boolean isFixedWidth() {
            return false;
        }
    }
}
