/*
 * Base class for one payment attempt: a coordinator fills the protected fields through the
 * setters, then calls start(), which asks the subclass's isChannelReady() and either shows a
 * failure toast or calls launch(). Subclasses report outcomes through runResultFlow, which builds
 * and starts a PayResultFlow and records an analytics tag, or through finishWithOrder, which hands
 * the order back to the hosting activity. close() is an empty hook that subclasses may override to
 * release resources when the flow is replaced or destroyed.
 */
package com.baidu.platformsdk.pay.channel.flow;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.PayChannelInfo;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayDisplayInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayProtocolVersion;
import com.baidu.platformsdk.pay.result.PayResultFlow;
import com.baidu.platformsdk.pay.result.PayResultType;
import com.baidu.platformsdk.resource.ResourceUtils;

import java.util.List;

public abstract class PayFlow {
    protected ViewControllerManager viewManager;
    protected PayOrder orderInfo;
    protected PayDisplayInfo channelInfo;
    protected PayActionInfo payInfo;
    protected PayProtocolVersion extras;
    protected long amount;
    /**
     * Filled in by subclasses once they pick a mode; the first and third runResultFlow overloads
     * read it.
     */
    protected PayChannel<?> selectedChannel;
    protected PayFlowCenter flowCenter;
    /**
     * Left null by the voucher and kudian flows, so methods that read its modes need a non-null
     * channel.
     */
    protected PayChannelInfo channel;

    protected PayResultFlow resultFlow;

    private boolean singleMode;


    public void setViewManager(ViewControllerManager viewManager) {
        this.viewManager = viewManager;
    }

    public ViewControllerManager getViewManager() {
        return viewManager;
    }

    public void setOrderInfo(PayOrder orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setChannel(PayChannelInfo channel) {
        this.channel = channel;
    }

    public void setChannelInfo(PayDisplayInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    public void setPayInfo(PayActionInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void setExtras(PayProtocolVersion extras) {
        this.extras = extras;
    }

    public void setAmount(long amount){
        this.amount = amount;
    }

    public void setSingleMode(boolean singleMode){
        this.singleMode = singleMode;
    }

    protected boolean isSingleMode(){
        return this.singleMode;
    }

    /**
     * Sets the charged amount in cents. With single mode on and amount 500, the discount is 500;
     * with it off and a total of 1200, the discount is 1200. Flows never given single mode keep
     * the default false and always take the total.
     */
    protected void submitOrder(){
        if(isSingleMode()){
            orderInfo.setDiscountCent(amount);
        }else{
            orderInfo.setDiscountCent(orderInfo.getTotalPriceCent());
        }
    }


    /**
     * Linear scan that returns the first mode whose id equals modeId, or null when the list is
     * empty or nothing matches. modeId must be non-null because equals is called on it.
     */
    protected PayChannel<?> findChannel(String modeId) {
        List<PayChannel<?>> payChannels = channel.getModes();

        if (payChannels.size() == 0) return null;
        else {
            for (int i=0;i< payChannels.size() ;i++) {
                if (modeId.equals(payChannels.get(i).getId())) {
                    return payChannels.get(i);
                }

            }
        }
        return null;
    }

    /**
     * The readiness check comes first so that launch() runs only for a usable channel; on failure
     * the flow just returns after the toast.
     */
    public void start() {
        if (!isChannelReady()) {
            Toast.makeText(viewManager.getActivity(),
                    ResourceUtils.getStringId(viewManager.getActivity(),"bdp_paycenter_channel_check_fail"), Toast.LENGTH_SHORT).show();
            return;
        }
        launch();
    }

    protected abstract void launch();

    public void close() {

    }

    public void setFlowCenter(PayFlowCenter flowCenter) {
        this.flowCenter = flowCenter;
    }

    protected abstract boolean isChannelReady();

    /**
     * Shares the order and channel with the result screen and polls for as long as the selected
     * channel's query time; the tip message is also logged as the tag's error code.
     */
    protected void runResultFlow(PayResultType type, String tipMessage, String orderSerial) {
        resultFlow = new PayResultFlow(viewManager, type, orderInfo, channel, selectedChannel.getQueryTime(), tipMessage, orderSerial);
        resultFlow.start();
        recordTag(type, tipMessage, selectedChannel.getPayId());
    }

    protected void runResultFlow(PayResultType type, String tipMessage, String orderSerial, String payId) {
        // Used when there is no selected channel: it passes a null channel and a fixed 30 in the
        // slot that the other overloads fill with the selected channel's query time, and tags with
        // the payId the caller supplies.
        resultFlow = new PayResultFlow(viewManager, type, orderInfo, null, 30, tipMessage, orderSerial);
        resultFlow.start();
        recordTag(type, tipMessage, payId);
    }

    /**
     * Same as the first overload, but it also forwards a pay type to the result flow.
     */
    protected void runResultFlow(PayResultType type, String tipMessage, String orderSerial, int payType){
        resultFlow=new PayResultFlow(viewManager, type, orderInfo, channel, selectedChannel.getQueryTime(), tipMessage, orderSerial,payType);
        resultFlow.start();
        recordTag(type, tipMessage, selectedChannel.getPayId());
    }

    protected void recordTag(PayResultType payResultType, String errorCode, String payId) {
        // tag id depends on whether the order has a positive price
        int tag = orderInfo.getPositivePrice()? 57 : 58;
        TagRecorder.onTag(viewManager.getActivity(), TagCodes.getTag(tag).withPayResult(payResultType, errorCode, payId));
    }

    /**
     * Returns the order parcel that the hosting activity was started with, together with the
     * localized submit message, as the activity's callback result.
     */
    protected void finishWithOrder(){
        Intent intent = viewManager.getActivity().getIntent();
        PayOrderInfo result = intent.getParcelableExtra("order");
        Activity activity = viewManager.getActivity();
        int submitTipId = ResourceUtils.getStringId(viewManager.getActivity(),"bdp_passport_pay_submit");
        String msg = activity.getString(submitTipId);
        viewManager.setActivityCallbackResult(-3003, msg, result);
    }
}
