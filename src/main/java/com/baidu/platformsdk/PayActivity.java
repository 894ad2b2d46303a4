package com.baidu.platformsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.baidu.platformsdk.controller.ViewControllerActivity;

/**
 * 收银台（支付界面）的宿主 Activity；订单放在 intent 的 extra "order"（{@code PayOrderInfo}）
 */
public class PayActivity extends ViewControllerActivity {

    public static final String EXTRA_ORDER = "order";

    /**
     * 打开支付界面
     *
     * @param order 订单（PayOrderInfo），界面从 extra "order" 读取
     * @param starter 压入首个界面
     * @param callback Activity 结束时收到支付结果
     */
    public static void show(Context context, Parcelable order, Starter starter, ICallback<?> callback) {
        Intent intent = newIntent(context, PayActivity.class, starter, callback);
        intent.putExtra(EXTRA_ORDER, order);
        context.startActivity(intent);
    }
}
