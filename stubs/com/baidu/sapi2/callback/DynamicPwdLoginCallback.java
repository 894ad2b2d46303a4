/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): callback of a phone + SMS code login.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.DynamicPwdLoginResult;

public interface DynamicPwdLoginCallback extends SapiCallback<DynamicPwdLoginResult> {
}
