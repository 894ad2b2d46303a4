/*
 * Fetches the payment channel configuration over an AES-encrypted call to the pay URL. The request
 * body sends the account preference type taken from the protocol context. A reply with a zero
 * return code is accepted only if it has a non-empty PaymentChannel string, and in that case the
 * whole reply object becomes the result.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelRequest extends ProtocolRequest<JSONObject> {


    /**
     * private constructor, instances come from the factory method
     *
     * @param appContext  context
     * @param requestName request name
     * @param mContext    protocol context
     */
    private PaymentChannelRequest(Context appContext, String requestName, ProtocolContext mContext) {
        super(appContext, requestName, mContext);

    }


    /**
     * create a Request object to get the payment channel
     * @param appContext application context
     * @return config to create request
     */
    public static PaymentChannelRequest create(Context appContext) {
        PaymentChannelRequest request = new PaymentChannelRequest(
                appContext, SdkConfig.payUrl, ProtocolContext.getInstance());
        final short CODE_SDK_PAYMENT_CHANNEL = 0x012c;
        final short PAUSE_SDK_PAYMENT_CHANNEL = 0x0190;
        // The act value is chosen from SdkConfig.cloudGameMode when the request is created, so
        // changing the flag later does not affect a request already built.
        if (SdkConfig.cloudGameMode) {
            request.setAct(PAUSE_SDK_PAYMENT_CHANNEL);
        } else {
            request.setAct(CODE_SDK_PAYMENT_CHANNEL);
        }
        request.setEncryptType(ENCRYPT_AES);
        return request;
    }

    @Override
    protected boolean handleResponse(ProtocolContext mContext,
                                     int retCode,
                                     Pair2<String, JSONObject> errMsg,
                                     JSONObject jobj) {
        final String PRV_TAG_PAYMENT_CHANNEL = "PaymentChannel";
        boolean ret = true;
        // Non-zero return codes return true with no result set.
        if (retCode == 0) {
            String payChannel = JsonUtils.getString(jobj, PRV_TAG_PAYMENT_CHANNEL);
            if (TextUtils.isEmpty(payChannel)) {
                ret = false;
                errMsg.first = formatAbsentError(PRV_TAG_PAYMENT_CHANNEL);
            } else {
                // The whole response object is returned, not just the PaymentChannel value, so
                // callers read the other fields from it themselves.
                errMsg.second = jobj;
            }
        }
        return ret;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext mContext) throws JSONException {
        JSONObject jobj = new JSONObject();
        int uidPreferType = mContext.getUidPreferType(getAppContext());
        // The int preference is sent as a string, so 2 goes out as "2".
        jobj.put("AccountPreferType",String.valueOf(uidPreferType));

        return jobj;
    }

    @Override
    protected String fetchRequestName() {
        // Falls back to the superclass name only when payUrl is empty.
        String name = SdkConfig.payUrl;
        if (!TextUtils.isEmpty(name)) {
            return name;

        }
        return super.fetchRequestName();
    }


}
