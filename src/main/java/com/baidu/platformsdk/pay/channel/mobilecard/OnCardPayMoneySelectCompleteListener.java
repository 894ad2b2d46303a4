/*
 * Receives a submitted card payment: channel, amount in cents, card number and password.
 */
package com.baidu.platformsdk.pay.channel.mobilecard;

import com.baidu.platformsdk.pay.channel.PayChannel;

public interface OnCardPayMoneySelectCompleteListener {

    public void onPayMoney(PayChannel<MobileCardInfo> payChannel, long amountCent, String cardNumber, String cardPwd);

}
