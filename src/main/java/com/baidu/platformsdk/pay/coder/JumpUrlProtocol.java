/*
 * Requests a jump URL for an order through a given channel, using PayProtocol's request body
 * unchanged. A successful reply must carry both CashOrderSerial and JumpURL, which are returned
 * together in a JumpUrlResult.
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

public class JumpUrlProtocol extends PayProtocol<JumpUrlResult> {

	private JumpUrlProtocol(Context context, PayChannel<?> channel,
			PayOrder order) {
		super(context, channel, order);
	}

	/**
	 * Action 355 with AES encryption and analytics type 6; the channel and order go to
	 * PayProtocol.
	 */
	public static JumpUrlProtocol createJumpUrl(Context ctx, PayChannel<?> channel, PayOrder payOrder) {
		JumpUrlProtocol protocol;
		protocol = new JumpUrlProtocol(ctx, channel, payOrder);
        protocol.setAct((short) 355);
		protocol.setEncryptType(ENCRYPT_AES);
		protocol.setAnalyticsType(6);
		return protocol;
	}

	@Override
	protected boolean handleResponse(ProtocolContext protocolContext,
			int serverCode, Pair2<String, JumpUrlResult> residual,
			JSONObject bodyObj) {
		// The two fields are checked in order, so a reply missing both reports only
		// CashOrderSerial; a non-zero server code returns true with no result.
		if (serverCode == 0) {

			// Cash Order Serial
			String cashOrderSerialStr = JsonUtils.getString(bodyObj, "CashOrderSerial");
			if (TextUtils.isEmpty(cashOrderSerialStr)) {
				residual.first = formatAbsentError("CashOrderSerial");
				return false;
			}
			// Jump URL
			String jumpUrlStr = JsonUtils.getString(bodyObj, "JumpURL");
			if (TextUtils.isEmpty(jumpUrlStr)) {
				residual.first = formatAbsentError("JumpURL");
				return false;
			}

			JumpUrlResult jumpUrlResult = new JumpUrlResult();
			jumpUrlResult.setCashOrderSerial(cashOrderSerialStr);
			jumpUrlResult.setJumpUrl(jumpUrlStr);
			residual.second = jumpUrlResult;

			return true;
		}

		return true;
	}

}
