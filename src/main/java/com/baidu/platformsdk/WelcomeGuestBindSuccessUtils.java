package com.baidu.platformsdk;

import android.content.Context;

import com.baidu.platformsdk.utils.ResStringUtils;
import com.baidu.platformsdk.utils.ToastUtils;

/**
 * 游客升级成功后的欢迎提示
 */
public class WelcomeGuestBindSuccessUtils {

    public static void show(Context context, BDPlatformUser user, String message) {
        String name = user == null ? "" : user.getDisplayName();
        ToastUtils.show(context, ResStringUtils.format(context, "bdp_account_welcome_upgrade", name, message));
    }
}
