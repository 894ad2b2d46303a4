/*
 * Callback asking for a phone verification code for a bind result.
 */
package com.baidu.platformsdk.pay.channel.yibao.common;

import com.baidu.platformsdk.pay.coder.BindCardResult;

public interface VerifyPhoneCodeListener {
    void onRequestVerifyPhoneCode(BindCardResult data);
}
