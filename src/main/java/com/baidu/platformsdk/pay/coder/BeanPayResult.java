/*
 * Result of a balance pay request: the order serial from the reply, and the remaining balance that
 * BeanPayProtocol.handleResponse has already normalised into an amount and a unit.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.AccountBalance;

/**
 * 百度币扣款支付结果
 *
 *
 */
public class BeanPayResult {
    private String cashOrderSerial;
    /**
     * Its amount times its unit gives back the cent value from the reply.
     */
    private AccountBalance balance;

    /**
     * 获取百度币充值订单号。
     *
     * @return
     */
    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }

    /**
     * 获取余额信息
     *
     * @return
     */
    public AccountBalance getBalance() {
        return balance;
    }

    public void setBalance(AccountBalance balance) {
        this.balance = balance;
    }

}
