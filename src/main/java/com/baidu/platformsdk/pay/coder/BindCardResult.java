/*
 * Holds what BindCardRequest and BoundCardSmsRequest parse: whether SMS confirmation is needed,
 * true for any nonzero SmsConfirm, plus the cash and bank order serials that confirm requests
 * later send back.
 */
package com.baidu.platformsdk.pay.coder;

public class BindCardResult
{
    private boolean smsConfirm;
    private String cashOrderSerial;
    private String bankOrderSerial;
    
    public boolean isSmsConfirm() {
        return smsConfirm;
    }
    public void setSmsConfirm(boolean smsConfirm) {
        this.smsConfirm = smsConfirm;
    }
    public String getCashOrderSerial() {
        return cashOrderSerial;
    }
    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
    public String getBankOrderSerial() {
        return bankOrderSerial;
    }
    public void setBankOrderSerial(String bankOrderSerial) {
        this.bankOrderSerial = bankOrderSerial;
    }
}
