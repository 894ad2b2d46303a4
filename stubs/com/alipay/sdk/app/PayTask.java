/*
 * Stand-in for the Alipay client SDK (com.alipay.sdk.app.PayTask, not served here). No Alipay can
 * be reached, so pay answers as a player who left the cashier without paying (resultStatus 6001),
 * or 4001 when there is no order to pay. Called off the main thread, like the real one.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return result("4001", "订单参数错误");
        }
        return result("6001", "用户中途取消");
    }

    private static String result(String status, String memo) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
