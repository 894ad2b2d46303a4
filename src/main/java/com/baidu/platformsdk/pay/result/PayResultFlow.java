/*
 * Decides what follows a payment attempt: either a result dialog shown at once, or polling of the
 * order status before that dialog. start chooses between the two, and polling runs on
 * ProcessHandler, which requests the status, retries with a doubling delay while the order is
 * pending and stops at the timeout. Each path ends in showResult, which shows a ResultDialog whose
 * button finishes the activity and sets the activity callback code, message and the intent's order
 * parcel. destroy drops queued polls and hides the loading widget.
 */
package com.baidu.platformsdk.pay.result;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.baidu.platformsdk.DiscardCallback;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.action.PaymentActions;
import com.baidu.platformsdk.analytics.AnalyticsTag;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.widget.LoadingWidget;

public class PayResultFlow {

    private PayResultType resultType;
    private PayOrder payInfo;

    private long timeoutMillis;
    private String tipMessage;

    private LoadingWidget loadingWidget;
    private ProcessHandler processHandler;

    private PayChannelInfo channel;

    private ViewControllerManager manager;

    /**
     * Only read by reportPaySuccess; the shorter constructor leaves it at 0, which is handled the
     * same as an explicit 0.
     */
    private int payType;

    public PayResultFlow(ViewControllerManager manager, PayResultType resultType,
            PayOrder payInfo, PayChannelInfo channel,
            int timeout, String tipMessage, String orderSerial) {
        this.manager = manager;
        this.resultType = resultType;
        this.payInfo = payInfo;
        // Caps the timeout at 180 seconds and converts it to milliseconds, e.g. 300 becomes 180000
        // and 30 becomes 30000; a result of 0 turns polling off in start.
        this.timeoutMillis = (timeout > 180 ? 180 : timeout) * 1000;
        this.tipMessage = tipMessage;
        this.channel = channel;
        // The handler uses the looper of the thread that creates this flow, and the order serial
        // becomes the id whose status is polled.
        this.processHandler = new ProcessHandler(this, orderSerial);
        this.loadingWidget = new LoadingWidget(manager.getActivity());
    }

    /**
     * Same as the other constructor but also records payType for success tracking.
     */
    public PayResultFlow(ViewControllerManager manager, PayResultType resultType,
            PayOrder payInfo, PayChannelInfo channel,
            int timeout, String tipMessage, String orderSerial, int payType) {
        this.manager = manager;
        this.resultType = resultType;
        this.payInfo = payInfo;
        this.timeoutMillis = (timeout > 180 ? 180 : timeout) * 1000;
        this.tipMessage = tipMessage;
        this.channel = channel;
        this.processHandler = new ProcessHandler(this, orderSerial);
        this.loadingWidget = new LoadingWidget(manager.getActivity());
        this.payType = payType;
    }

    public void start() {
        // Polling runs only with a non-zero timeout and a type that is not already final; success
        // and submit are polled, while fail, cancel and notSupport show their dialog directly.
        boolean startQuery = timeoutMillis != 0
                && resultType != PayResultType.fail
                && resultType != PayResultType.cancel
                && resultType != PayResultType.notSupport;
        if (startQuery) {
            // Presets the submitted code -3003 before polling, so the activity already holds a
            // result while polling is in progress; showResult sets it again with the final code.
            setSubmitCallbackResult();
            processHandler.startProcess();
        } else {
            showResult(resultType, tipMessage, null);
        }
    }

