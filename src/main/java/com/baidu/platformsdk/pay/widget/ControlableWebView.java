package com.baidu.platformsdk.pay.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.AccountNameMask;
import com.baidu.platformsdk.utils.DownloadUtils;
import com.baidu.platformsdk.utils.ScreenUtils;
import com.baidu.platformsdk.utils.UrlUtils;

@SuppressLint("SetJavaScriptEnabled")
public class ControlableWebView extends LinearLayout {

    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout controlBar;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView refreshButton;

    /**
     * True from onPageStarted until onPageFinished; the refresh button reads it to choose between
     * stopping the load and reloading.
     */
    private boolean loading;

    private OnWebViewTitleListener titleListener;

    public ControlableWebView(Activity activity) {
        super(activity);
        init(activity);
    }

    public interface OnWebViewTitleListener {
        void onTitleReceive(String title);
    }

    public ControlableWebView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        init(activity);
    }

    /**
     * Height recorded at the last global layout pass; -1 means none yet, so the first pass always
     * counts as a change and schedules one relayout.
     */
    private int lastWebViewHeight = -1;

    private void init(Activity activity) {

        setOrientation(VERTICAL);

        // Zero height with weight 1 gives the WebView all vertical space left after the progress
        // bar and the control bar are measured.
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        webParams.weight = 1;

        webView = new WebView(activity);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 为 webview 设置默认缩放比例
        webView.setInitialScale(25);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            // Returning true keeps the WebView from loading the URL itself, so both special
            // schemes below are consumed here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean isDone = false;

                if (url != null && url.startsWith("sms:")) {

                    // Removes the scheme text, so sms:12345 yields the number 12345; an empty
                    // message body is passed on.
                    String number = url.replace("sms:", "");
                    String content = "";

                    sendSms(number, content);

                    isDone = true;
                } else if (url != null && url.startsWith("wtai://wp/mc")) {
                    String[] part = url.split(";", 2);
                    if (part.length >= 2) {
                        AccountNameMask.callPhone(getContext(), part[1]);
                    }

                    isDone = true;
                } else {
                    // Every other URL gets the default WebViewClient decision.
                    isDone = super.shouldOverrideUrlLoading(view, url);
                }
                return isDone;
            }

            // Loading is set before the icon swap so a tap during the load stops it; the bar is
            // reset to 0 and shown.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                loading = true;

                // 加载中停止按钮
                refreshButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_4"));
                // Back and forward are refreshed on both start and finish because the history
                // changes as pages load.
                updateNavigationButtons();

                showProgress();

                super.onPageStarted(view, url, favicon);
            }

            // After this the refresh button reloads instead of stopping, and the progress bar is
            // hidden.
            @Override
            public void onPageFinished(WebView view, String url) {

                loading = false;

                // 显示为刷新按钮
                refreshButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_5"));
                updateNavigationButtons();

                hideProgress();

                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress arrives as 0 to 100, which matches the bar's max set further down.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Titles are dropped while no listener is set.
                if (titleListener != null) {
                    titleListener.onTitleReceive(title);
                }
            }
        });

        // 高度变化后延迟重新布局 web view
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only a real change in height schedules work, so later layout passes at the same
                // height queue nothing.
                if (lastWebViewHeight != webView.getHeight()) {
                    lastWebViewHeight = webView.getHeight();

                    // The relayout is posted to run 300 ms later on the WebView's queue instead of
                    // being requested inside the layout callback.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.requestLayout();
                        }
                    }, 300);
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setPadding(5, 5, 5, 20);
        addView(webView, webParams);

        // The bar is a fixed 5 pixels tall, not 5 dp, so its size varies with screen density.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 5);
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(getContext().getResources().getDrawable(ResourceUtils.getDrawableId(getContext(), "bdp_web_progressbar")));

        progressBar.setMax(100);
        addView(progressBar, progressParams);

        LinearLayout.LayoutParams controlBarParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlBar = new LinearLayout(getContext());
        int padding = ScreenUtils.dip2px(getContext(), 0);
        controlBar.setPadding(padding, padding, padding, padding);
        controlBar.setGravity(Gravity.CENTER);
        controlBar.setBackgroundResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_bg_bbs_menu"));

        addView(controlBar, controlBarParams);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Back and forward get their icons from updateNavigationButtons at the end of init;
        // refresh starts with the idle drawable.
        backButton = new ImageView(getContext());

        forwardButton = new ImageView(getContext());

        refreshButton = new ImageView(getContext());
        refreshButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_5"));

        controlBar.addView(backButton, buttonParams);
        controlBar.addView(forwardButton, buttonParams);
        controlBar.addView(refreshButton, buttonParams);

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The bar is hidden before moving through history; onPageStarted shows it again if
                // the move starts a load.
                hideProgress();
                webView.goBack();
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hideProgress();
                webView.goForward();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Acts as stop while a page loads and as reload otherwise, based on the flag kept
                // by the WebViewClient.
                if (loading) {
                    webView.stopLoading();
                } else {
                    webView.reload();
                }
            }
        });
        // Downloads started by pages go to DownloadUtils with only the URL; user agent, content
        // disposition, MIME type and length are not passed on.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadUtils.startDownload(getContext(), url);
            }
        });

        // Sets the initial icons and enabled state before any page has loaded.
        updateNavigationButtons();
    }

    private void sendSms(String number, String message) {
        // Opens a compose screen for the number through ACTION_SENDTO with a smsto: URI.
        Uri uri = Uri.parse("smsto:" + number);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        try {
            getContext().startActivity(i);
        } catch (ActivityNotFoundException e) {
            // 设备无可处理短信的应用
        }

    }

    /**
     * Returns false without touching the page when there is no back history, so the caller can
     * handle the back action itself.
     */
    public boolean goBackIfPossible() {
        if (webView.canGoBack()) {
            hideProgress();
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Progress is reset to 0 first so a new load does not briefly show the previous page's final
     * value.
     */
    private void showProgress() {
        progressBar.setProgress(0);
        progressBar.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Each button's enabled state and icon follow canGoBack and canGoForward, using the _disable
     * drawable when that direction is unavailable.
     */
    private void updateNavigationButtons() {
        if (webView.canGoBack()) {
            backButton.setEnabled(true);
            backButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_0"));
        } else {
            backButton.setEnabled(false);
            backButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_0_disable"));
        }

        if (webView.canGoForward()) {
            forwardButton.setEnabled(true);
            forwardButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_1"));
        } else {
            forwardButton.setEnabled(false);
            forwardButton.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_web_menu_bbs_1_disable"));
        }
    }

    /**
     * Landscape gives the bar 36 dp and any other orientation value 44 dp; the new params replace
     * the WRAP_CONTENT height set in init.
     */
    public void setControlBarHeight(int orientation) {
        LayoutParams params;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(getContext(), 36));
            controlBar.setLayoutParams(params);
        } else {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(getContext(), 44));
            controlBar.setLayoutParams(params);
        }

    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * The URL first goes through UrlUtils.buildUrl; a null current URL always loads, and an exact
     * match with the built URL skips the load, so repeated calls with one address do not reload
     * the page.
     */
    public void loadUrl(String url) {
        String complete_url = UrlUtils.buildUrl(getContext(), url);

        if (webView.getUrl() == null || !webView.getUrl().equals(complete_url)) {
            webView.loadUrl(complete_url);
        }
    }

    public void setControlBarVisibility(int visibility) {
        controlBar.setVisibility(visibility);
    }

    public void setOnWebViewTitleListener(OnWebViewTitleListener listener) {
        this.titleListener = listener;
    }

    /**
     * Detaches the WebView, progress bar and control bar from this layout; the fields still hold
     * their references.
     */
    public void clearViews() {
        this.removeAllViews();
    }
}
