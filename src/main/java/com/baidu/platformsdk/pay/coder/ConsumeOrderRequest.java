/*
 * Requests one page of the user's consumed orders and parses it into a ConsumeOrderPage. The
 * factory stores the token, order type, order time and paging values, and buildRequestBody writes
 * them as five body fields for an AES-encrypted call to the pay URL. On a zero return code the
 * reply must carry a numeric TotalPage and an OrderList array. Each list entry must be an object
 * with nine non-empty string fields, checked in a fixed order. The first failing check stops
 * parsing and names the field at fault, and a page is produced only if every entry passed.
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

public class ConsumeOrderRequest extends ProtocolRequest<ConsumeOrderPage> {
    private String accessToken;

    /**
     * orderType and orderTime are sent as strings in whatever form the caller gives; nothing here
     * checks them.
     */
    private String orderType;

    private String orderTime;

    //每页长度
    private int pageSize;

    //当前页码
    private int pageIndex;

    /**
     * Act value shared by every instance and applied in create.
     */
    private static final short consumeOrderCode = 0x012f;

    /**
     * Protected rather than private, so subclasses can construct it, but only create sets the
     * encryption, the act value and the fields.
     */
    protected ConsumeOrderRequest(Context appContext, String requestName, ProtocolContext mContext) {
        super(appContext, requestName, mContext);
    }

    /**
     * No range check is done: pageSize and pageIndex are sent exactly as given, including zero or
     * negative values.
     */
    public static ConsumeOrderRequest create(
            Context appContext, String accessToken, String orderType,
            String orderTime, int pageSize, int pageIndex) {
        ConsumeOrderRequest request = new ConsumeOrderRequest(
                appContext, SdkConfig.payUrl, ProtocolContext.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setAct(consumeOrderCode);
        request.accessToken = accessToken;
        request.orderType = orderType;
        request.orderTime = orderTime;
        request.pageSize = pageSize;
        request.pageIndex = pageIndex;

        return request;
    }

    @Override
    protected JSONObject buildRequestBody(ProtocolContext mContext) throws JSONException {
        JSONObject jobj = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null token, order type or order
        // time is left out of the body rather than sent as null.
        jobj.put("AccessToken", accessToken);
        jobj.put("OrderType", orderType);
        jobj.put("OrderTime", orderTime);
        jobj.put("PageSize", pageSize);
        jobj.put("PageIndex", pageIndex);

        return jobj;
    }

    @Override
    protected boolean handleResponse(ProtocolContext mContext, int retCode, Pair2<String, ConsumeOrderPage> errMsg,
            JSONObject jobj) {
        boolean ret = true;
        // Non-zero return codes skip parsing and return true with no page set.
        if (retCode == 0) {
            final String TAG_TotalPage = "TotalPage";//总页数

            Number totalPage = JsonUtils.getNumber(jobj, TAG_TotalPage);
            // TotalPage is read as a Number and checked first, so a reply missing both TotalPage
            // and OrderList reports TotalPage.
            if (totalPage == null) {
                ret = false;
                errMsg.first = formatAbsentError(TAG_TotalPage);
            } else {
                final String TAG_OrderList = "OrderList";
                JSONArray orderList = JsonUtils.getJSONArray(jobj, TAG_OrderList);

                if (orderList == null) {
                    ret = false;
                    errMsg.first = formatAbsentError(TAG_OrderList);
                } else {
                    List<ConsumeOrder> list = new ArrayList<ConsumeOrder>();
                    // An empty OrderList is valid and yields a page with an empty list.
                    if (orderList.length() > 0) {
                        for (int i = 0; i < orderList.length(); i++) {
                            try {
                                final String TAG_AppName = "AppName";//应用名称

                                // getJSONObject throws JSONException when the entry is not an
                                // object, and the catch below reports this as a format error on
                                // OrderList.
                                JSONObject order = orderList.getJSONObject(i);
                                String appName = JsonUtils.getString(order, TAG_AppName);
                                if (TextUtils.isEmpty(appName)) {
                                    ret = false;
                                    errMsg.first = formatAbsentError(TAG_AppName);
                                    // break ends the whole loop, not just this entry. Because ret
                                    // is false, the partly filled list is never published.
                                    break;
                                }

                                final String TAG_OrderType = "OrderType";//消费类型
                                String orderType = JsonUtils.getString(order, TAG_OrderType);
                                if (TextUtils.isEmpty(orderType)) {
                                    ret = false;
                                    errMsg.first = formatAbsentError(TAG_OrderType);
                                    break;
                                }

                                final String TAG_CashOrderSerial = "CashOrderSerial";//消费订单号
                                String cashOrderSerial = JsonUtils.getString(order, TAG_CashOrderSerial);
                                if (TextUtils.isEmpty(cashOrderSerial)) {
                                    ret = false;
                                    errMsg.first = formatAbsentError(TAG_CashOrderSerial);
                                    break;
                                }

                                final String TAG_ItemName = "ItemName";//消费项目
                                String itemName = JsonUtils.getString(order, TAG_ItemName);
                                if (TextUtils.isEmpty(itemName)) {
                                    ret = false;
                                    errMsg.first = formatAbsentError(TAG_ItemName);
                                    break;
                                }

                                final String TAG_Amount = "Amount";//消费金额
                                String amount = JsonUtils.getString(order, TAG_Amount);
                                if (TextUtils.isEmpty(amount)) {
                                    ret = false;
                                    errMsg.first = formatAbsentError(TAG_Amount);
                                    break;
                                }

                                final String TAG_StartDateTime = "StartDateTime";//订单时间
                                String startDateTime = JsonUtils.getString(order, TAG_StartDateTime);
                                if (TextUtils.isEmpty(startDateTime)) {
                                    ret = false;
                                    errMsg.first = formatAbsentError(TAG_StartDateTime);
                                    break;
                                }

                                final String TAG_OrderStatus = "OrderStatus";//订单状态
                                String orderStatus = JsonUtils.getString(order, TAG_OrderStatus);
                                if (TextUtils.isEmpty(orderStatus)) {
                                    ret = false;
                                    errMsg.first = formatAbsentError(TAG_OrderStatus);
                                    break;
                                }

                                final String TAG_StateMsg = "StateMsg";//状态提示
                                String stateMsg = JsonUtils.getString(order, TAG_StateMsg);
                                if (TextUtils.isEmpty(stateMsg)) {
                                    ret = false;
                                    errMsg.first = formatAbsentError(TAG_StateMsg);
                                    break;
                                }

                                final String TAG_PayName = "PayName";//支付方式
                                String payName = JsonUtils.getString(order, TAG_PayName);
                                if (TextUtils.isEmpty(payName)) {
                                    ret = false;
                                    errMsg.first = formatAbsentError(TAG_PayName);
                                    break;
                                }

                                // All nine strings are passed exactly as read, with no parsing of
                                // Amount or the date, so they stay in the server's text form.
                                ConsumeOrder consumeOrder = new ConsumeOrder(appName, orderType, cashOrderSerial,
                                        itemName, amount, startDateTime, orderStatus, stateMsg,payName);
                                list.add(consumeOrder);
                            } catch (JSONException e) {
                                ret = false;
                                errMsg.first = formatFormatError(TAG_OrderList);
                                break;
                            }
                        }
                    }

                    // Guards against publishing a page after a break, so errMsg.second stays unset
                    // on any failure.
                    if (ret) {
                        // intValue truncates a fractional TotalPage, so 3.7 becomes 3.
                        errMsg.second = new ConsumeOrderPage(list,totalPage.intValue());
                    }
                }
            }
        }
        return ret;
    }

    @Override
    protected String fetchRequestName() {
        // Uses SdkConfig.payUrl when it is non-empty, matching the name passed in create, and
        // falls back to the superclass name otherwise.
        String name = SdkConfig.payUrl;
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return super.fetchRequestName();
    }
}
