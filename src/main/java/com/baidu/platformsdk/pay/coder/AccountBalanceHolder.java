/*
 * Holds an AccountBalance together with an int type code. The class constants 0, 1 and 2 are named
 * values for that code.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.AccountBalance;

public class AccountBalanceHolder {
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;

    /**
     * Starts at 0, the same value as STATE_0. setType accepts any int and does not check it
     * against the constants.
     */
    private int type = 0;

    private AccountBalance accountBalance;

    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(AccountBalance accountBalance) {
        this.accountBalance = accountBalance;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
