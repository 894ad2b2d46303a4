package com.baidu.platformsdk.pay.channel.yibao;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.pay.channel.yibao.common.CardType;
import com.baidu.platformsdk.pay.controller.PayBaseDialog;
import com.baidu.platformsdk.resource.ResourceUtils;

/**
 * 支持的银行说明（信用卡 / 借记卡）
 */
public class SupportBankDialog extends PayBaseDialog {

    private final CardType cardType;
    /** 0 竖屏，1 横屏 */
    private final int mode;

    public SupportBankDialog(Activity activity, CardType cardType, int mode) {
        super(activity);
        this.cardType = cardType;
        this.mode = mode;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_dialog_support_bank"), null);
        TextView text = (TextView) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_support_bank"));
        text.setText(ResourceUtils.getStringId(context, cardType == CardType.creditCard
                ? "bdp_paycenter_support_bank_credit" : "bdp_paycenter_support_bank_cash"));
        view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_ensure")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected boolean isFixedWidth() {
        return mode == 1;
    }
}
