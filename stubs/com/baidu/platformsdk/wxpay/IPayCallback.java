/*
 * Stand-in for the WeChat pay plugin (com.baidu.platformsdk.wxpay, a separate plugin apk not
 * served here): the result of a plugin call: code 0 success, 2 fail, 3 cancel (pay); 0/1 (update).
 */
package com.baidu.platformsdk.wxpay;

public interface IPayCallback {
    void onCallback(int code, String msg);
}
