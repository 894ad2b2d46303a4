/*
 * Callback through which the confirm page hands the amount to pay, in cents, to the pay flow.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

/**
 * 主要用途: 确定付费的监听类
 */
public interface OnConfirmPayListener {
    /**
     * cent comes from confirmPay's yuan-to-cent conversion; both flows ignore it for fixed-price
     * orders.
     */
    void onConfirmPay(long cent);
}
