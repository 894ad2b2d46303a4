/*
 * Runs the game-card payment step of the channel-list pay flow. launch builds the controller and
 * shows its screen, the controller reports the chosen card through a listener, and startPay fills
 * in the order and sends the card payment request. The balance due, the channel list and the
 * price-fixed flag are pushed into the controller before the view is shown. Each result goes
 * either into the shared result flow or to an error tip that leaves the user on the card screen.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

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

public class GameCardPayChannel extends ChannelListPayFlow {
    /**
     * Stored only when a request returns code 0; its cash order serial feeds the result flow.
     */
    protected CardOrderResult payResult;
    private GameCardPayController payController;

    @Override
    public void launch() {
        payController = new GameCardPayController(viewManager);
        TagRecorder.onTag(payController.getContext(), TagCodes.getTag(26));
        showPayView();
    }

    public void showPayView() {
        // With a positive price the balance due is the single-mode amount or the order total in
        // cents. Otherwise it is 0, so every card amount passes the controller's filter.
        if (orderInfo.getPositivePrice()) {
            if (isSingleMode()) {
                payController.setPayBalance(amount);
            } else {
                payController.setPayBalance(orderInfo.getTotalPriceCent());
            }
        } else {
            payController.setPayBalance(0);
        }
        // The balance must be set first, because loadChannels filters channels and amounts against
        // it immediately.
        payController.loadChannels(channel, orderInfo);
        payController.setPriceFixed(orderInfo.getPositivePrice());
        payController.setOnGameCardPayMoneySelectListener(new OnGameCardPayMoneySelectListener() {

            @Override
            public void onPayMoney(PayChannel<GameCardInfo> payChannel, long amount, String cardNumber, String cardPwd) {
                LogUtils.infoForClass(getClass(),"payChannel name :" + payChannel.getName() + ",money cent :" +
                        amount + " , cardNumber:" + cardNumber);
                TagRecorder.onTag(payController.getContext(), TagCodes.getTag(27));
                startPay(payChannel, amount, cardNumber, cardPwd);
            }
        });
        viewManager.showNext(payController, null);
    }

    private void startPay(PayChannel<GameCardInfo> payChannel, long amount, String cardNumber, String cardPwd) {
        // Open-price orders take the selected card face value as their total.
        if (!orderInfo.getPositivePrice()) {
            orderInfo.setTotalPriceCent(amount);
        }

        selectedChannel = payChannel;
        orderInfo.setDiscountCent(amount);

        payController.showLoading();
        PayTipUtils.logOrderRequest(getClass(), orderInfo);
        // A false return means the request was not started, so the loading state is cleared here
        // and a request-failure tip is shown.
        if (!PaymentActions.payGameCard(viewManager.getActivity(),
                payChannel, extras, channelInfo, payInfo, orderInfo,
                cardNumber, cardPwd, new ICallback<CardOrderResult>() {

                    @Override
                    public void onCallback(int resultCode, String resultDesc,
                                           CardOrderResult data) {
                        payController.hideLoading();
                        if (resultCode == 0) {
                            payResult = data;
                            runResultFlow(
                                    PayResultType.success,
                                    resultDesc,
                                    payResult == null ? ""
                                            : payResult.getCashOrderSerial());
                        } else {
                            // Recognised failure codes end the flow as failed, using the serial of
                            // any earlier stored result or an empty string. Other codes only show
                            // a network tip and keep the card screen open.
                            if (PayCodeUtils.isValidCode(resultCode)) {
                                runResultFlow(PayResultType.fail, resultDesc,
                                        payResult == null ? ""
                                                : payResult.getCashOrderSerial());
                            } else {
                                PayTipUtils.showNetworkErrorTip(payController
                                        .getContext());
                            }
                        }
                    }
                })) {
            payController.hideLoading();
            PayTipUtils.showRequestFailTip(payController.getContext());
        }
    }
}
