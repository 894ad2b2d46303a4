package com.baidu.platformsdk.pay.channel.mo9;

import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.pay.channel.PayChannelUtils;
import com.baidu.platformsdk.pay.channel.flow.AmountOrderPayFlow;
import com.baidu.platformsdk.pay.coder.CashOrderJumpInfo;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

/**
 * Mo9 先玩后付：下单取得支付页地址，在网页中完成
 */
public class Mo9PayFlow extends AmountOrderPayFlow {
    private static final String CHANNEL_NAME = "Mo9Credit";

    public Mo9PayFlow() {
        super(CHANNEL_NAME);
    }

    @Override
    protected boolean isAmountAllowed() {
        if (!PayChannelUtils.hasMo9Amount(payController.getContext(), channel, orderInfo.getDiscountCent())) {
            PayTipUtils.showRawToast(payController.getContext(), String.format(ResStringUtils.getString(
                    payController.getContext(), "bdp_paycenter_pay_upper_limit_tips1"),
                    PayAmounts.formatCentAsText(selectedChannel.getAmountMax())));
            return false;
        }
        return true;
    }

    @Override
    protected boolean sendOrder() {
        return PaymentActions.requestCashOrderJump(payController.getContext(), selectedChannel, extras, channelInfo,
                payInfo, orderInfo, new OrderCallback<CashOrderJumpInfo>() {
                    @Override
                    protected void onOrdered(CashOrderJumpInfo result) {
                        showWebPayView(result.getJumpUrl(), result.getCashOrderSerial());
                    }
                });
    }
}
