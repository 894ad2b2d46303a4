/*
 * Callback carrying the chosen card channel, face amount, card number and password to start
 * payment.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import com.baidu.platformsdk.pay.channel.PayChannel;

public interface OnGameCardPayMoneySelectListener {
    void onPayMoney(PayChannel<GameCardInfo> channel, long amount, String cardNumber, String cardPwd);
}
