/*
 * Requests one page of the user's currency order history and decodes it into a BaiduBeanOrderPage.
 * It extends ProtocolRequest directly rather than the pay base class. It therefore builds its own
 * body from the five factory values and sends no channel, order or analytics data. The reply must
 * carry a total page count and an order list, and each order entry is checked for its required
 * fields before it is added.
 */
package com.baidu.platformsdk.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolRequest;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPageProtocol extends ProtocolRequest<BaiduBeanOrderPage> {
    /**
     * Act code that the factory passes to setAct.
     */
    private static final short CODE_ORDER_PAGE = 0x12e;

    /**
     * All query values are kept as strings and written to the body unchanged, so the caller must
     * format the paging values beforehand.
     */
    private String accessToken;

    private String orderType;

    private String orderTime;

    /**
     * 每页记录数
     */
    private String pageSize;

    /**
     * 页索引
     */
    private String pageIndex;

    protected OrderPageProtocol(Context context, String requestName,
            ProtocolContext protocolContext) {
        super(context, requestName, protocolContext);
    }

    /**
     * Points the request at SdkConfig.payUrl at creation time and fills the fields directly. The
     * values are fixed once the instance exists.
     */
    public static OrderPageProtocol newOrderPageInstance(Context context, String accessToken,
            String orderType, String orderTime, String pageSize,
            String pageIndex) {
        OrderPageProtocol request = new OrderPageProtocol(context,
                SdkConfig.payUrl,
                ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(CODE_ORDER_PAGE);

        request.accessToken = accessToken;
        request.orderType = orderType;
        request.orderTime = orderTime;
        request.pageSize = pageSize;
        request.pageIndex = pageIndex;

        return request;
    }

    /**
     * Writes exactly the five factory values. No login uid or stored access token is added from
     * global state.
     */
    @Override
    protected JSONObject buildRequestBody(ProtocolContext context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("AccessToken", accessToken);
        json.put("OrderType", orderType);
        json.put("OrderTime", orderTime);
        json.put("PageSize", pageSize);
        json.put("PageIndex", pageIndex);
        return json;
    }

    /**
     * A non-zero error_code returns true without data. TotalPage and OrderList are required, and
     * an empty OrderList still produces a page with no orders. In each entry, OrderType,
     * OrderSerial, Amount, StartDateTime and Channel are required, and the first missing one
     * rejects the whole page with its absence message. OrderMoney and ItemName are optional.
     */
    @Override
    protected boolean handleResponse(ProtocolContext context, int error_code,
            Pair2<String, BaiduBeanOrderPage> response, JSONObject jsonData) {
        if (error_code == 0) {
            Number totalPage = JsonUtils.getNumber(jsonData, "TotalPage");
            if (totalPage == null) {
                response.first = formatAbsentError("TotalPage");
                return false;
            }
            
            JSONArray array = JsonUtils.getJSONArray(jsonData, "OrderList");
            if (array == null) {
                response.first = formatAbsentError("OrderList");
                return false;
            }
            
            List<BaiduBeanOrder> list = new ArrayList<BaiduBeanOrder>();
            if (array.length() > 0) {
                try {
                    JSONObject json;
                    for (int i = 0; i < array.length(); ++i) {
                        json = array.getJSONObject(i);
                        
                        Number otype = JsonUtils.getNumber(json, "OrderType");
                        if (otype == null) {
                            response.first = formatAbsentError("OrderType");
                            return false;
                        }
                        // OrderType may arrive as any JSON number, and intValue truncates a
                        // fractional value.
                        int orderType = otype.intValue();

                        String orderSerial = JsonUtils.getString(json,
                                "OrderSerial");
                        if (TextUtils.isEmpty(orderSerial)) {
                            response.first = formatAbsentError("OrderSerial");
                            return false;
                        }

                        String amount = JsonUtils.getString(json, "Amount");
                        if (TextUtils.isEmpty(amount)) {
                            response.first = formatAbsentError("Amount");
                            return false;
                        }

                        String startDateTime = JsonUtils.getString(json,
                                "StartDateTime");
                        if (TextUtils.isEmpty(startDateTime)) {
                            response.first = formatAbsentError("StartDateTime");
                            return false;
                        }

                        String channel = JsonUtils.getString(json, "Channel");
                        if (TextUtils.isEmpty(channel)) {
                            response.first = formatAbsentError("Channel");
                            return false;
                        }

                        String orderMoney = JsonUtils.getString(json,
                                "OrderMoney");
                        String itemName = JsonUtils.getString(json, "ItemName");

                        BaiduBeanOrder order = new BaiduBeanOrder(orderType,
                                orderSerial, amount, startDateTime, channel, orderMoney, itemName);
                        list.add(order);
                    }
                } catch (JSONException e) {
                    response.first = formatFormatError("OrderList");
                    return false;
                }
            }

            // TotalPage is likewise truncated by intValue.
            BaiduBeanOrderPage page = new BaiduBeanOrderPage(list, totalPage.intValue());
            response.second = page;
        }

        return true;
    }
    
    /**
     * Reads SdkConfig.payUrl on every call, so a value set after construction is still used. If it
     * is empty, the parent's name is used instead.
     */
    @Override
    protected String fetchRequestName() {
        String name = SdkConfig.payUrl;
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return super.fetchRequestName();
    }
}
