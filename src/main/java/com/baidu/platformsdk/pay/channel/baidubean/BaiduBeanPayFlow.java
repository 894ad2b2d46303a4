/*
 * Runs a BaiduBean payment for the current order. launch() shows the dispatcher's loading
 * indicator, logs the order and sends the request through PaymentActions.payBaiduBean. The
 * callback hides the loading and turns the response code into a success or fail result flow, or
 * into a network error tip. Order, channel and pay data come from state inherited from
 * ChannelNamePayFlow.
 */
package com.baidu.platformsdk.pay.channel.baidubean;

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

public class BaiduBeanPayFlow extends ChannelNamePayFlow {

    private static final String CHANNEL_NAME = "BaiduBean";
    
    private PaymodeViewControllerDispatcher dispatcher;
    private BeanPayResult response;
    
    public BaiduBeanPayFlow(PaymodeViewControllerDispatcher dispatcher) {
        super(CHANNEL_NAME);
        this.dispatcher = dispatcher;
    }
    
    @Override
    public void launch() {
        dispatcher.showLoading();
        PayTipUtils.logOrderRequest(getClass(), orderInfo);
        // The channel must hold at least one mode before launch(), because get(0) is read
        // directly. The callback then reports through the dispatcher's context.
        boolean isSuccess = PaymentActions.payBaiduBean(dispatcher.getContext(),
                channel.getModes().get(0), orderInfo, channelInfo, payInfo, new ICallback<BeanPayResult>() {
                    @Override
                    public void onCallback(int code, String msg, BeanPayResult extra) {
                        dispatcher.hideLoading();
                        TagRecorder.onTag(dispatcher.getContext(), AnalyticsTag.create(226).setSuccess(false));
                        // Code 0 stores the response and reports success with its cash order
                        // serial, or an empty serial when no response object came back. Codes that
                        // PayCodeUtils accepts report fail. Any other code only shows the network
                        // tip and runs no result flow.
                        if (code == 0) {
                            response = extra;
                            runResultFlow(PayResultType.success, msg, null == response ? ""
                                    : response.getCashOrderSerial());
                        } 
                        else if (PayCodeUtils.isValidCode(code)) {
                            runResultFlow(PayResultType.fail, msg, null == response ? ""
                                    : response.getCashOrderSerial());
                        } 
                        else {
                            PayTipUtils.showNetworkErrorTip(dispatcher.getContext());
                        }
                    }
                });
        // On a false return the loading is hidden here and the request-fail tip is shown. Tag 225
        // is recorded only when the call returns true.
        if (!isSuccess) {
            dispatcher.hideLoading();
            PayTipUtils.showRequestFailTip(dispatcher.getContext());
        } else {
            TagRecorder.onTag(dispatcher.getContext(), AnalyticsTag.create(225).setSuccess(true));
        }
    }

}
