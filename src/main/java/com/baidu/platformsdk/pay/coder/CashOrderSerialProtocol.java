/*
 * Asks the pay service for a cash order serial for an order and returns it in a
 * CashOrderSerialResult. The request body is PayProtocol's, with two fixed fields added, and a
 * successful reply must contain CashOrderSerial.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOrderSerialProtocol extends PayProtocol<CashOrderSerialResult> {

	private CashOrderSerialProtocol(Context context, PayChannel<?> channel, PayOrder order) {
		super(context, channel, order);
	}

    public static CashOrderSerialProtocol createCashOrderSerial(Context ctx, PayOrder payOrder) {
        // Passes a null channel to PayProtocol and sets action 0x0171, AES encryption and
        // analytics type 0.
        CashOrderSerialProtocol protocol = new CashOrderSerialProtocol(ctx, null, payOrder);
        protocol.setAct((short) 0x0171);
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.setAnalyticsType(0);
        return protocol;
    }


	@Override
	protected boolean handleResponse(ProtocolContext protocolContext, int serverCode,
			Pair2<String, CashOrderSerialResult> residual, JSONObject bodyObj) {
		// On success CashOrderSerial is required; on a non-zero server code it returns true and
		// leaves residual unset.
		if (serverCode == 0) {
			String cashOrderSerialStr = JsonUtils.getString(bodyObj, "CashOrderSerial");
			if (TextUtils.isEmpty(cashOrderSerialStr)) {
				residual.first = formatAbsentError("CashOrderSerial");
				return false;
			}

			CashOrderSerialResult cashOrderSerialResult = new CashOrderSerialResult();
			cashOrderSerialResult.setCashOrderSerial(cashOrderSerialStr);

			residual.second = cashOrderSerialResult;
			return true;
		}

		return true;
	}


    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        // Starts from PayProtocol's body; the two fixed values are put afterwards, so they replace
        // any entries the base body already holds under those keys.
        JSONObject jsonObj = super.buildRequestBody(protocolContext);
        jsonObj.put("MergePayment", "");
        jsonObj.put("CpRate", "0");
        return jsonObj;
    }
}
