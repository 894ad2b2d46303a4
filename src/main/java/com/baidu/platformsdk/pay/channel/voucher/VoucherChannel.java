/*
 * Pays an order from a voucher-type balance with no amount selector and no external app. launch
 * requests a cash order serial, and the callback turns the reply into a result flow tagged with
 * the fixed channel id "10001". The payType given at construction only chooses which success event
 * is tracked. isChannelReady always returns true, so this flow never waits on channel readiness.
 */
package com.baidu.platformsdk.pay.channel.voucher;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.analytics.AnalyticsTag;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.flow.ChannelNamePayFlow;
import com.baidu.platformsdk.pay.coder.CashOrderSerialResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.utils.ActionTracker;

public class VoucherChannel extends ChannelNamePayFlow {
    public static final int TYPE_VOUCHER = 0;
    public static final int TYPE_KUDIAN = 1;

    private static final String CHANNEL_ID = "10001";
    private CashOrderSerialResult voucherResult;
    private PaymodeViewControllerDispatcher viewDispatcher;
    /**
     * Stays 0, which equals TYPE_VOUCHER, when the one-argument constructor is used, so that
     * payment's success is tracked as a voucher payment.
     */
    private int payType;

    public VoucherChannel(PaymodeViewControllerDispatcher dispatcher) {
        super(null);
        this.viewDispatcher = dispatcher;
    }

    public VoucherChannel(PaymodeViewControllerDispatcher dispatcher, int type) {
        super(null);
        this.viewDispatcher = dispatcher;
        payType = type;
    }

    @Override
    public void launch() {
        viewDispatcher.showLoading();
        PayTipUtils.logOrderRequest(getClass(), orderInfo);
        // A false return means the request never started: loading is hidden and a failure tip is
        // shown. Tag 229 is recorded in the else branch only when the request did start.
        if (!PaymentActions.requestCashOrderSerial(viewDispatcher.getContext(), channelInfo, payInfo, orderInfo,
                new ICallback<CashOrderSerialResult>() {
                    @Override
                    public void onCallback(int resultCode, String msg, CashOrderSerialResult result) {
                        viewDispatcher.hideLoading();

                        if (resultCode == 0) {
                            if (payType == TYPE_KUDIAN) {
                                ActionTracker.getInstance(viewDispatcher.getContext()).track("pay_kudian_success");
                            } else if (payType == TYPE_VOUCHER) {
                                ActionTracker.getInstance(viewDispatcher.getContext()).track("pay_voucher_success");
                            }
                            voucherResult = result;
                            // On success the stored result supplies the serial; a null result
                            // gives an empty serial.
                            runResultFlow(PayResultType.success, msg,
                                    (voucherResult == null) ? "" : voucherResult.getCashOrderSerial(), CHANNEL_ID);
                        } else if (PayCodeUtils.isValidCode(resultCode)) {
                            // A recognised error code ends as fail, using the serial of a stored
                            // result if one exists, else an empty string.
                            runResultFlow(PayResultType.fail, msg,
                                    (voucherResult == null) ? "" : voucherResult.getCashOrderSerial(), CHANNEL_ID);
                        } else {
                            // Unrecognised codes only show a network tip; no result flow runs and
                            // the dispatcher view stays as it is.
                            PayTipUtils.showNetworkErrorTip(viewDispatcher.getContext());
                        }
                    }
                })) {
            viewDispatcher.hideLoading();
            PayTipUtils.showRequestFailTip(viewDispatcher.getContext());
        } else {
            TagRecorder.onTag(viewDispatcher.getContext(),
                    AnalyticsTag.create(229).setSuccess(true));
        }
    }

    @Override
    protected boolean isChannelReady() {
        return true;
    }
}
