package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.BDPlatformPassportContext;

import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳：保持会话（登录时带上 AccessToken）
 */
class KeepAliveRequest extends ProtocolRequest<Void> {
    static final short ACT_KEEP_ALIVE = 4;

    private KeepAliveRequest(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    static KeepAliveRequest create(Context context) {
        KeepAliveRequest r = new KeepAliveRequest(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        r.setEncryptType(ENCRYPT_AES);
        r.setAct(ACT_KEEP_ALIVE);
        return r;
    }

    @Override
    protected String fetchRequestName() {
        return SdkConfig.baseUrl;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject body = new JSONObject();
        String token = BDPlatformPassportContext.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(token)) {
            body.put("AccessToken", token);
        }
        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int resultCode,
                                     Pair2<String, Void> result, JSONObject json) {
        // 心跳带回的服务器消息交给游戏
        String message = JsonUtils.getString(json, "Message");
        if (resultCode == 0 && !TextUtils.isEmpty(message)) {
            BDPlatformPassportContext.getInstance().messageCallback(json.optInt("MessageCode"), message);
        }
        return true;
    }
}
