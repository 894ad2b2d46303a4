/*
 * Callback delivering a bind result together with the entered verification code.
 */
package com.baidu.platformsdk.pay.channel.yibao.common;

import com.baidu.platformsdk.pay.coder.BindCardResult;

public interface VerifyCodeListener {
    void onValidVerifyCode(BindCardResult data, String code);
}
