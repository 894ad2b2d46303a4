package com.baidu.platformsdk.pay.channel.yibao;

import android.app.Activity;

import com.baidu.platformsdk.pay.channel.yibao.common.StoreInfoDismissListener;
import com.baidu.platformsdk.pay.channel.yibao.common.VerifyCodeListener;
import com.baidu.platformsdk.pay.channel.yibao.common.VerifyPhoneCodeListener;
import com.baidu.platformsdk.pay.coder.BindCardResult;

/**
 * 信用卡支付的短信验证码输入框，同 {@link CardBindHelper}（信用卡流程使用的名称）
 */
public class PayCardHelper extends CardBindHelper {

    public PayCardHelper(Activity activity) {
        super(activity);
    }

    public void showVerifyDialog(BindCardResult result, StoreInfoDismissListener dismissListener,
            VerifyPhoneCodeListener phoneCodeListener, VerifyCodeListener verifyCodeListener) {
        prepare(result, dismissListener, phoneCodeListener, verifyCodeListener);
    }

    public void showPhoneCodeHint(BindCardResult result) { showVerifyCode(result); }

    public void showVerifyDialogAt(BindCardResult result, String message, int seconds, StoreInfoDismissListener dismissListener,
            VerifyPhoneCodeListener phoneCodeListener, VerifyCodeListener verifyCodeListener) {
        verify(result, message, seconds, dismissListener, phoneCodeListener, verifyCodeListener);
    }

    public void showPhoneCodeError(BindCardResult result) { onPhoneCodeFailed(result); }

    public void resetPhoneCodeState(BindCardResult result) { onPhoneCodeRequestFailed(result); }

    public void resetVerifyInput() { onVerifyCodeFailed(); }
}
