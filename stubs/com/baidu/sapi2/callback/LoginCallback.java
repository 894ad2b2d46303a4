/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): callback of an account + password login.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.LoginResult;

public interface LoginCallback extends SapiCallback<LoginResult> {
    void onCaptchaRequired(LoginResult result);

    void onProxyActionRequired(LoginResult result);

    void onLoginTypeConflict(LoginResult result);
}
