/*
 * Holds what SdkPackageRequest parses: a numeric status, the JumpInfo text and the cash order
 * serial. STATUS_SUCCESS and STATUS_FAILURE name 0 and 1, though setStatus accepts any int.
 */
package com.baidu.platformsdk.pay.coder;

public class PayStatusResult {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE= 1;
    private int status;
    private String jumpInfo;
    private String cashOrderSerialField;
    
    public String getCashOrderSerial() {
        return cashOrderSerialField;
    }
    public void setCashOrderSerial(String cashOrderSerialField) {
        this.cashOrderSerialField = cashOrderSerialField;
    }
    public String getJumpInfo() {
        return jumpInfo;
    }
    public void setJumpInfo(String jumpInfo) {
        this.jumpInfo = jumpInfo;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
}
