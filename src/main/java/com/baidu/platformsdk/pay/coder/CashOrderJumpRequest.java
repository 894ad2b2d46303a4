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


    private CashOrderJumpRequest(Context appContext, PayChannel<?> cp, PayOrder pi) {
        super(appContext, cp, pi);
    }

    public static CashOrderJumpRequest create(Context appContext, PayChannel<?> cp, PayOrder pi) {
        final short BDPAY_SDK_GET_CASH_ORDER = 0x162;
        CashOrderJumpRequest r = new CashOrderJumpRequest(appContext, cp, pi);
        r.setAct(BDPAY_SDK_GET_CASH_ORDER);
        r.setEncryptType(4);
        r.setAnalyticsType(7);
        return r;

    }


    @Override
    protected boolean handleResponse(ProtocolContext mContext, int retCode,
                                     Pair2<String, CashOrderJumpInfo> errMsg, JSONObject jobj) {
        boolean ret = true;
        if (0 == retCode) {
            final String TAG_CASH_ORDER_SERIAL = "CashOrderSerial";
            String cashOrderSerial = JsonUtils.getString(jobj, TAG_CASH_ORDER_SERIAL);
            if (TextUtils.isEmpty(cashOrderSerial)) {
                ret = false;
                errMsg.first = formatAbsentError(TAG_CASH_ORDER_SERIAL);
            } else {
                final String TAG_ERR_MSG = "JumpURL";
                String errStr = JsonUtils.getString(jobj, TAG_ERR_MSG);
                if (TextUtils.isEmpty(errStr)) {
                    ret = false;
                    errMsg.first = formatAbsentError(TAG_ERR_MSG);
                }else{
                    CashOrderJumpInfo cashOrderJumpInfo=new CashOrderJumpInfo();
                    cashOrderJumpInfo.setCashOrderSerial(cashOrderSerial);
                    cashOrderJumpInfo.setJumpUrl(errStr);

                    errMsg.second = cashOrderJumpInfo;
                }
            }
        }
        return ret;
    }

}
