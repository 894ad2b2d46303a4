package com.baidu.platformsdk.pay.channel.yibao.common;

import java.util.ArrayList;
import java.util.List;

public class CardIdGroups {

    private List<Integer> creditCardIds = new ArrayList<>(1);
    private List<Integer> cashCardIds = new ArrayList<>(1);
    private List<Integer> debitCardIds = new ArrayList<>(1);

    public List<Integer> getCreditCardIds() {
        return creditCardIds;
    }

    public void setCreditCardIds(List<Integer> creditCardIds) {
        this.creditCardIds = creditCardIds;
    }

    public List<Integer> getCashCardIds() {
        return cashCardIds;
    }

    public void setCashCardIds(List<Integer> cashCardIds) {
        this.cashCardIds = cashCardIds;
    }

    public List<Integer> getDebitCardIds(){
        return debitCardIds;
    }

    public void setDebitCardIds(List<Integer> debitCardIds) {
        this.debitCardIds = debitCardIds;
    }
}
