/*
 * Holds the allowed lengths for card number, valid date and CVV as three integer lists, each
 * starting out empty. The setters replace the list object itself. The cash-card flow reads an
 * instance of this from the selected channel's pay data.
 */
package com.baidu.platformsdk.pay.channel.yibao.common;

import java.util.ArrayList;
import java.util.List;

public class CardIdGroups {

    private List<Integer> cardNumberLengths = new ArrayList<>(1);
    private List<Integer> validDateLengths = new ArrayList<>(1);
    private List<Integer> cvvLengths = new ArrayList<>(1);

    public List<Integer> getCardNumberLengths() {
        return cardNumberLengths;
    }

    public void setCardNumberLengths(List<Integer> cardNumberLengths) {
        this.cardNumberLengths = cardNumberLengths;
    }

    public List<Integer> getValidDateLengths() {
        return validDateLengths;
    }

    public void setValidDateLengths(List<Integer> validDateLengths) {
        this.validDateLengths = validDateLengths;
    }

    public List<Integer> getCvvLengths(){
        return cvvLengths;
    }

    public void setCvvLengths(List<Integer> cvvLengths) {
        this.cvvLengths = cvvLengths;
    }
}
