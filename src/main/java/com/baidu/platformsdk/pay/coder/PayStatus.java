/*
 * Holds a status code, a text and a ChannelInfo. The constants 0 to 2 name the status values. A
 * new instance starts at 0, equal to STATUS_0, with null text and info.
 */
package com.baidu.platformsdk.pay.coder;

/**
 * 支付状态实体类
 */
public class PayStatus {
    private int status;
    private String text;
    /**
     * Carries the same parameter and order serial pair as CashOrder.
     */
    private ChannelInfo info;

    public static final int STATUS_0 = 0;

    public static final int STATUS_1 = 1;

    public static final int STATUS_2 = 2;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ChannelInfo getInfo() {
        return info;
    }

    public void setInfo(ChannelInfo info) {
        this.info = info;
    }
}
