/*
 * Callbacks from the password dialog: submit the entered password, or open the find-password page.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

public interface PayPasswordListener {
    /**
     * In the bean flow this starts password verification, which leads to payment on code 0.
     */
    void onPay(String passwd);
    void onFindPwdClick();
}
