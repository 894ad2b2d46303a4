package com.baidu.platformsdk.pay.channel.qqwallet;

import com.baidu.platformsdk.pay.coder.JumpUrlResult;

/**
 * QQ钱包下单结果：充值订单号与支付页地址
 */
public class QqWalletPayResult extends JumpUrlResult {
}
