/*
 * Stand-in for the Baidu passport SDK (com.baidu.sapi2): callback of sending an SMS register code.
 */
package com.baidu.sapi2.callback;

import com.baidu.sapi2.result.GetRegCodeResult;

public interface GetRegCodeCallback extends SapiCallback<GetRegCodeResult> {
    void onPhoneNumberExist(GetRegCodeResult result);
}
