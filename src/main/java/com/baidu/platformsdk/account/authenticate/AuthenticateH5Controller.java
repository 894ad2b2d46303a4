package com.baidu.platformsdk.account.authenticate;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthInfo;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;

/**
 * H5实名认证页面：页面通过 JS 接口 BDPlatformAuth 回传认证结果（onSuccess(json)）或关闭（close()）
 */
public class AuthenticateH5Controller extends ViewController {

    public static final String JS_INTERFACE = "BDPlatformAuth";

    public interface OnActionListener {
        void onClose();

        void onSuccess(RealNameAuthInfo result);
    }

    private String url;
    private String accessToken;
    private String authFlag;
    private OnActionListener listener;
    private WebView webView;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AuthenticateH5Controller(ViewControllerManager manager, String url, String accessToken,
                                    String authFlag, OnActionListener listener) {
        super(manager);
        this.url = url;
        this.accessToken = accessToken;
        this.authFlag = authFlag;
        this.listener = listener;
    }

    @Override
    protected View onCreateView(Activity activity) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onSuccess(final String json) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        RealNameAuthInfo info = RealNameAuthInfo.fromJson(json);
                        if (info != null) {
                            listener.onSuccess(info);
                        } else {
                            listener.onClose();
                        }
                    }
                });
            }

            @JavascriptInterface
            public void close() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClose();
                    }
                });
            }
        }, JS_INTERFACE);
        return webView;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        webView.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("AccessToken", accessToken)
                .appendQueryParameter("From", authFlag).build().toString());
    }

    @Override
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            listener.onClose();
        }
        return true;
    }
}
