/*
 * Plain holder that pairs an AccountBalance with a sufficiency flag, read and written only through
 * its accessors.
 */
package com.baidu.platformsdk.pay.coder;

import com.baidu.platformsdk.pay.model.AccountBalance;

public class AccountBalanceInfo {

    private AccountBalance balance;

    /**
     * Defaults to false until setSufficient is called.
     */
    private boolean sufficient;

    public AccountBalance getBalance() {
        return balance;
    }

    public void setBalance(AccountBalance balance) {
        this.balance = balance;
    }

    public boolean isSufficient() {
        return sufficient;
    }

    public void setSufficient(boolean sufficient) {
        this.sufficient = sufficient;
    }
}
