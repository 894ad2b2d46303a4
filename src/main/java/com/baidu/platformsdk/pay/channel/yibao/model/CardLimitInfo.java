package com.baidu.platformsdk.pay.channel.yibao.model;

import com.baidu.platformsdk.pay.channel.yibao.common.CardIdGroups;

/**
 * 快捷支付支持的卡类型 id（即 CardIdGroups，卡支付流程按 CardIdGroups 读取）
 */
public class CardLimitInfo extends CardIdGroups {
}
