package com.baidu.platformsdk.pay.channel.ali;

import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.pay.channel.controller.MainThreadCallback;
import com.baidu.platformsdk.pay.channel.flow.AmountOrderPayFlow;
import com.baidu.platformsdk.pay.coder.ChannelInfo;
import com.baidu.platformsdk.pay.result.PayResultType;

/**
 * 支付宝：快捷手机支付宝（AliFast）优先，其次快付宝（AliKuai）；
 * 向服务器取支付参数后交给支付宝客户端（AlipayManager）
 */
public class AliPayFlow extends AmountOrderPayFlow {
    private static final String MODE_FAST = "AliFast";
    private static final String MODE_QUICK = "AliKuai";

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

    /** 1 = 快捷手机支付宝，0 = 快付宝（PayResultFlow 据此上报） */
    private int getPayType() {
        return MODE_FAST.equals(selectedChannel.getId()) ? 1 : 0;
    }

    @Override
    protected boolean sendOrder() {
        return PaymentActions.requestPayParameter(payController.getContext(), selectedChannel, extras, channelInfo,
                payInfo, orderInfo, new OrderCallback<ChannelInfo>() {
                    @Override
                    protected void onOrdered(ChannelInfo result) {
                        startAlipay(result.getParameter(), result.getCashOrderSerial());
                    }
                });
    }

    @Override
    protected void onOrderFailed(String msg) {
        runResultFlow(PayResultType.fail, msg, "", getPayType());
    }

    private void startAlipay(String parameter, final String cashOrderSerial) {
        AlipayManager.pay(payController.getActivity(), parameter, new MainThreadCallback<String>() {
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
