package com.baidu.platformsdk.pay.channel.qqwallet;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.pay.channel.controller.AmountPayController;
import com.baidu.platformsdk.pay.channel.controller.PayMoneyListener;
import com.baidu.platformsdk.pay.channel.controller.WebPayViewController;
import com.baidu.platformsdk.pay.channel.flow.ChannelNamePayFlow;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.pay.result.ResultCallback;

/**
 * QQ钱包：下单取得支付页地址，在网页中完成
 */
public class QQWalletPayFlow extends ChannelNamePayFlow {
    private static final String CHANNEL_NAME = "QQWallet";
    private AmountPayController payController;
    private QqWalletPayResult orderResult;

    public QQWalletPayFlow() {
        super(CHANNEL_NAME);
    }

    @Override
    protected void launch() {
        payController = new AmountPayController(viewManager);
        if (orderInfo.getPositivePrice()) {// 正价
            submitOrder();
            requestOrder();
        } else {// 非正价：先选择金额
            payController.setOnPayMoneyListener(new PayMoneyListener() {
                @Override
                public void onPayMoney(long money) {
                    orderInfo.setTotalPriceCent(money);
                    orderInfo.setDiscountCent(money);
                    requestOrder();
                }
            });
            payController.setAmountOptions(selectedChannel.getAmountList(), selectedChannel.getAmountMin(),
                    selectedChannel.getAmountMax());
            payController.setExchangeInfo(orderInfo);
            payController.setTipText(channel.getName());
            viewManager.showNext(payController, null);
        }
    }

    private void requestOrder() {
        payController.showLoading();
        PayTipUtils.logOrderRequest(getClass(), orderInfo);
        if (!PaymentActions.payQqWallet(payController.getContext(), selectedChannel, extras, channelInfo, payInfo,
                orderInfo, new ICallback<QqWalletPayResult>() {
                    @Override
                    public void onCallback(int resultCode, String msg, QqWalletPayResult result) {
                        payController.hideLoading();
                        if (resultCode == 0) {
                            orderResult = result;
                            showWebPayView();
                        } else if (PayCodeUtils.isValidCode(resultCode)) {
                            runResultFlow(PayResultType.fail, msg, "");
                        } else {
                            PayTipUtils.showNetworkErrorTip(payController.getContext());
                        }
                    }
                })) {
            payController.hideLoading();
            PayTipUtils.showRequestFailTip(payController.getContext());
        }
    }

    private void showWebPayView() {
        WebPayViewController webController = new WebPayViewController(viewManager);
        webController.setPendingUrl(orderResult.getJumpUrl());
        webController.setOnPayResultListener(new ResultCallback() {
            @Override
            public void onResult(int resultStatus, String msg) {
                // 1 = 成功，0 = 失败，其他（含返回键 1000）= 已提交，查询订单
                PayResultType type = resultStatus == 1 ? PayResultType.success
                        : resultStatus == 0 ? PayResultType.fail : PayResultType.submit;
                runResultFlow(type, msg, orderResult.getCashOrderSerial());
            }
        });
        viewManager.showNext(webController, null);
    }
}
