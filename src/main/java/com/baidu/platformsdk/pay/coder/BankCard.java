/*
 * Plain holder for one card entry: the BindId, CardLast and CardName strings that
 * BankCardListRequest reads from each CardList item, with BindId later sent back by
 * BoundCardSmsRequest and UnbindCardRequest.
 */
package com.baidu.platformsdk.pay.coder;

public class BankCard {
    private String bindId;
    private String cardLast;
    private String cardName;
    
    public String getBindId() {
        return bindId;
    }
    public void setBindId(String bindId) {
        this.bindId = bindId;
    }
    public String getCardLast() {
        return cardLast;
    }
    public void setCardLast(String cardLast) {
        this.cardLast = cardLast;
    }
    public String getCardName() {
        return cardName;
    }
    public void setCardName(String cardName) {
        this.cardName = cardName;
    }
}