    public void showSubmitDialog() {
        // Fills the tipMessage field itself with the default text, so later uses of the field see
        // the filled value too.
        if( TextUtils.isEmpty(tipMessage) ){
            tipMessage = manager.getActivity().getString(
                    ResourceUtils.getStringId(manager.getActivity(), "bdp_passport_pay_submit"));
        }
        // The submit dialog shows its own resource strings and ignores this tip, so tipMessage
        // only reaches the activity callback result.
        ResultDialog dialog = new ResultDialog(manager.getActivity(),
                PayResultType.submit,
                new SpannableString(tipMessage),
                null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.finishActivity();
            }
        });
        dialog.show();

        // The order parcel is read from the launching intent under the key "order" and passed back
        // together with the result code.
        PayOrderInfo payOrderInfo = manager.getActivity().getIntent().getParcelableExtra("order");
        manager.setActivityCallbackResult(-3003, tipMessage,
                payOrderInfo);
    }

    /**
     * 设置“已提交到服务器”的返回结果
     */
    private void setSubmitCallbackResult() {
        // 设置返回值
        PayOrderInfo payOrderInfo = manager.getActivity().getIntent().getParcelableExtra("order");
        String message = tipMessage;
        if (TextUtils.isEmpty(message)) {
            message = manager.getActivity().getString(
                    ResourceUtils.getStringId(manager.getActivity(), "bdp_passport_pay_submit"));
        }
        manager.setActivityCallbackResult(-3003,
                message, payOrderInfo);
    }

    /**
     * Maps the type to a result code: 0 for success, -3002 for fail, cancel and notSupport, and
     * -3003 for submit or anything else. It fills an empty tip with a default string, shows the
     * dialog and sets the activity result; preferential is passed to the dialog as its activity
     * text.
     */
    private void showResult(final PayResultType type, String tip, String preferential) {
        int code;
        SpannableString tipContent = null;
        boolean isSetSpan = false;
        String message;
        Context context = manager.getActivity();
        switch (type) {
            case success:
                // 上报支付成功标识
                reportPaySuccess();
                code = 0;
                message = tip;
                if (TextUtils.isEmpty(message)) {
                    message = manager.getActivity().getString(
                            ResourceUtils.getStringId(manager.getActivity(), "bdp_passport_pay"));
                }
                String productName = payInfo.getProductName();
                if (!TextUtils.isEmpty(productName)) {
                    String notifyTip = manager.getActivity().getString(
                            ResourceUtils.getStringId(manager.getActivity(),
                                    "bdp_paycenter_pay_result_notify_success_tip"), productName);
                    // The dialog gets this longer text, notifyTip + ", " + message, while the
                    // activity result still receives only message.
                    String fullTip = notifyTip + ", " + message;
                    // 设置高亮Span
                    int index = fullTip.indexOf(productName);
                    tipContent = new SpannableString(fullTip);
                    if (index != -1) {
                        tipContent.setSpan(
                                new ForegroundColorSpan(context.getResources().getColor(
                                        ResourceUtils.getColorId(context, "bdp_orange"))),
                                index,
                                index + productName.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Set even when no span was applied, so that the plain fullTip is not replaced
                    // by message below.
                    isSetSpan = true;
                }
                break;
            case fail:
            case cancel:
            case notSupport:
                code = -3002;
                message = tip;
                if (TextUtils.isEmpty(message)) {
                    message = manager.getActivity().getString(
                            ResourceUtils.getStringId(manager.getActivity(), "bdp_passport_pay_fail"));
                }
                break;
            case submit:
            default:
                code = -3003;
                message = tip;
                if (TextUtils.isEmpty(message)) {
                    message = manager.getActivity().getString(
                            ResourceUtils.getStringId(manager.getActivity(), "bdp_passport_pay_submit"));
                }
                break;
        }
        // Covers every branch that did not build fullTip, including success with an empty product
        // name.
        if (!isSetSpan) {
            tipContent = new SpannableString(message);
        }
        ResultDialog dialog = new ResultDialog(manager.getActivity(),
                type, tipContent, preferential, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.finishActivity();
            }
        });
        dialog.show();

        PayOrderInfo payOrderInfo = manager.getActivity().getIntent().getParcelableExtra("order");
        manager.setActivityCallbackResult(code, message, payOrderInfo);
    }

    /** 支付成功时上报标识 */
    private void reportPaySuccess() {
        // Nothing is tracked without a channel; otherwise a general success event is followed by
        // at most one event picked by the channel code.
        if (channel != null) {
            // 支付成功
            ActionTracker.getInstance(manager.getActivity()).track("pay_success");

            if ("AliPay".equals(channel.getCode())) {
                // For this channel code, payType 1 and 0 select two different events; any other
                // value records only the general one.
                if (payType == 1) {
                    // 快捷手机支付宝成功
                    ActionTracker.getInstance(manager.getActivity()).track("pay_alipayfast_success");
                } else if (payType == 0) {
                    // 快付宝成功
                    ActionTracker.getInstance(manager.getActivity()).track("pay_alipayquick_success");
                }
            } else if ("WeixinWallet".equals(channel.getCode())) {
                // 微信支付成功
                ActionTracker.getInstance(manager.getActivity()).track("pay_wechat_success");
            } else if ("QQWalletPay".equals(channel.getCode())) {
                // qq钱夹支付成功
                ActionTracker.getInstance(manager.getActivity()).track("pay_qqpurse_success");
            } else if ("QuickPay".equals(channel.getCode())) {
                // 快捷支付成功（类型220）
                TagRecorder.onTag(manager.getActivity(), AnalyticsTag.create(220).setSuccess(true));
            } else if ("YiBaoCashCardPay".equals(channel.getCode())) {
                // 易宝点卡支付成功（类型222）
                TagRecorder.onTag(manager.getActivity(), AnalyticsTag.create(222).setSuccess(true));
            } else if ("KubiPay".equals(channel.getCode())) {
                // 酷币支付成功（类型224）
                TagRecorder.onTag(manager.getActivity(), AnalyticsTag.create(224).setSuccess(true));
            }
        }
    }

    /**
     * Safe to call more than once; it removes queued poll messages and hides the loading widget.
     */
    public void destroy() {
        if (processHandler != null) {
            processHandler.destroy();
        }
        if (loadingWidget != null) {
            loadingWidget.loadStatusHide();
        }
    }

    /**
     * Each message sends one status request, and each response either finishes the flow or
     * schedules the next message, so at most one poll is queued at a time.
     */
    private static class ProcessHandler extends Handler {

        private static final int MAX_RETRIES = 2;
        private static final long INITIAL_DELAY_MS = 2000; // 初始化延迟时间

        /**
         * Doubled after each pending response and reset by startProcess, so the same handler can
         * start polling again from 2000 ms.
         */
        private long retryDelayMs = INITIAL_DELAY_MS;

        private long startTime;
        private String orderId;
        private PayResultFlow flow;

        public ProcessHandler(PayResultFlow flow, String orderId) {
            this.flow = flow;
            this.orderId = orderId;
        }

        @Override
        public void handleMessage(Message msg) {
            // The response callback is wrapped with DiscardCallback and handed to the manager only
            // when the request was actually sent.
            DiscardCallback callback =
                    DiscardCallback.wrapDiscard(new ICallback<com.baidu.platformsdk.pay.coder.PayOrderInfo>() {
                        @Override
                        public void onCallback(int status, String msg,
                                               com.baidu.platformsdk.pay.coder.PayOrderInfo data) {
                            handleResponse(status, msg, data);
                        }
                    });
            boolean result = PaymentActions.requestOrderStatus(flow.manager.getActivity(), orderId, callback);
            // If the request could not be issued, the flow ends at once as submitted, with no tip
            // and no preferential text.
            if (!result) {
                finishWith(PayResultType.submit, null, null);
            } else {
                flow.manager.appendDiscardCallback(callback);
            }
        }

        public void startProcess() {
            flow.loadingWidget.loadStatusShow(ResourceUtils.getStringId(
                    flow.manager.getActivity(), "bdp_dialog_loading_pay_result"));
            retryDelayMs = INITIAL_DELAY_MS; // 重置间隔时间
            // elapsedRealtime is monotonic, so the timeout measures the time since polling started
            // and is not affected by clock changes.
            startTime = SystemClock.elapsedRealtime();
            sendEmptyMessage(0);
        }

        private void handleResponse(int resultCode, String attachment,
                                    com.baidu.platformsdk.pay.coder.PayOrderInfo result) {
            // An error code or a missing body ends as submitted, since the final state of the
            // order is unknown.
            if (resultCode != 0 || result == null) {
                finishWith(PayResultType.submit, null, null);
                return;
            }
            switch (result.getStatus()) {
                case 0:
                    // Status 0 means still pending: it waits for the smaller of the remaining time
                    // and the delay, then doubles the delay. With a 10000 ms timeout and fast
                    // replies it waits 2000, then 4000, then the remaining ~4000 instead of 8000,
                    // after which remaining is at or below 0 and the flow ends as submitted with
                    // the extra info as preferential text.
                    long remainingTime = flow.timeoutMillis - (
                            SystemClock.elapsedRealtime() - startTime);
                    LogUtils.info(getClass().getSimpleName(), "remainingTime:" + remainingTime);
                    if (remainingTime <= 0) {
                        finishWith(PayResultType.submit, null, result.getExtraInfo());
                    } else {
                        sendEmptyMessageDelayed(0, remainingTime > retryDelayMs ?
                                retryDelayMs : remainingTime);
                        retryDelayMs *= 2;
                    }
                    break;
                case 1:
                    // Status 1 is success: the status description becomes the tip and the extra
                    // info the preferential text; any other status is a failure without
                    // preferential text.
                    finishWith(PayResultType.success, result.getStatusDesc(),
                            result.getExtraInfo());
                    break;
                default:
                    finishWith(PayResultType.fail, result.getStatusDesc(), null);
                    break;
            }
        }

        private void finishWith(PayResultType type, String tip, String preferential) {
            // Shows the result, then hides the loading widget that startProcess displayed.
            flow.showResult(type, tip, preferential);
            flow.loadingWidget.loadStatusHide();
        }

        public void destroy() {
            // All poll messages use what = 0, so this clears every queued poll.
            removeMessages(0);
        }

    }

}
