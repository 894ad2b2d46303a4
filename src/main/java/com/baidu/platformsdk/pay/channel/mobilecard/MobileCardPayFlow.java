/*
 * Runs a mobile-card payment. launch builds the card controller, sets its listener, simple mode
 * and minimum amount from the order, loads the channels and pushes the screen. When the user
 * submits, startPay writes the chosen amount into the order, shows loading and sends the card
 * payment request. The callback hides loading and routes success, or a recognised failure code, to
 * the result flow; any other code leaves the user on the screen with a network tip.
 */
package com.baidu.platformsdk.pay.channel.mobilecard;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.flow.ChannelListPayFlow;
import com.baidu.platformsdk.pay.coder.CardOrderResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.utils.LogUtils;

public class MobileCardPayFlow extends ChannelListPayFlow {

    private MobileCardController cardController;
    private CardOrderResult payResponse;

    @Override
    public void launch() {
        cardController = new MobileCardController(viewManager);
        TagRecorder.onTag(cardController.getContext(), TagCodes.getTag(22));
        showCardPayView();
    }

    private void showCardPayView() {
        cardController.setOnCardPayMoneySelectCompleteListener(new OnCardPayMoneySelectCompleteListener() {
            @Override
            public void onPayMoney(PayChannel<MobileCardInfo> payChannel, long amount, String cardNumber, String cardPwd) {
                LogUtils.infoForClass(getClass(), "payChannel name :"
                        + payChannel.getName()
                        + ",money cent :" + amount);
                TagRecorder.onTag(cardController.getContext(), TagCodes.getTag(23));
                startPay(payChannel, cardNumber, cardPwd, amount);
            }
        });
        // A positive order price turns on simple mode, so the controller asks for confirmation
        // before paying.
        cardController.setSimpleMode(orderInfo.getPositivePrice());

        // The minimum must be set before loadChannels, because channel and amount filtering read
        // it there; an order without a positive price gets 0, which keeps all amounts.
        if (orderInfo.getPositivePrice()) {
            if (isSingleMode()) {
                cardController.setMinAmount(amount);
            } else {
                cardController.setMinAmount(orderInfo.getTotalPriceCent());
            }
        } else {
            cardController.setMinAmount(0);
        }
        cardController.loadChannels(channel, orderInfo);

        viewManager.showNext(cardController, null);
    }

    private void startPay(PayChannel<MobileCardInfo> payChannel, String cardNumber, String cardPwd, long amount) {
        // Without a fixed price, the selected card amount becomes the order total.
        if (!orderInfo.getPositivePrice()) {
            orderInfo.setTotalPriceCent(amount);
        }
        this.selectedChannel = payChannel;
        orderInfo.setDiscountCent(amount);
        cardController.showLoading();
        PayTipUtils.logOrderRequest(this.getClass(), orderInfo);
        boolean sent = PaymentActions.payMobileCard(cardController.getContext(), payChannel, extras, channelInfo, payInfo, orderInfo, cardNumber, cardPwd, new ICallback<CardOrderResult>() {
            @Override
            public void onCallback(int errorCode, String errorMsg, CardOrderResult data) {
                cardController.hideLoading();
                if (errorCode == 0) {
                    payResponse = data;
                    // A null response on success still reaches the result flow, with an empty
                    // serial.
                    runResultFlow(PayResultType.success, errorMsg, payResponse == null ? "" : payResponse.getCashOrderSerial());

                } else if (PayCodeUtils.isValidCode(errorCode)) {
                    // On failure the serial comes from a payResponse kept from an earlier success,
                    // or is empty if there was none.
                    runResultFlow(PayResultType.fail, errorMsg, payResponse == null ? "" : payResponse.getCashOrderSerial());
                } else {
                    PayTipUtils.showNetworkErrorTip(cardController.getContext());
                }
            }
        });
        // A request that was not sent hides loading here and shows the request-failure tip
        // instead.
        if (!sent) {
            cardController.hideLoading();
            PayTipUtils.showRequestFailTip(cardController.getContext());
        }
    }
}
