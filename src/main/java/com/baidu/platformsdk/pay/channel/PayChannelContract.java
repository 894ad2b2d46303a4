/*
 * Groups the payment-related constants under nested interfaces, and the private constructor keeps
 * the holder class from being instantiated. The nested interfaces hold app package names,
 * decoration codes, channel ids and group ids.
 */
package com.baidu.platformsdk.pay.channel;

public class PayChannelContract {
    private PayChannelContract() {
    }

    public interface APP {
        /**
         * An Android package name, not a channel id.
         */
        String ALI_WALLET = "com.eg.android.AlipayGphone";
    }

    /**
     * Codes 0 to 4 are consecutive, but MINUS jumps to 99, so code reading these values must not
     * treat them as a contiguous range.
     */
    public interface Decoration {
        int NON = 0;
        int DISCOUNT = 1;
        int REBATE = 2;
        int RECOMMEND = 3;
        int MINUS_NEW = 4;
        int MINUS = 99;
    }

    public interface Channel {
        String BAIFUBAO = "BaiduPay";
        String ALI_FAST = "AliFast";
        String ALI_KUAI = "AliKuai";
        String QQWALLET = "QQWallet";
        String TENCENT_WAP = "TencentWap";
        String RECHARGE_CARD = "RechargeCard";
        String MO9_CREDIT = "Mo9Credit";
        String BANKCARD = "BankCard";
        String CREDITCARD = "CreditCard";
        String WEIXIN = "WeixinWallet";
        String BEAN91 = "Bean91";
        String GAMECARD = "GameCard";
        String BAIDUBEAN = "BaiduBean";
        String KUBI = "Kubi";
        String YIBAOCASHCARD = "YiBaoCashCard";
    }

    public interface Group {
        String QUICKPAY = "QuickPay";
        String ALI = "AliPay";
        String QQWALLET = "QQWalletPay";
        /**
         * WEIXIN here has the same string as Channel.WEIXIN, so that value alone does not show
         * whether a channel or a group is meant.
         */
        String WEIXIN = "WeixinWallet";
        String TENCENT = "TencentPay";
        String RECHARGE_CARD = "RechargeCardPay";
        String GAMECARD = "GameCardPay";
        String BAIDUBEAN = "BaiduBeanPay";
        String FREE_BAIDUBEAN = "FreeBaiduBean";
        String KUBI = "KubiPay";
        String BEAN91 = "Bean91Pay";
        String YIBAOCASHCARD = "YiBaoCashCardPay";
        String MO9 = "Mo9Pay";
    }
}
