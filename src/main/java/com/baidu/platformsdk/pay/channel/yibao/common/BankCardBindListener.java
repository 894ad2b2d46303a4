/*
 * Callback delivering a new card's entered details when the user pays.
 */
package com.baidu.platformsdk.pay.channel.yibao.common;

public interface BankCardBindListener {
    void onPay(String cardNumber, String validDateOrIdCardNo, String cvvOrRealName, String phone);
}
