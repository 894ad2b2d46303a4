package com.bridetra.platform.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridetra.platform.BridetraSdk;
import com.bridetra.platform.CallbackRegistry;
import com.bridetra.platform.b.ContainerLauncher;
import com.bridetra.platform.b.EventType;
import com.bridetra.platform.b.ViewType;
import com.bridetra.platform.ui.dialog.DialogManager;

/**
 * 运营 H5 页面（热门游戏、banner、公告链接）的容器
 */
public class DKContainerActivity extends Activity {
    public static Activity currentActivity;

    private WebView webView;
    private ContainerLauncher launcher;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        launcher = BridetraSdk.getInstance().getActivityLauncher();
        launcher.setContainer(this);
        DialogManager.getInstance().setActivity(this);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                launcher.dispatchEvent(ViewType.VT_BDExtendView, EventType.ET_LoadFailedByNetwork, failingUrl, errorCode);
            }
        });
        setContentView(webView);

        Object info = null;
        Bundle bundle = getIntent().getBundleExtra("dk_autologin_info");
        if (bundle != null) {
            info = bundle.getSerializable("dk_autologin_info");
        }
        if (info == null) {
            info = getIntent().getStringExtra("dk_operate_url");
        }
        showView(viewType(getIntent().getIntExtra("sdk_view_id", ViewType.VT_BDExtendView.getValue())), info);
    }

    private static ViewType viewType(int value) {
        for (ViewType t : ViewType.values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        return ViewType.VT_BDExtendView;
    }

    /**
     * 显示页面：info 为地址时加载它
     */
    public void showView(ViewType type, Object info) {
        if (info instanceof String) {
            webView.loadUrl((String) info);
        }
    }

    public String getUrl() {
        return webView.getUrl();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            launcher.dispatchEvent(ViewType.VT_BDExtendView, EventType.ET_BackToLastView, null, 0);
        }
    }

    @Override
    protected void onDestroy() {
        if (launcher.getContainer() == this) {
            launcher.setContainer(null);
        }
        if (currentActivity == this) {
            currentActivity = null;
        }
        DialogManager.getInstance().setActivity(null);
        CallbackRegistry.remove(getIntent().getIntExtra("sdk_callback_id", 0));
        webView.destroy();
        super.onDestroy();
    }
}
