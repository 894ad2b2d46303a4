/*
 * Carries the single cash order serial that the game-card and mobile-card pay requests return.
 */
package com.baidu.platformsdk.pay.coder;

public class CardOrderResult {
    
    private String cashOrderSerial;

    public String getCashOrderSerial() {
        return cashOrderSerial;
    }

    public void setCashOrderSerial(String cashOrderSerial) {
        this.cashOrderSerial = cashOrderSerial;
    }
}
