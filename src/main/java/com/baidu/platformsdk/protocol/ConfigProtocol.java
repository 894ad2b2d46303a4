package com.baidu.platformsdk.protocol;

import android.content.Context;

import org.json.JSONObject;

/**
 * 获取基本配置
 */
public class ConfigProtocol extends ProtocolRequest<ServerConfig> {
    public static final short ACT_BASIC_CONFIG = 5;

    private ConfigProtocol(Context context, String url, ProtocolContext protocolContext) {
        super(context, url, protocolContext);
    }

    public static ConfigProtocol create(Context context) {
        ConfigProtocol p = new ConfigProtocol(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
        p.setEncryptType(ENCRYPT_AES);
        p.setAct(ACT_BASIC_CONFIG);
        return p;
    }

    @Override
    protected String fetchRequestName() {
        return SdkConfig.baseUrl;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int resultCode,
                                     Pair2<String, ServerConfig> result, JSONObject json) {
        if (resultCode == 0) {
            result.second = new ServerConfig(json);
        }
        return true;
    }
}
