package com.baidu.platformsdk.pay.channel.ali;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.pay.channel.controller.AmountPayController;
import com.baidu.platformsdk.pay.channel.controller.MainThreadCallback;
import com.baidu.platformsdk.pay.channel.controller.PayMoneyListener;
import com.baidu.platformsdk.pay.channel.flow.ChannelNamePayFlow;
import com.baidu.platformsdk.pay.coder.ChannelInfo;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.result.PayResultType;

/**
 * 支付宝：快捷手机支付宝（AliFast）优先，其次快付宝（AliKuai）；
 * 向服务器取支付参数后交给支付宝客户端（AlipayManager）
 */
public class AliPayFlow extends ChannelNamePayFlow {
    private static final String MODE_FAST = "AliFast";
    private static final String MODE_QUICK = "AliKuai";
    private AmountPayController payController;

    public AliPayFlow() {
        super(MODE_FAST);
    }

    @Override
    protected boolean isChannelReady() {
        if (super.isChannelReady()) {
            return true;
        }
        selectedChannel = findChannel(MODE_QUICK);
        return selectedChannel != null;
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

    /** 1 = 快捷手机支付宝，0 = 快付宝（PayResultFlow 据此上报） */
    private int getPayType() {
        return MODE_FAST.equals(selectedChannel.getId()) ? 1 : 0;
    }

    private void requestOrder() {
        payController.showLoading();
        PayTipUtils.logOrderRequest(getClass(), orderInfo);
        if (!PaymentActions.requestPayParameter(payController.getContext(), selectedChannel, extras, channelInfo,
                payInfo, orderInfo, new ICallback<ChannelInfo>() {
                    @Override
                    public void onCallback(int resultCode, String msg, ChannelInfo result) {
                        payController.hideLoading();
                        if (resultCode == 0) {
                            startAlipay(result.getFirst(), result.getSecond());
                        } else if (PayCodeUtils.isValidCode(resultCode)) {
                            runResultFlow(PayResultType.fail, msg, "", getPayType());
                        } else {
                            PayTipUtils.showNetworkErrorTip(payController.getContext());
                        }
                    }
                })) {
            payController.hideLoading();
            PayTipUtils.showRequestFailTip(payController.getContext());
        }
    }

    private void startAlipay(String parameter, final String cashOrderSerial) {
        AlipayManager.pay2(payController.getActivity(), parameter, new MainThreadCallback<String>() {
            @Override
            protected void onLoadingShow(String text) {
                payController.showLoadingText(text);
            }

            @Override
            protected void onLoadingHide() {
                payController.hideLoading();
            }

            @Override
            protected void onCallback(PayResultType type, String msg) {
                runResultFlow(type, msg, cashOrderSerial, getPayType());
            }
        });
    }
}
