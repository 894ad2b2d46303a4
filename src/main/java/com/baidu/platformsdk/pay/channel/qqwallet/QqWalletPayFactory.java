package com.baidu.platformsdk.pay.channel.qqwallet;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.coder.PayProtocol;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * QQ钱包下单请求
 */
public class QqWalletPayFactory extends PayProtocol<QqWalletPayResult> {

    public static final short ACT = 389;

    private QqWalletPayFactory(Context context, PayChannel<?> channel, PayOrder order) {
        super(context, channel, order);
    }

    public static QqWalletPayFactory create(Context ctx, PayChannel<?> channel, PayOrder payOrder) {
        QqWalletPayFactory protocol = new QqWalletPayFactory(ctx, channel, payOrder);
        protocol.setAct(ACT);
        protocol.setEncryptType(ENCRYPT_AES);
        return protocol;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int serverCode,
            Pair2<String, QqWalletPayResult> residual, JSONObject bodyObj) {
        if (serverCode == 0) {
            String cashOrderSerialStr = JsonUtils.getString(bodyObj, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerialStr)) {
                residual.first = formatAbsentError("CashOrderSerial");
                return false;
            }
            String jumpUrlStr = JsonUtils.getString(bodyObj, "JumpURL");
            if (TextUtils.isEmpty(jumpUrlStr)) {
                residual.first = formatAbsentError("JumpURL");
                return false;
            }
            QqWalletPayResult result = new QqWalletPayResult();
            result.setCashOrderSerial(cashOrderSerialStr);
            result.setJumpUrl(jumpUrlStr);
            residual.second = result;
        }
        return true;
    }
}
