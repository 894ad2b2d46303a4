package com.baidu.platformsdk.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查游戏更新：上报包名与版本号，回包 HasUpdate / ForceUpdate / VersionName / DownloadUrl
 */
public class GameUpdateRequest extends ProtocolRequest<GameUpdateModel> {

    private static final short ACT_CODE = 95;

    private GameUpdateRequest(Context context) {
        super(context, SdkConfig.baseUrl, ProtocolContext.getInstance());
    }

    public static GameUpdateRequest create(Context context) {
        GameUpdateRequest request = new GameUpdateRequest(context);
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(ACT_CODE);
        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext pctx) throws JSONException {
        JSONObject body = new JSONObject();
        Context context = getAppContext();
        body.put("PackageName", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            body.put("VersionCode", info.versionCode);
        } catch (Exception e) {
            body.put("VersionCode", 0);
        }
        return body;
    }

    @Override
    protected boolean handleResponse(ProtocolContext pctx, int errorCode, Pair2<String, GameUpdateModel> result, JSONObject json) {
        super.handleResponse(pctx, errorCode, result, json);
        if (errorCode == 0) {
            GameUpdateModel model = new GameUpdateModel();
            model.set("1".equals(json.optString("HasUpdate")), "1".equals(json.optString("ForceUpdate")),
                    json.optString("VersionName"), json.optString("DownloadUrl"));
            result.first = "ok";
            result.second = model;
        }
        return true;
    }

    @Override
    protected String fetchRequestName() {
        return TextUtils.isEmpty(SdkConfig.baseUrl) ? super.fetchRequestName() : SdkConfig.baseUrl;
    }
}
