package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.baidu.platformsdk.account.coder.ThirdPartyConfig;

/**
 * 第三方帐号（QQ、人人……）授权登录网页；结果放在
 * set_result_intent_key_result_code（0 / 37100 / 37101 / 37103）和 set_result_intent_key_result_data
 */
public class ThirdPartyLoginActivity extends WebActivity {

    public static final String EXTRA_CONFIG = "config";
    public static final String KEY_RESULT_CODE = "set_result_intent_key_result_code";
    public static final String KEY_RESULT_DATA = "set_result_intent_key_result_data";

    protected ThirdPartyConfig config;

    public static void showForResult(Activity activity, int requestCode, ThirdPartyConfig config) {
        Intent intent = new Intent(activity, ThirdPartyLoginActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra("url", config.getLoginUrl());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        config = getIntent().getParcelableExtra(EXTRA_CONFIG);
        super.onCreate(savedInstanceState);
    }

    /** 登录完成：结果返回给调用方 */
    public void finishWithResult(int resultCode, Parcelable data) {
        Intent intent = new Intent();
        intent.putExtra(KEY_RESULT_CODE, resultCode);
        intent.putExtra(KEY_RESULT_DATA, data);
        setResult(RESULT_OK, intent);
        finish();
    }
}
