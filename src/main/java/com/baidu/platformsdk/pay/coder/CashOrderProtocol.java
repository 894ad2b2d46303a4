/*
 * Requests a recharge order for a channel and order, and decodes the reply into a CashOrder. The
 * request body is the shared one from PayProtocol. The factory only sets the act code, AES
 * encryption and analytics type 9, so PayProtocol reports a pay-success event when the call
 * succeeds.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 获取百度币充值订单编号请求协议。
 *
 *
 */
public class CashOrderProtocol extends PayProtocol<CashOrder> {

    /**
     * Private, so newCashOrderInstance is the only way to create an instance.
     */
    private CashOrderProtocol(Context context, PayChannel<?> channel,
                              PayOrder payOrder) {
        super(context, channel, payOrder);
    }

    /**
     * 创建获取充值订单的请求。
     *
     * @param context
     * @param channel {@link PayChannel}
     * @param payOrder {@link PayOrder}
     * @return
     */
    public static CashOrderProtocol newCashOrderInstance(Context context,
                                                         PayChannel<?> channel, PayOrder payOrder) {
        CashOrderProtocol request = new CashOrderProtocol(context, channel, payOrder);
        request.setAct((short) 351);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(9);
        return request;
    }

    /**
     * A non-zero error_code passes through as true with no data. On success, both CashOrderSerial
     * and Parameter must be non-empty. The first missing one puts its absence message in
     * response.first and returns false. A CashOrder is stored in response.second only when both
     * are present.
     */
    @Override
    protected boolean handleResponse(ProtocolContext context, int error_code,
                                     Pair2<String, CashOrder> response, JSONObject jsonData) {

        if (error_code == 0) {
            String cashOrderSerial = JsonUtils.getString(jsonData, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerial)) {
                response.first = formatAbsentError("CashOrderSerial");
                return  false;
            }
            String parameter = JsonUtils.getString(jsonData, "Parameter");
            if (TextUtils.isEmpty(parameter)) {
                response.first = formatAbsentError("Parameter");
                return false;
            }

            // 订单信息
            CashOrder result = new CashOrder();
            result.setCashOrderSerial(cashOrderSerial);
            result.setParameter(parameter);
            response.second = result;
        }

        return true;
    }
}
