package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.action.AccountActions;
import com.baidu.platformsdk.utils.ToastUtils;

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
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || !url.startsWith(config.getCallbackUrl())) {
                    return false;
                }
                // 授权完成：回调地址带回的参数交给平台登录
                String query = Uri.parse(url).getEncodedQuery();
                AccountActions.startThirdPartyLogin(ThirdPartyLoginActivity.this, config.getPlatformType(), query,
                        new ICallback<Object>() {
                            @Override
                            public void onCallback(int resultCode, String resultDesc, Object data) {
                                if (resultCode != 0 && resultCode != AccountActions.RESULT_CODE_37100 && resultCode != AccountActions.RESULT_CODE_37101 && resultCode != AccountActions.RESULT_CODE_37103) {
                                    ToastUtils.show(ThirdPartyLoginActivity.this, resultDesc);
                                }
                                finishWithResult(resultCode, data instanceof Parcelable ? (Parcelable) data : null);
                            }
                        });
                return true;
            }
        });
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
