package com.baidu.platformsdk.pay.channel.yibao.common;

public interface BankCardBindListener {
    void onPay(String number, String holderName, String phone, String expiry);
}
