package com.baidu.platformsdk.pay.result;

/**
 * 支付结果回调接口
 */
public interface ResultCallback {

    /**
     * 处理支付结果
     *
     * @param resultCode 结果码
     * @param attachment 附加参数
     */
    void onResult(int resultCode, String attachment);

}
