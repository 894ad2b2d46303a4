/*
 * Runs the pay flow for this voucher channel: launch shows a loading indicator, logs the order,
 * and passes the channel's first pay mode with the order, channel and pay info to
 * PaymentActions.payBaiduBeanVoucherMerge. If that call returns false, the request never started,
 * so loading is hidden and a request-failure tip is shown. Otherwise an analytics tag is recorded.
 * The asynchronous callback hides loading, records a second tag, and turns the result code into a
 * success or fail result flow carrying the cash order serial, or into a network error tip.
 */
package com.baidu.platformsdk.pay.channel.baidubeanvoucher;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.analytics.AnalyticsTag;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.channel.flow.ChannelNamePayFlow;
import com.baidu.platformsdk.pay.coder.BeanPayResult;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.result.PayResultType;

public class BaiduBeanVoucherChannel extends ChannelNamePayFlow {
    private static final String CHANNEL_NAME = "BaiduBean";
    private PaymodeViewControllerDispatcher viewDispatcher;
    /**
     * Bean result kept from the last callback with code 0; its cash order serial goes into the
     * result flow, and an empty string is passed while it is still null.
     */
    private BeanPayResult voucherResult;

    public BaiduBeanVoucherChannel(PaymodeViewControllerDispatcher viewDispatcher) {
        super(CHANNEL_NAME);
        this.viewDispatcher = viewDispatcher;
    }

    @Override
    public void launch() {
        viewDispatcher.showLoading();
        PayTipUtils.logOrderRequest(this.getClass(), orderInfo);

        // channel.getModes().get(0) needs at least one pay mode; with an empty list it throws
        // before any request is sent or loading is hidden.
        if (!PaymentActions.payBaiduBeanVoucherMerge(viewDispatcher.getContext(),
                channel.getModes().get(0), orderInfo, channelInfo, payInfo, new ICallback<BeanPayResult>() {
                    @Override
                    public void onCallback(int resultCode, String resultDesc, BeanPayResult beanData) {
                        viewDispatcher.hideLoading();
                        TagRecorder.onTag(viewDispatcher.getContext(), AnalyticsTag.create(228).setSuccess(false));

                        // Code 0 is success; other codes that PayCodeUtils accepts go to the fail
                        // result flow, and every remaining code is shown only as a network error
                        // tip.
                        if (resultCode == 0) {
                            voucherResult = beanData;
                            runResultFlow(PayResultType.success, resultDesc, voucherResult == null ? "" : voucherResult.getCashOrderSerial());
                        } else if (PayCodeUtils.isValidCode(resultCode)) {
                            runResultFlow(PayResultType.fail, resultDesc, voucherResult == null ? "" : voucherResult.getCashOrderSerial());
                        } else {
                            PayTipUtils.showNetworkErrorTip(viewDispatcher.getContext());
                        }
                    }
                })) {
            viewDispatcher.hideLoading();
            PayTipUtils.showRequestFailTip(viewDispatcher.getContext());
        } else {
            TagRecorder.onTag(viewDispatcher.getContext(), AnalyticsTag.create(227).setSuccess(true));
        }
    }
}
