package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;

import org.json.JSONObject;

/**
 * 当前登录帐号的通行证信息；成功后结果为回包的 JSONObject
 */
public class PassportInfoRequest extends FieldsRequest<Object> {

    private static final short ACT_CODE = 94;

    private PassportInfoRequest(Context context) {
        super(context, ACT_CODE);
    }

    public static PassportInfoRequest create(Context context) {
        PassportInfoRequest request = new PassportInfoRequest(context);
        request.put("AccessToken", BDPlatformPassportContext.getInstance().getAccessToken());
        return request;
    }

    @Override
    protected boolean handleResponse(ProtocolContext pctx, int errorCode, Pair2<String, Object> result, JSONObject json) {
        super.handleResponse(pctx, errorCode, result, json);
        if (errorCode == 0) {
            result.second = json;
        }
        return true;
    }
}
