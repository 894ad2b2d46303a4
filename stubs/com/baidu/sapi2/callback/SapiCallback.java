/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2, a sign-in service not served here):
 * the callback every passport call answers through: onStart, one outcome, onFinish, on the main thread.
 */
package com.baidu.sapi2.callback;

public interface SapiCallback<R> {
    void onStart();

    void onFinish();

    void onSuccess(R result);

    void onFailure(R result);
}
