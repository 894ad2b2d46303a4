/*
 * Data for one game-card payment option: a display name, an exchange rate applied to card face
 * values, the face amounts offered, and the allowed lengths of card numbers and passwords. Getters
 * return the stored lists themselves, and setters replace them outright.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import java.util.ArrayList;
import java.util.List;

public class GameCardInfo {
    private String name;
    private double rate;
    /**
     * Face values in cents; the controller keeps only those whose value times rate reaches the
     * balance due.
     */
    private List<Long> amounts = new ArrayList<Long>();
    private List<Integer> cardNumberLimits = new ArrayList<Integer>(1);
    private List<Integer> pwdLimits = new ArrayList<Integer>(1);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 兑换比例 */
    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /** 卡号长度限制 */
    public List<Integer> getCardNumberLimits() {
        return cardNumberLimits;
    }

    public void setCardNumberLimits(List<Integer> cardNumberLimits) {
        this.cardNumberLimits = cardNumberLimits;
    }

    /** 密码长度限制 */
    public List<Integer> getPwdLimits() {
        return pwdLimits;
    }

    public void setPwdLimits(List<Integer> pwdLimits) {
        this.pwdLimits = pwdLimits;
    }

    public List<Long> getAmounts() {
        return amounts;
    }

    public void setAmounts(List<Long> amounts) {
        this.amounts = amounts;
    }
}
