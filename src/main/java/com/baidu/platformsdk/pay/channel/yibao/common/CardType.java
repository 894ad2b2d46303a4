package com.baidu.platformsdk.pay.channel.yibao.common;

//类型
public enum CardType {
    /**
     * Passed to the support-bank and unbind dialogs. The cash card flow always uses cashCard.
     */
    creditCard,     //信用卡
    cashCard;     //借记卡
}
