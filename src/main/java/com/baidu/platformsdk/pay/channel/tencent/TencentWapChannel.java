/*
 * Runs a WAP payment for the "TencentWap" channel. For a fixed price, launch submits the order and
 * requests a jump URL at once. Otherwise it first shows an amount selector, and the chosen amount
 * goes into the same request. A successful reply is stored in orderResult, and when the selected
 * channel id equals the channel name, its URL opens in a web pay view. Outcomes from the request
 * and from the web view go through onPayFinished, which maps the status code to a PayResultType
 * and then either shows a submit dialog or hands off to the inherited result flow.
 */
package com.baidu.platformsdk.pay.channel.tencent;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.channel.controller.AmountPayController;
import com.baidu.platformsdk.pay.channel.controller.PayMoneyListener;
import com.baidu.platformsdk.pay.channel.controller.WebPayViewController;
import com.baidu.platformsdk.pay.channel.flow.ChannelNamePayFlow;
import com.baidu.platformsdk.pay.coder.JumpUrlResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.result.PayResultFlow;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.pay.result.ResultCallback;
import com.baidu.platformsdk.utils.LogUtils;

public class TencentWapChannel extends ChannelNamePayFlow {
    private static final String CHANNEL_NAME = "TencentWap";
    private AmountPayController payController;
    private JumpUrlResult orderResult;


    public TencentWapChannel() {
        super(CHANNEL_NAME);
    }

    @Override
    public void launch() {
        // The controller is created on each launch. The loading indicator, the amount selector and
        // both callbacks all use it, so it must exist before any private method here runs.
        payController = new AmountPayController(viewManager);
        TagRecorder.onTag(payController.getContext(), TagCodes.getTag(32));

        // getPositivePrice picks the path: true means the price is already fixed, so no amount
        // selector is shown.
        if (orderInfo.getPositivePrice()) {// 正价
            launchFixedPay();
        } else {// 非正价
            launchNormalPay();
        }
    }

    private void launchFixedPay() {
        // Only the fixed-price path calls submitOrder before requesting the jump URL; the selector
        // path goes straight to requestOrder.
        submitOrder();

        requestOrder();
    }

    private void launchNormalPay() {
        showMoneySelector();
    }

    private void showMoneySelector() {
        payController.setOnPayMoneyListener(new PayMoneyListener() {
            @Override
            public void onPayMoney(long money) {
                LogUtils.infoForClass(getClass(), "onPayMoney ." + money);

                TagRecorder.onTag(payController.getContext(), TagCodes.getTag(33));
                // The picked amount overwrites both the total and the discount price. For example,
                // choosing 500 cents sets both fields to 500 before the request is sent.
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

    private void requestOrder() {
        payController.showLoading();
        PayTipUtils.logOrderRequest(getClass(), orderInfo);
        // A false return means the request was not started, so the loading indicator is hidden
        // here and a request-failure tip is shown instead.
        if (!PaymentActions.requestJumpUrl(payController.getContext(), selectedChannel, extras, channelInfo, payInfo,
                orderInfo, new ICallback<JumpUrlResult>() {
                    @Override
                    public void onCallback(int resultCode, String msg, JumpUrlResult result) {
                        payController.hideLoading();

                        if (resultCode == 0) {
                            orderResult = result;

                            startWapPayIfMatched();
                        } else if (PayCodeUtils.isValidCode(resultCode)) {
                            // A recognised error code ends the payment with status 0, which
                            // resolveResultStatus maps to fail. The serial comes from orderResult
                            // if one is stored, otherwise it is empty.
                            onPayFinished(0, msg, ((orderResult == null) ? ""
                                    : orderResult.getCashOrderSerial()));
                        } else {
                            // Any other code only shows a network tip; no result flow runs and the
                            // current view stays up.
                            PayTipUtils.showNetworkErrorTip(payController.getContext());
                        }
                    }
                })) {
            payController.hideLoading();
            PayTipUtils.showRequestFailTip(payController.getContext());
        }

    }

    private void startWapPayIfMatched() {
        // The web view opens only when the selected channel's id is exactly "TencentWap". For any
        // other id, a successful reply just hides the loading indicator.
        if (CHANNEL_NAME.equals(selectedChannel.getId())) {
            showWebPayView();
        }
    }

    private void showWebPayView() {
        WebPayViewController webController = new WebPayViewController(viewManager);
        // orderResult was set just before this call, so the URL comes from the latest successful
        // reply.
        webController.setPendingUrl(orderResult.getJumpUrl());
        webController.setOnPayResultListener(new ResultCallback() {
            @Override
            public void onResult(int resultStatus, String msg) {
                onPayFinished(resultStatus, msg, (orderResult == null) ? "" : orderResult.getCashOrderSerial());
            }
        });

        viewManager.showNext(webController, null);
    }

    /**
     * Maps this channel's codes: 0 becomes fail, 1 becomes success, and 1000 and every other value
     * become submit.
     */
    protected PayResultType resolveResultStatus(int resultStatus) {

        PayResultType status;
        switch (resultStatus) {
            case 0:
                status = PayResultType.fail;
                break;
            case 1:
                status = PayResultType.success;
                break;
            case 1000:
                status = PayResultType.submit;
                break;
            default:
                status = PayResultType.submit;
                break;
        }
        return status;
    }

    protected void onPayFinished(int resultStatus, String msg, String orderSerial) {

        // The branch below tests the raw code, not the mapped status. An unknown code such as 5
        // maps to submit but still goes to runResultFlow; only 1000 gets the submit dialog.
        PayResultType status = resolveResultStatus(resultStatus);
        // a submitted but unconfirmed payment gets its own result flow
        if (resultStatus == 1000) {
            // This branch builds and keeps its own PayResultFlow with the selected channel's query
            // time, then records a tag with the status and the selected channel's pay id.
            resultFlow = new PayResultFlow(viewManager, status, orderInfo, channel, selectedChannel.getQueryTime(), msg, orderSerial);
            resultFlow.showSubmitDialog();
            recordTag(status, msg, selectedChannel.getPayId());
        } else {
            super.runResultFlow(status, msg, orderSerial);
        }
    }
}
