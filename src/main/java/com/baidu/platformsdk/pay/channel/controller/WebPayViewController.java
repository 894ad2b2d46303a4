/*
 * Hosts a WebView pay page and turns special result URLs into calls on a ResultCallback.
 * setPendingUrl must be called before onInitView, which configures the WebView and loads that URL
 * after passing it through UrlUtils.buildUrl, keeping the built URL for retries. Page progress
 * drives a loading view, and a load error switches to a retry view whose retry reloads the kept
 * URL. Navigation to any URL containing the action prefix is consumed; a pay-result action with a
 * numeric Result reports that code and its Message to the listener. Back presses report
 * CODE_CANCEL and are always consumed.
 */
package com.baidu.platformsdk.pay.channel.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.result.ResultCallback;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.BrowserUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResStringUtils;
import com.baidu.platformsdk.utils.UrlUtils;

import java.net.URLDecoder;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class WebPayViewController extends ViewController {
    private WebView webView;
    private PayCenterLoadingView loadingView;
    private ResultCallback resultListener;

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = 1;
    /**
     * Sent on back press; page results pass on whatever integer the Result parameter holds.
     */
    public static final int CODE_CANCEL = 1000;

    /**
     * Searched for anywhere in a navigation URL; the URL from this marker onwards is parsed as an
     * action.
     */
    private static final String ACTION_PREFIX = "BDP_91_SDK_ACTION=";
    private static final String PAY_RESULT_ACTION = "BDPPayResult";
    private static final String KEY_RESULT = "Result";
    private static final String KEY_MESSAGE = "Message";

    /**
     * Raw URL supplied before init; currentUrl holds the built URL last loaded and is what retry
     * reloads.
     */
    private String pendingUrl;
    private String currentUrl;

    public WebPayViewController(ViewControllerManager controllerManager) {
        super(controllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_paycenter_layout_webpay"), null);
        webView = (WebView) rootView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_web"));
        loadingView = (PayCenterLoadingView) rootView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_loading_bar"));
        return rootView;
    }

    @Override
    protected void onInitView(Activity activity, View rootView) {
        super.onInitView(activity, rootView);
        initWebSettings();
        loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Reloads the last built URL and shows the WebView again in place of the retry
                // view.
                reloadCurrentUrl();
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        loadUrl(pendingUrl);
    }

    private void initWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to BrowserUtils.openUrl instead of being fetched inside the
                // WebView.
                BrowserUtils.openUrl(WebPayViewController.this.getActivity(), url);
            }
        });
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setWebChromeClient(new CustomWebChromeClient());
        webView.setWebViewClient(new CustomWebClient());
        webView.requestFocus();
    }

    private class CustomWebChromeClient extends WebChromeClient {
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            return super.onJsAlert(webView, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is ignored while the retry view shows, so the spinner does not cover it;
            // progress 0 does nothing, 1 to 99 shows loading, and 100 hides it and reveals the
            // page.
            if (!loadingView.isRetryShown()) {
                if (newProgress > 0 && newProgress < 100) {
                    loadingView.showLoading();
                } else if (newProgress == 100) {
                    loadingView.hideLoading();
                    webView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url,
                                           boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    private class CustomWebClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load, so pages with certificate errors are not shown.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating to an intercepted URL; all other
            // URLs get default handling.
            if (interceptResult(url)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failed page is hidden and replaced by about:blank, so the WebView's own error
            // page does not show behind the retry view.
            loadingView.showRetry();
            webView.setVisibility(View.GONE);
            webView.clearView();
            webView.loadUrl("about:blank");
        }

        private boolean interceptResult(String url) {
            boolean ret = false;
            // Any URL holding the prefix is consumed, even when the action is not a pay result or
            // Result is not a number.
            if (url.indexOf(ACTION_PREFIX) != -1) {
                String actionUrl = url.substring(url.indexOf(ACTION_PREFIX));
                Pair<String, HashMap<String, String>> pair = parseActionUrl(actionUrl);
                if (pair.first.equals(PAY_RESULT_ACTION) == true) {
                    String result = pair.second.get(KEY_RESULT);
                    String message = pair.second.get(KEY_MESSAGE);
                    try {
                        LogUtils.info(getClass().getSimpleName(), "interceptResult url:" + actionUrl);
                        // A missing or non-numeric Result throws NumberFormatException, and then
                        // the listener is not called.
                        int resultValue = Integer.valueOf(result);
                        if (null != resultListener) {
                            resultListener.onResult(resultValue, message);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                ret = true;
            }
            return ret;
        }

        /**
         * 将支付结果生成结构
         * String  first :命令
         * HashMap second:命令参数
         */
        private Pair<String, HashMap<String, String>> parseActionUrl(String url) {
            // After the prefix is cut, the text is split on '&'. The first piece is the action;
            // each later piece is split at its first '=' and both halves are URL-decoded, and
            // pieces without '=' are skipped. For example
            // "BDP_91_SDK_ACTION=BDPPayResult&Result=1&Message=a%20b" gives action "BDPPayResult"
            // with Result "1" and Message "a b".
            StringBuffer sb = new StringBuffer(url);
            sb.delete(0, ACTION_PREFIX.length());
            String[] params = sb.toString().split("&");
            HashMap<String, String> parameter = new HashMap<String, String>(2);
            String action = "";
            if (params.length > 0) {
                action = params[0];
                for (int i = 1; i < params.length; i++) {
                    // The limit of 2 keeps any later '=' in the value, so "Message=a=b" stores
                    // "a=b".
                    String[] kvPairs = params[i].split("=", 2);
                    if (kvPairs.length == 2) {
                        parameter.put(URLDecoder.decode(kvPairs[0]), URLDecoder.decode(kvPairs[1]));
                    }
                }
            }
            return new Pair<String, HashMap<String, String>>(action, parameter);
        }
    }

    protected void loadUrl(String url) {
        String loadedUrl = UrlUtils.buildUrl(getContext(), url);
        LogUtils.info(this.getClass().getSimpleName(), "loadWebUrl :" + loadedUrl);
        // Before the view exists, the URL is built and logged but neither loaded nor kept as
        // currentUrl.
        if (webView != null) {
            currentUrl = loadedUrl;
            webView.loadUrl(loadedUrl);
        }
    }

    private void reloadCurrentUrl() {
        loadUrl(currentUrl);
    }

    public void setOnPayResultListener(ResultCallback listener) {
        resultListener = listener;
    }

    @Override
    public boolean onBackPressed() {
        // Cancel is reported with a localized message, and true is returned whether or not a
        // listener is set.
        if (null != resultListener) {
            resultListener.onResult(CODE_CANCEL,
                    ResStringUtils.getString(getContext(), "bdp_passport_pay_cancel"));
        }
        return true;
    }

    /**
     * Read once by onInitView, so it must be set before the view is initialised.
     */
    public void setPendingUrl(String url) {
        pendingUrl = url;
    }
}
