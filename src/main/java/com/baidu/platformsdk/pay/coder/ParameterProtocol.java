/*
 * Requests payment parameters for an order and channel, reusing PayProtocol's request body. A
 * successful reply must hold a non-empty CashOrderSerial and Parameter, which are returned
 * together in a ParameterResult.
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

public class ParameterProtocol extends PayProtocol<ParameterResult> {

	private ParameterProtocol(Context context, PayChannel<?> channel,
			PayOrder order) {
		super(context, channel, order);
	}

	/**
	 * Action 0x016f with AES encryption and analytics type 5; the channel and order are handed to
	 * PayProtocol.
	 */
	public static ParameterProtocol createParameter(Context ctx, PayChannel<?> channel, PayOrder payOrder) {
		ParameterProtocol protocol;
		protocol = new ParameterProtocol(ctx, channel, payOrder);
        protocol.setAct((short) 0x016f);
		protocol.setEncryptType(ENCRYPT_AES);
		protocol.setAnalyticsType(5);
		return protocol;
	}

	@Override
	protected boolean handleResponse(ProtocolContext protocolContext,
			int serverCode, Pair2<String, ParameterResult> residual,
			JSONObject bodyObj) {
		// CashOrderSerial is checked before Parameter, so only the first missing key is reported;
		// a non-zero server code returns true without a result.
		if (serverCode == 0) {

			// Cash Order Serial
			String cashOrderSerialStr = JsonUtils.getString(bodyObj, "CashOrderSerial");
			if (TextUtils.isEmpty(cashOrderSerialStr)) {
				residual.first = formatAbsentError("CashOrderSerial");
				return false;
			}
			// Parameter
			String paramStr = JsonUtils.getString(bodyObj, "Parameter");
			if (TextUtils.isEmpty(paramStr)) {
				residual.first = formatAbsentError("Parameter");
				return false;
			}

			ParameterResult parameterResult = new ParameterResult();
			parameterResult.setCashOrderSerial(cashOrderSerialStr);
			parameterResult.setParameter(paramStr);
			residual.second = parameterResult;

			return true;
		}

		return true;
	}

}
