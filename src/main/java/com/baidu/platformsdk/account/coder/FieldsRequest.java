package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以固定字段发送的帐号请求的公共部分
 */
abstract class FieldsRequest<T> extends ProtocolRequest<T> {

    private final JSONObject body = new JSONObject();

    FieldsRequest(Context context, short act) {
        super(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        setEncryptType(ENCRYPT_AES);
        setAct(act);
    }

    FieldsRequest<T> put(String key, String value) {
        if (value != null) {
            try {
                body.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return this;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext pctx) throws JSONException {
        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext pctx, int errorCode, Pair2<String, T> result, JSONObject json) {
        super.handleResponse(pctx, errorCode, result, json);
        if (errorCode == 0) {
            result.first = "ok";
        }
        return true;
    }

    @Override
    protected String fetchRequestName() {
        return TextUtils.isEmpty(SdkConfig.baseUrl) ? super.fetchRequestName() : SdkConfig.baseUrl;
    }
}
