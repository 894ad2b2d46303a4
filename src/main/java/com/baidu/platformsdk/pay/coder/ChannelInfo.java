/*
 * Mutable pair of a parameter string and an order serial, carried by PayStatus. It matches
 * CashOrder field for field but is a separate type.
 */
package com.baidu.platformsdk.pay.coder;

public class ChannelInfo {
    private String parameter;
    private String cashOrderSerial;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
