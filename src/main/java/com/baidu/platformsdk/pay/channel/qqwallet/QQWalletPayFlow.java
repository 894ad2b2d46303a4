package com.baidu.platformsdk.pay.channel.qqwallet;

import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.pay.channel.flow.AmountOrderPayFlow;

/**
 * QQ钱包：下单取得支付页地址，在网页中完成
 */
public class QQWalletPayFlow extends AmountOrderPayFlow {
    private static final String CHANNEL_NAME = "QQWallet";

    public QQWalletPayFlow() {
        super(CHANNEL_NAME);
    }

    @Override
    protected boolean sendOrder() {
        return PaymentActions.payQqWallet(payController.getContext(), selectedChannel, extras, channelInfo, payInfo,
                orderInfo, new OrderCallback<QqWalletPayResult>() {
                    @Override
                    protected void onOrdered(QqWalletPayResult result) {
                        showWebPayView(result.getJumpUrl(), result.getCashOrderSerial());
                    }
                });
    }
}
