/*
 * Builds the WeChat order request and parses its reply. create picks the act code (one value in
 * cloud-game mode, another otherwise), sets AES encryption and analytics type 0, and stores three
 * WeChat version strings. buildRequestBody adds those strings, and in cloud-game mode the session
 * IP, to the base protocol's body. handleResponse copies the serial, the parameter, and the
 * upgrade URL and version into a new WeixinPayOrder, which it places in the result pair.
 */
package com.baidu.platformsdk.pay.channel.weixin;

import android.content.Context;

import com.baidu.platformsdk.account.cloudGame.CloudGameSession;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.coder.PayProtocol;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinOrderCoder extends PayProtocol<WeixinPayOrder> {

    private String wxPlugInSdkVersion;
    private String wxPlugInVersion;
    private String wxVersion;

    /**
     * The constructor is private, so every instance comes from create, which sets the act, the
     * encryption and the version fields the request body needs.
     */
    private WeixinOrderCoder(Context context, PayChannel<?> channel, PayOrder orderInfo) {
        super(context, channel, orderInfo);
    }

    public static WeixinOrderCoder create(Context context, PayChannel<?> channel, PayOrder orderInfo,
                                          String wxPlugInSdkVersion, String wxPlugInVersion, String wxVersion) {
        WeixinOrderCoder coder = new WeixinOrderCoder(context, channel, orderInfo);
        // SdkConfig.cloudGameMode is read here and again in buildRequestBody. It must keep the
        // same value between creating and sending the coder, or the act code and the IP field will
        // disagree.
        if (SdkConfig.cloudGameMode) {
            coder.setAct((short) 402);
        } else {
            coder.setAct((short) 386);
        }
        coder.setEncryptType(ENCRYPT_AES);
        coder.setAnalyticsType(0);

        coder.wxPlugInSdkVersion = wxPlugInSdkVersion;
        coder.wxPlugInVersion = wxPlugInVersion;
        coder.wxVersion = wxVersion;

        return coder;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext pc) throws JSONException {
        JSONObject req = super.buildRequestBody(pc);

        req.put("WeiXinPlugInSDKVersion", wxPlugInSdkVersion);
        req.put("WeiXinPlugInVersion", wxPlugInVersion);
        req.put("WeiXinVersion", wxVersion);
        if (SdkConfig.cloudGameMode) {
            req.put("IP", CloudGameSession.ip);
        }
        return req;
    }

    @Override
    protected boolean handleResponse(ProtocolContext pc, int rspCode, final Pair2<String, WeixinPayOrder> rspResult, JSONObject rsp) {
        String orderSerial = JsonUtils.getString(rsp,"CashOrderSerial");
        String parameter = JsonUtils.getString(rsp,"Parameter");
        String upgradeUrl = JsonUtils.getString(rsp, "UpgradeUrl");
        // UpgradeVersion is read as a Number so a missing value can be detected. When it is null,
        // the order keeps its default upgrade version of 0.
        Number number = JsonUtils.getNumber(rsp, "UpgradeVersion");

        WeixinPayOrder payOrder = new WeixinPayOrder();
        payOrder.setOrderSerial(orderSerial);
        payOrder.setParameter(parameter);
        payOrder.setUpgradeUrl(upgradeUrl);

        if (number != null) {
            payOrder.setUpgradeVersion(number.intValue());
        }

        rspResult.second = payOrder;

        // The reply is always accepted: rspCode is not checked here, and missing string fields are
        // stored as whatever JsonUtils.getString returns for them.
        return true;
    }
}
