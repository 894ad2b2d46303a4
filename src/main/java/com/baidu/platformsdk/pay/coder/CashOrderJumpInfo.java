/*
 * Holds the two values a successful cash-order jump reply yields: the serial of the cash order and
 * the URL to open for it.
 */
package com.baidu.platformsdk.pay.coder;

public class CashOrderJumpInfo {
    private String jumpUrl;
    private String cashOrderSerial;

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
