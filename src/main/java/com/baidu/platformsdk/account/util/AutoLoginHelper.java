/*
 * Builds auto-login credentials from the saved preferences. Returns null when the stored
 * subscriber ID differs from the current one, or when either credential is missing.
 */
package com.baidu.platformsdk.account.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.utils.ScreenUtils;

/**
 * 自动登陆
 *
 */
public class AutoLoginHelper {

	public static AutoLoginInfo getAutoLoginInfo(Context context){
        AutoLoginInfo info = null; // 预备返回的登录信息
        
        // 首先判断sim卡
        String sim = ScreenUtils.getSubscriberId(context);
        String oldSim  = AccountPrefs.getSimNum(context);
        
        // The mismatch check runs only when both values exist; if either is null, the method goes
        // on to the credential check.
        if (sim != null && oldSim != null && !sim.equals(oldSim)) { // sim 不同，不支持自动登录
            return null;
        }
        
        String userName = AccountPrefs.getUserName(context);
        String autoLoginSign = AccountPrefs.getAutoLoginSign(context);
        // Both name and sign must be non-empty, or null is returned.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(autoLoginSign)) {
            info = new AutoLoginInfo();
            info.setUserName(userName);
            info.setAutoLoginSign(autoLoginSign);
        }
        
        return info;
	}
}
