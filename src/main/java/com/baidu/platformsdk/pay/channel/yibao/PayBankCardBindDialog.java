package com.baidu.platformsdk.pay.channel.yibao;

import android.app.Activity;

import com.baidu.platformsdk.pay.channel.yibao.common.CardType;

/**
 * 支持的银行说明，同 {@link SupportBankDialog}
 */
public class PayBankCardBindDialog extends SupportBankDialog {

    public PayBankCardBindDialog(Activity activity, CardType cardType, int mode) {
        super(activity, cardType, mode);
    }
}
