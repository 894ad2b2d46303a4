package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * 百度通行证登录需要的附加操作（如安全验证）的网页；完成时以 RESULT_OK 返回
 */
public class SapiLoginProxyActivity extends WebActivity {

    public static void show(Activity activity, String title, String url, int requestCode) {
        Intent intent = new Intent(activity, SapiLoginProxyActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 附加操作完成 */
    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
