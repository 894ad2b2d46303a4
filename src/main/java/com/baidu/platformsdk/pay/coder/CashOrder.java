/*
 * Result of a recharge order request: the order serial and an opaque parameter string.
 * CashOrderProtocol checks that both are non-empty before it builds an instance.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * 充值订单
 *
 */
public class CashOrder {
    private String parameter;
    private String cashOrderSerial;

    /**
     * 获取参数
     * @return
     */
    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * 获取订单编号
     * @return
     */
    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
