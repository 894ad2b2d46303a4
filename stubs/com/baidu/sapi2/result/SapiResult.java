/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): the code and message every passport result carries.
 */
package com.baidu.sapi2.result;

public class SapiResult {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CAPTCHA_REQUIRED = 6;

    public int resultCode;
    public String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
