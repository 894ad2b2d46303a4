package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.resource.ResourceUtils;

/**
 * 用途 : ku币 / 91豆 支付确认页（账户信息 + 支付内容）
 */
public class PayKuCoinViewController extends PayViewController {

    private PayKuCoin91beanViewControllerDispatcher dispatcher;
    private EditText amountInput;

    public PayKuCoinViewController(ViewControllerManager manager, PayKuCoin91beanViewControllerDispatcher dispatcher) {
        super(manager, dispatcher);
        this.dispatcher = dispatcher;
    }

    @Override
    protected void onPrepareContent() {
    }

    @Override
    protected void onBindSections(ViewGroup sectionView, LinearLayout partLayout) {
        TextView nameText = (TextView) sectionView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_account_name"));
        nameText.setText(dispatcher.getUserName());
        dispatcher.showBalanceText((TextView) sectionView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_balance")));
    }

    @Override
    protected void onBindHeader(ViewGroup sectionView) {
        TextView ratioText = (TextView) sectionView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_exchange_ratio"));
        ratioText.setText(dispatcher.getExchangeRateText());
        if (dispatcher.isPriceFixed()) {
            ((TextView) sectionView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_product_name")))
                    .setText(dispatcher.getProductName());
            ((TextView) sectionView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_pay_amount")))
                    .setText(dispatcher.getFormattedAmount());
        } else {
            amountInput = (EditText) sectionView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_et_amount"));
        }
        sectionView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_btn_pay")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPayClick();
                    }
                });
    }

    private void onPayClick() {
        if (dispatcher.isPriceFixed()) {
            dispatcher.confirmPay(0f);
            return;
        }
        String text = amountInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            PayTipUtils.showInputNullTip(activity);
            return;
        }
        float yuan;
        try {
            yuan = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            PayTipUtils.showOnlyNumberTip(activity);
            return;
        }
        if (yuan <= 0 || dispatcher.isAmountExceedingBalance(yuan)) {
            PayTipUtils.showAmountErrorTip(activity);
            return;
        }
        dispatcher.confirmPay(yuan);
    }

    @Override
    protected void onBindFooter(ViewGroup contentView) {
    }

    @Override
    protected void onPostContent() {
        setTitle(dispatcher.getPayTypeName());
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body");
    }
}
