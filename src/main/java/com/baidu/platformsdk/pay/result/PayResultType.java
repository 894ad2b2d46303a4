package com.baidu.platformsdk.pay.result;

/**
 * 结果显示类型
 */
public enum PayResultType {

    /** 支付成功 */
    success,

    /** 支付失败 */
    fail,

    /** 支付已提交，结果未知 */
    submit,

    /** 支付取消 */
    cancel,

    /** 不支持 */
    notSupport,

}
