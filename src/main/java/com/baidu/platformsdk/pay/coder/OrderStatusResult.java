package com.baidu.platformsdk.pay.coder;

/**
 * 订单状态查询的结果（充值订单、游戏订单）
 */
public class OrderStatusResult extends PayQueryResult {
}
