/*
 * Base class for pay requests. It captures the channel, order and access token at construction and
 * builds a shared JSON body from them, plus optional activity, merge-payment and callback data.
 * After a successful result it reports a pay-success analytics event. Subclasses set the act code,
 * encryption and analytics type in their factories, may add fields by extending buildRequestBody,
 * and decode the reply in handleResponse. The optional setters must be called before the body is
 * built, because buildRequestBody reads the fields as they are at that moment.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platformsdk.BDPlatformSDK;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.analytics.BDAnalytics;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayActionInfo;
import com.baidu.platformsdk.pay.model.PayDisplayInfo;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayProtocolVersion;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProtocol<T> extends ProtocolRequest<T>{

    private PayChannel<?> channel;

    private PayOrder order;

    private PayActionInfo activityParameter;

    private PayProtocolVersion mergePayChannel;

    private PayDisplayInfo callbackExtra;

    private String accessToken;

    /**
     * A value of 0 turns analytics off, and reportAnalytics returns early for it.
     */
    private int analyticsType = 0;
    
    private Context context;

    /**
     * The access token is read only once, here, so a token change after construction is not seen
     * by this request.
     */
    protected PayProtocol(Context context, PayChannel<?> channel, PayOrder order) {
        super(context, SdkConfig.payUrl, ProtocolContext.getInstance());
        this.accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        this.channel = channel;
        this.order = order;
        this.context = context;
    }

    private PayProtocol(Context context, String requestName, ProtocolContext protocolContext) {
        super(context, requestName, protocolContext);
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext context)
            throws JSONException {
        JSONObject json = new JSONObject();
        // Most keys are always written, as empty strings when their source is absent, so the body
        // keeps a stable shape. PayType and PayID are left out when the channel is null. All order
        // fields except CpUid are left out when the order is null.
        json.put("AccessToken", accessToken);

        if (channel != null) {
            json.put("PayType", channel.getPayType());
            json.put("PayID", channel.getPayId());
        }
        
        if (order != null) {
            json.put("CooperatorOrderSerial",
                    order.getCooperatorOrderSerial());
            json.put("MerchandiseName",
                    order.getProductName());
            // Amounts are sent as decimal strings of the order's cent values; for example, a total
            // of 600 cents is sent as "600".
            json.put("TotalAmount",
                    String.valueOf(order.getTotalPriceCent()));
            json.put("BankAmount",
                    String.valueOf(order.getDiscountCent()));
            json.put("CpRate",
                    String.valueOf(order.getRatio()));
            json.put("CpUid",
                    order.getCpUid());
        } else {
            json.put("CpUid", "");
        }

        // Read from the SDK when the body is built, unlike the access token, which is captured in
        // the constructor.
        json.put("Uid", BDPlatformSDK.getInstance().getLoginUid(this.context));

        if (activityParameter != null) {
            json.put("ActionInfo", activityParameter.toString());
        } else {
            json.put("ActionInfo", "");
        }

        if (mergePayChannel != null) {
            JSONObject mergePayChannelJson = new JSONObject();
            mergePayChannelJson.put("Ver", mergePayChannel.getVersion());
            mergePayChannelJson.put("PayID", mergePayChannel.getCode());
            json.put("MergePayment", mergePayChannelJson);
        } else {
            json.put("MergePayment", "");
        }

        // The callback URL comes from the display info's title and is sent only when the SDK
        // domain is the debug domain. In any other domain, or with no display info, CallbackURL is
        // empty. ExtInfo comes from the display info's content.
        if (callbackExtra != null) {
            if (SdkConfig.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
                // 仅在Debug的时候有效
                String backUrl = callbackExtra.getTitle();
                if (TextUtils.isEmpty(backUrl)) {
                    json.put("CallbackURL", "");
                } else {
                    json.put("CallbackURL", backUrl);
                }
            } else {
                json.put("CallbackURL", "");
            }

            String extInfo = callbackExtra.getContent();
            if (!TextUtils.isEmpty(extInfo)) {
                json.put("ExtInfo", extInfo);
            } else {
                json.put("ExtInfo", "");
            }
        } else {
            json.put("CallbackURL", "");
            json.put("ExtInfo", "");
        }

        return json;
    }

    protected final void setAnalyticsType(int type) {
        this.analyticsType = type;
    }

    /**
     * Final, so subclasses cannot skip the analytics step. The step runs only after the parent has
     * handled the result, and only for error_code 0.
     */
    @Override
    protected final void onResult(int error_code, String error_msg, T data) {
        super.onResult(error_code, error_msg, data);
        if (error_code == 0) {
            reportAnalytics();
        }
    }

    private void reportAnalytics() {
        if (this.analyticsType == 0) {
            return;
        }

        // Posting to the main looper makes onPaySuccess run on the main thread, whatever thread
        // delivered the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BDAnalytics.onPaySuccess(getAppContext(), analyticsType);
            }
        });
    }

    /**
     * 设置活动参数
     * @param info {@link PayActionInfo}
     */
    public final void setActivityParameter(PayActionInfo info) {
        this.activityParameter = info;
    }

    /**
     * 设置合并支付通道
     * @param mergePayChannel {@link PayProtocolVersion}
     */
    public final void setMergePayChannel(PayProtocolVersion mergePayChannel) {
        this.mergePayChannel = mergePayChannel;
    }

    /**
     * 设置额外信息
     * @param extra {@link PayDisplayInfo}
     */
    public final void setCallbackExtra(PayDisplayInfo extra) {
        this.callbackExtra = extra;
    }
    
    /**
     * Reads SdkConfig.payUrl on each call and falls back to the parent's name when it is empty.
     */
    @Override
    protected String fetchRequestName() {
        String name = SdkConfig.payUrl;
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return super.fetchRequestName();
    }
}
