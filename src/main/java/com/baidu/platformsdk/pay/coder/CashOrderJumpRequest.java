/*
 * Asks the server for a cash order tied to a pay channel and order. On a zero return code it turns
 * the reply into a CashOrderJumpInfo holding the order serial and the jump URL. Both fields must
 * be non-empty, otherwise the reply is treated as failed.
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

public class CashOrderJumpRequest extends PayProtocol<CashOrderJumpInfo> {


    private CashOrderJumpRequest(Context appContext, PayChannel<?> channel, PayOrder payOrder) {
        super(appContext, channel, payOrder);
    }

    /**
     * The constructor is private, so this is the only path to an instance; every request gets the
     * same act value, AES encryption and analytics type 7.
     */
    public static CashOrderJumpRequest create(Context appContext, PayChannel<?> channel, PayOrder payOrder) {
        final short BDPAY_SDK_GET_CASH_ORDER = 0x162;
        CashOrderJumpRequest request = new CashOrderJumpRequest(appContext, channel, payOrder);
        request.setAct(BDPAY_SDK_GET_CASH_ORDER);
        request.setEncryptType(ENCRYPT_AES);
        request.setAnalyticsType(7);
        return request;

    }


    @Override
    protected boolean handleResponse(ProtocolContext mContext, int retCode,
                                     Pair2<String, CashOrderJumpInfo> errMsg, JSONObject jobj) {
        boolean ret = true;
        // A non-zero return code returns true with no result set.
        if (0 == retCode) {
            final String TAG_CASH_ORDER_SERIAL = "CashOrderSerial";
            String cashOrderSerial = JsonUtils.getString(jobj, TAG_CASH_ORDER_SERIAL);
            // CashOrderSerial is checked before JumpURL, so when both are missing the error names
            // only CashOrderSerial.
            if (TextUtils.isEmpty(cashOrderSerial)) {
                ret = false;
                errMsg.first = formatAbsentError(TAG_CASH_ORDER_SERIAL);
            } else {
                final String TAG_JUMP_URL = "JumpURL";
                String jumpUrl = JsonUtils.getString(jobj, TAG_JUMP_URL);
                if (TextUtils.isEmpty(jumpUrl)) {
                    ret = false;
                    errMsg.first = formatAbsentError(TAG_JUMP_URL);
                }else{
                    CashOrderJumpInfo cashOrderJumpInfo=new CashOrderJumpInfo();
                    cashOrderJumpInfo.setCashOrderSerial(cashOrderSerial);
                    cashOrderJumpInfo.setJumpUrl(jumpUrl);

                    errMsg.second = cashOrderJumpInfo;
                }
            }
        }
        return ret;
    }

}
