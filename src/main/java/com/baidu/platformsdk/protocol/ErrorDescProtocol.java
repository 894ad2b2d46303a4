package com.baidu.platformsdk.protocol;

import android.content.Context;

import org.json.JSONObject;

/**
 * 获取错误码描述表：{"<code>": "text", ..., "Default": "text"}
 */
class ErrorDescProtocol extends ProtocolRequest<JSONObject> {
    static final short ACT_ERROR_DESC = 6;

    private ErrorDescProtocol(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    static ErrorDescProtocol create(Context context) {
        ErrorDescProtocol p = new ErrorDescProtocol(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        p.setEncryptType(ENCRYPT_AES);
        p.setAct(ACT_ERROR_DESC);
        return p;
    }

    @Override
    protected String fetchRequestName() {
        return SdkConfig.baseUrl;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int resultCode,
                                     Pair2<String, JSONObject> result, JSONObject json) {
        if (resultCode == 0) {
            result.second = json;
        }
        return true;
    }
}
