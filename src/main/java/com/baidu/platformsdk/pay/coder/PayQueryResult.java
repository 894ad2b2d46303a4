package com.baidu.platformsdk.pay.coder;

/**
 * 支付结果轮询时查到的订单状态（status 0 等待，1 成功，2 失败）
 */
public class PayQueryResult extends PayOrderInfo {
}
