/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): result of fetching a captcha: the PNG image.
 */
package com.baidu.sapi2.result;

public class GetCaptchaResult extends SapiResult {
    public byte[] captchaImage;
}
