/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): callback of sending an SMS login code.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetDynamicPwdResult;

public interface GetDynamicPwdCallback extends SapiCallback<GetDynamicPwdResult> {
    void onCaptchaRequired(GetDynamicPwdResult result);
}
