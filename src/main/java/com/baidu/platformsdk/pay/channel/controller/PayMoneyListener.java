/*
 * Receives the final pay amount, as a long, from AmountPayController.notifyPayMoney.
 */
package com.baidu.platformsdk.pay.channel.controller;

public interface PayMoneyListener {
    void onPayMoney(long fee);
}
