package com.baidu.platformsdk.pay.channel.mo9;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.pay.channel.PayChannelUtils;
import com.baidu.platformsdk.pay.channel.controller.AmountPayController;
import com.baidu.platformsdk.pay.channel.controller.PayMoneyListener;
import com.baidu.platformsdk.pay.channel.controller.WebPayViewController;
import com.baidu.platformsdk.pay.channel.flow.ChannelNamePayFlow;
import com.baidu.platformsdk.pay.coder.CashOrderJumpInfo;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.pay.result.ResultCallback;
import com.baidu.platformsdk.utils.ResStringUtils;

/**
 * Mo9 先玩后付：下单取得支付页地址，在网页中完成
 */
public class Mo9PayFlow extends ChannelNamePayFlow {
    private static final String CHANNEL_NAME = "Mo9Credit";
    private AmountPayController payController;
    private CashOrderJumpInfo orderResult;

    public Mo9PayFlow() {
        super(CHANNEL_NAME);
    }

    @Override
    protected void launch() {
        payController = new AmountPayController(viewManager);
        if (orderInfo.getPositivePrice()) {// 正价
            submitOrder();
            if (!PayChannelUtils.hasMo9Amount(payController.getContext(), channel, orderInfo.getDiscountCent())) {
                PayTipUtils.showRawToast(payController.getContext(), String.format(ResStringUtils.getString(
                        payController.getContext(), "bdp_paycenter_pay_upper_limit_tips1"),
                        PayAmounts.formatCentAsText(selectedChannel.getAmountMax())));
                return;
            }
            requestOrder();
        } else {// 非正价：先选择金额（上下限由金额界面检查）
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
        if (!PaymentActions.requestCashOrderJump(payController.getContext(), selectedChannel, extras, channelInfo,
                payInfo, orderInfo, new ICallback<CashOrderJumpInfo>() {
                    @Override
                    public void onCallback(int resultCode, String msg, CashOrderJumpInfo result) {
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
