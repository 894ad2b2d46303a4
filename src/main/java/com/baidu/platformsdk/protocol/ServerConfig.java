package com.baidu.platformsdk.protocol;

import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 服务器下发的基本配置
 */
public class ServerConfig {
    private final JSONObject json;

    public ServerConfig(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getString(String key) {
        return JsonUtils.getString(json, key);
    }
}
