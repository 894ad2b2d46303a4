package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;

import com.baidu.platformsdk.account.SapiLoginResultListener;

/**
 * 百度通行证网页：3 找回密码，4 百度帐号登录，5 手机号注册，6 手机号登录；结果交给 {@link SapiLoginResultListener}
 */
public class SapiWebActivityNew extends WebActivity {

    public static final String EXTRA_MODE = "mode";

    private static SapiLoginResultListener pendingListener;

    public static void show(Activity activity, int mode) {
        show(activity, mode, null);
    }

    public static void show(Activity activity, int mode, SapiLoginResultListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(activity, SapiWebActivityNew.class);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivity(intent);
    }

    public int getMode() {
        return getIntent().getIntExtra(EXTRA_MODE, 0);
    }

    /** 通行证网页给出结果：交给调用方并关闭 */
    public void deliverResult(int errCode, String body, Object userData) {
        SapiLoginResultListener listener = pendingListener;
        pendingListener = null;
        finish();
        if (listener != null) {
            listener.onCallback(errCode, body, userData);
        }
    }
}
