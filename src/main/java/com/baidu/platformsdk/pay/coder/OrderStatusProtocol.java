/*
 * Queries the status of one order and parses the reply into a PayOrderInfo. The two factories
 * differ only in the action code and in which key, CashOrderSerial or CooperatorOrderSerial,
 * carries the order value in the request body. handleResponse checks the two serials, the amount,
 * the status and the status message in turn and fails on the first one that is absent or
 * malformed. It copies ActivityInfo only when present.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusProtocol extends
        ProtocolRequest<PayOrderInfo> {

    /**
     * orderKeyName is the JSON key that buildRequestBody puts orderValue under; only the two
     * factories set it.
     */
    private String orderKeyName, orderValue;
    private String accessToken;

    private OrderStatusProtocol(Context context, String requestName, ProtocolContext protocolContext) {
        super(context, requestName, protocolContext);
    }

    /**
     * Looks an order up by its cash order serial, with action 0x0130.
     */
    public static OrderStatusProtocol createCashOrder(Context ctx,
            String accessToken, String orderValue) {
        OrderStatusProtocol protocol = new OrderStatusProtocol(ctx,
                SdkConfig.payUrl, ProtocolContext.getInstance());
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.setAct((short) 0x0130);
        protocol.orderKeyName = "CashOrderSerial";
        protocol.orderValue = orderValue;
        protocol.accessToken = accessToken;
        return protocol;
    }

    public static OrderStatusProtocol createCooperatorOrder(Context ctx, String accessToken,
            String orderValue) {
        OrderStatusProtocol protocol = new OrderStatusProtocol(ctx,
                SdkConfig.payUrl, ProtocolContext.getInstance());
        protocol.setEncryptType(ENCRYPT_AES);
        protocol.setAct((short) 0x0131);
        protocol.orderKeyName = "CooperatorOrderSerial";
        protocol.orderValue = orderValue;
        protocol.accessToken = accessToken;
        return protocol;
    }

    @Override
    protected boolean handleResponse(ProtocolContext protocolContext, int serverCode,
            Pair2<String, PayOrderInfo> residual, JSONObject bodyObj) {
        // Both serials are required in the reply, whichever key the request used.
        if (serverCode == 0) { //成功
            PayOrderInfo payOrder = new PayOrderInfo();

            String cashOrderSerialStr = JsonUtils.getString(
                    bodyObj, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerialStr)) {
                residual.first = formatAbsentError("CashOrderSerial");
                return false;
            } else {
                payOrder.setOrderSerial(cashOrderSerialStr);
            }

            String cooperatorOrderSerialStr = JsonUtils.getString(
                    bodyObj, "CooperatorOrderSerial");
            if (TextUtils.isEmpty(cooperatorOrderSerialStr)) {
                residual.first = formatAbsentError("CooperatorOrderSerial");
                return false;
            } else {
                payOrder.setCpOrderSerial(cooperatorOrderSerialStr);
            }

            String orderMoneyStr = JsonUtils.getString(bodyObj, "OrderMoney");
            if (TextUtils.isEmpty(orderMoneyStr)) {
                residual.first = formatAbsentError("OrderMoney");
                return false;
            } else {
                orderMoneyStr = orderMoneyStr.trim();
                try {
                    // The decimal string is shifted two places and truncated to a long: "12.34"
                    // gives 1234 and "12.345" gives 1234 with the fraction dropped. A non-numeric
                    // string throws, and that is reported as a format error.
                    long orderPriceCent = new java.math.BigDecimal(orderMoneyStr).movePointRight(2).longValue();
                    payOrder.setOrderPriceCent(orderPriceCent);
                } catch (Exception e) {
                    residual.first = formatFormatError("OrderMoney");
                    return false;
                }
            }

            String statusStr = JsonUtils.getString(bodyObj, "OrderStatus");
            if (TextUtils.isEmpty(statusStr)) {
                residual.first = formatAbsentError("OrderStatus");
                return false;
            } else {
                statusStr = statusStr.trim();
                try {
                    // Only the three PayOrderInfo status constants are accepted; any other
                    // integer, or text that is not an integer, is a format error on OrderStatus.
                    int status = Integer.parseInt(statusStr);
                    switch(status) {
                        case PayOrderInfo.STATUS_SUBMIT:
                        case PayOrderInfo.STATUS_SUCCESS:
                        case PayOrderInfo.STATUS_FAIL:
                            payOrder.setStatus(status);
                            break;
                        default:
                            residual.first = formatFormatError("OrderStatus");
                            return false;
                    }
                } catch (Exception e) {
                    residual.first = formatFormatError("OrderStatus");
                    return false;
                }
            }

            String statusMsgStr = JsonUtils.getString(bodyObj, "StatusMsg");
            if (TextUtils.isEmpty(statusMsgStr)) {
                residual.first = formatAbsentError("StatusMsg");
                return false;
            } else {
                payOrder.setStatusDesc(statusMsgStr);
            }

            // ActivityInfo is optional; the extra info stays unset when the key is absent or
            // empty.
            String extraInfo = JsonUtils.getString(bodyObj, "ActivityInfo");
            if (!TextUtils.isEmpty(extraInfo)) {
                payOrder.setExtraInfo(extraInfo);
            }


            // Reached only after every required field has passed; on a non-zero server code
            // residual is left untouched and true is returned.
            residual.second = payOrder;
        }
        return true;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // The key depends on the factory; for example, createCooperatorOrder sends
        // CooperatorOrderSerial alongside AccessToken.
        jsonObj.put(orderKeyName, orderValue);
        jsonObj.put("AccessToken", accessToken);
        return jsonObj;
    }

    @Override
    protected String fetchRequestName() {
        return TextUtils.isEmpty(SdkConfig.payUrl) ? super.fetchRequestName() : SdkConfig.payUrl;
    }

}
