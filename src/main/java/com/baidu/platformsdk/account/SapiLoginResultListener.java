package com.baidu.platformsdk.account;

/**
 * 执行sapi登录的结果回调接口
 *
 */
public interface SapiLoginResultListener {

    /**
     * 执行sapi登录的结果回调方法
     *
     * @param errCode 错误码
     * @param body    收到登录请求的返回Response内容
     * @param userData 其他附加数据
     */
    void onCallback(int errCode, String body, Object userData);
}
