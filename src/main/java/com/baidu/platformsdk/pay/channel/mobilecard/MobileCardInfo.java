/*
 * Holds one card channel's pay data: a card name, the selectable amounts, and the allowed lengths
 * of the card number and of the password. The constructor starts all three lists empty, so the
 * getters return non-null lists unless a setter stores null.
 */
package com.baidu.platformsdk.pay.channel.mobilecard;

import java.util.ArrayList;
import java.util.List;

public class MobileCardInfo {

    private String cardName;
    /**
     * Read as cents by the controller's filtering and formatting.
     */
    private List<Long> amounts;
    private List<Integer> numberLengths;
    private List<Integer> pwdLengths;

    public MobileCardInfo() {
        amounts = new ArrayList<Long>();
        numberLengths = new ArrayList<Integer>(1);
        pwdLengths = new ArrayList<Integer>(1);
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public List<Long> getAmounts() {
        return amounts;
    }

    public void setAmounts(List<Long> amounts) {
        this.amounts = amounts;
    }

    public List<Integer> getNumberLengths() {
        return numberLengths;
    }

    public void setNumberLengths(List<Integer> numberLengths) {
        this.numberLengths = numberLengths;
    }

    public List<Integer> getPwdLengths() {
        return pwdLengths;
    }

    public void setPwdLengths(List<Integer> pwdLengths) {
        this.pwdLengths = pwdLengths;
    }

}
