/*
 * Requests payment info from the pay URL using ENCRYPT_RAW instead of the AES mode the other
 * requests here use. It hands back the reply object as is, without checking any field in it.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfoRequest extends ProtocolRequest<JSONObject> {


    /**
     * private constructor, instances come from the factory method
     *
     * @param appContext  context
     * @param requestName request name
     * @param mContext    protocol context
     */
    private PaymentInfoRequest(Context appContext, String requestName, ProtocolContext mContext) {
        super(appContext, requestName, mContext);

    }


    /**
     * create a Request object to get the payment info
     *
     * @param appContext application context
     * @return config to create request
     */
    public static PaymentInfoRequest create(Context appContext) {


        PaymentInfoRequest request = new PaymentInfoRequest(
                appContext, SdkConfig.payUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_RAW);
        // The act value is local to create and is the same for every instance.
        final short sdk_payment_info = 0x173;
        request.setAct(sdk_payment_info);
        return request;
    }

    @Override
    protected boolean handleResponse(ProtocolContext mContext,
                                     int retCode,
                                     Pair2<String, JSONObject> errMsg,
                                     JSONObject jobj) {
        // Never reports failure: any return code yields true, and only a zero code sets the
        // result, with no field checked.
        if (retCode == 0) {
            errMsg.second = jobj;
        }
        return true;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext mContext) throws JSONException {
        // Adds no fields of its own, so the body is whatever the superclass builds.
        return super.buildRequestBody(mContext);
    }

    @Override
    protected String fetchRequestName() {
        // Uses payUrl when it is non-empty, otherwise the superclass name.
        String name = SdkConfig.payUrl;
        if (!TextUtils.isEmpty(name)) {
            return name;

        }
        return super.fetchRequestName();
    }


}
