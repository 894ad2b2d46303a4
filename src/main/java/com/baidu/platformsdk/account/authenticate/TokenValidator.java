package com.baidu.platformsdk.account.authenticate;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.account.coder.LoginUser;

/**
 * 百度帐号自动登录前检查本地凭证：正式帐号须带有 BDUSS
 */
public class TokenValidator {

    public static boolean isValid(Context context, LoginUser user) {
        return user.isGuest() || !TextUtils.isEmpty(user.getBaiduBduss());
    }
}
