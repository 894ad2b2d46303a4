/*
 * Builds and shows the SDK's modal dialogs: a scrolling notice list, a login action notice shown
 * either as text or as a web page, an exit dialog with paged ad banners or ad grids, and prompts
 * for the float view, updates and downloads without Wi-Fi. One DialogManager instance holds the
 * state these dialogs share: confirmation flags that dismiss listeners read back, the ad page
 * index, and the open web action notice that page script can close through WebJsBridge. Several
 * dialogs report the user's choice only through a dismiss listener, so their buttons set a flag or
 * do their work and then dismiss. The action notice reads its content from SharedPrefs keys
 * starting with "dk_actionanno_" and removes all six keys once the user closes it. After that,
 * showActionDialog finds no stored type and calls the close callback straight away.
 */
package com.bridetra.platform.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.bridetra.platform.BridetraSdk;
import com.bridetra.platform.ExitCallback;
import com.bridetra.platform.RequestSender;
import com.bridetra.platform.adapter.BackAdGridAdapter;
import com.bridetra.platform.adapter.DkPagerAdapter;
import com.bridetra.platform.adapter.NoticeAdapter;
import com.bridetra.platform.bean.BackADInfo;
import com.bridetra.platform.bean.NoticeItem;
import com.bridetra.platform.floatview.FloatView;
import com.bridetra.platform.floatview.FloatViewCallback;
import com.bridetra.platform.listener.PlatformActionListener;
import com.bridetra.platform.response.RequestHolder;
import com.bridetra.platform.statistic.StatisticReporter;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.update.StatusCallback;
import com.bridetra.platform.util.ApkDownloader;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.bridetra.platform.util.ScreenUtils;
import com.bridetra.platform.util.SharedPrefs;
import com.bridetra.platform.util.StorageUtils;
import com.bridetra.platform.util.UrlConstants;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton: every caller of getInstance gets the same object, so the flag, page
 * and dialog fields below are shared by all the dialogs it shows in the process.
 */
public class DialogManager extends BaseDialogManager {
    /**
     * Private so getInstance is the only way to obtain the manager.
     */
    private DialogManager() {
    }

    /**
     * Double-checked locking: the unsynchronised first check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from each
     * creating an instance. The pattern depends on the field being volatile.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reports login state 1004 through RequestSender first, then finishes the registered activity
     * and broadcasts the close action through finishAndNotifyClose.
     */
    public void exitSdk() {
        RequestSender.send(
                RequestHolder.getBuilder().buildLoginState(1004,
                        null, null, null));
        finishAndNotifyClose();
    }

    /**
     * Finishes the activity passed to setActivity, if one was set. The close broadcast is sent on
     * the SDK's context in every case, so receivers hear about it even when no activity was
     * registered.
     */
    public void finishAndNotifyClose() {
        if (activity != null) {
            activity.finish();
        }

        // The intent carries only the action "com.bridetra.close" and no extras, so receivers can
        // tell nothing from it except that the SDK is closing.
        Intent intent = new Intent();
        intent.setAction("com.bridetra.close");
        BridetraSdk.getInstance().getContext().sendBroadcast(intent);
    }

    /**
     * Stores the activity that finishAndNotifyClose will finish; the reference is kept until
     * replaced by another call.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * volatile so that a thread reading the field outside the lock in getInstance sees a fully
     * constructed object.
     */
    private static volatile DialogManager instance = null;
    private Handler handler = new Handler();

    /**
     * Reset to false each time showFloatViewDialog runs and set to true only by its confirm
     * button; the dismiss listener hands the value to the FloatViewCallback.
     */
    boolean floatViewConfirmed = false;
    /**
     * With updateCloseClicked, records which button closed the update dialog. Each of its three
     * buttons sets both flags before dismissing, and the dismiss listener passes both to
     * StatusCallback.
     */
    boolean updateNextTimeClicked = false;
    boolean updateCloseClicked = false;
    boolean noticeShown = false;
    /**
     * Plays the same role for showNoWifiDialog: cleared before the dialog shows, set only by its
     * confirm button, read by its dismiss listener.
     */
    boolean nowifiConfirmed = false;
    /**
     * Reset to 0 by showBackDialog and incremented once per grid page while pages are built, which
     * gives each BackAdGridAdapter its page number; afterwards the pager listener overwrites it
     * with the selected page.
     */
    int pageIndex;
    /**
     * Collects the ads of the grid page being built in showBackDialog; after a full page it is
     * replaced by a new list, so each built adapter keeps its own list.
     */
    List<BackADInfo> pageAdInfos;
    private Activity activity;
    /**
     * Kept as a field so WebJsBridge.closeLoginAdDialog can dismiss the web action notice from
     * page script; the bridge sets it back to null after dismissing.
     */
    private Dialog actionNoticeDialog;

    /**
     * 显示公告
     */
    public void showNoticeDialog(final Context context, final List<NoticeItem> noticeList, double noticeRatio) {
        // Touches outside the dialog do not close it; the close icon dismisses it, and since
        // cancelable is not changed the back key still can.
        final Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(context, "dk_dialog_style_notice"));
        dialog.setCanceledOnTouchOutside(false);
        int min_margin = ScreenUtils.dipToPx(context, 25);
        int w = 0;
        int h = 0;
        // isLandscape is inherited from BaseDialogManager and picks the portrait or landscape
        // layout; both layouts must contain the view ids looked up below.
        if (!isLandscape()) {
            dialog.setContentView(ResourceUtils.getLayoutId(context, "dk_dialog_errornotice_port"));
            h = ScreenUtils.getScreenHeight(context) - min_margin * 2;
        } else {
            dialog.setContentView(ResourceUtils.getLayoutId(context, "dk_dialog_errornotice"));
            w = ScreenUtils.getScreenWidth(context) - min_margin * 2;
        }

        // 初始化view
        final TextView nextTitle = (TextView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_tv_nexttitle"));
        ImageView close = (ImageView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_iv_notice_close"));


        // 展示第一个公告
        final ListView listView = (ListView) dialog.findViewById(ResourceUtils.getId(context, "bd_lv_notice"));
        // The list shows every notice; the next label previews the first notice not yet on screen,
        // which at the start is the second one, index 1.
        listView.setAdapter(new NoticeAdapter(context, noticeList));
        // With a single notice there is nothing further to preview, so the label is hidden.
        if (noticeList.size() > 1) {
            nextTitle.setVisibility(View.VISIBLE);
            nextTitle.setText("下一条：" + noticeList.get(1).getText());
        } else {
            nextTitle.setVisibility(View.GONE);
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 第一个可见的位置
                int first = firstVisibleItem;
                // 可见的item 是哪几项
                int end = firstVisibleItem + visibleItemCount;
                // end is the index just past the last visible row, which is the first notice not
                // yet shown. Example: with 5 notices and rows 0 and 1 visible, end is 2, so the
                // label previews notice 2 and its tag becomes 0; once rows 3 and 4 are visible end
                // is 5 and the label is hidden.
                if (end >= noticeList.size()) {
                    nextTitle.setVisibility(View.GONE);
                } else {
                    nextTitle.setVisibility(View.VISIBLE);
                    // In this branch end is already below the list size, so get(end) stays in
                    // range.
                    if (end <= noticeList.size()) {
                        nextTitle.setText("下一条：" + noticeList.get(end).getText());
                        // The tag keeps the first visible position for the label's click handler.
                        nextTitle.setTag(first);
                    }
                }
            }
        });

        //点击关闭图片关闭按钮
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        nextTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the row after the current first visible row as the new top, so each tap
                // moves the list on by one notice.
                listView.setSelection(((Integer) nextTitle.getTag()) + 1);
            }
        });

        dialog.show();
    }

    /**
     * 行为公告入口
     */
    public void showActionDialog(Context context, FloatView.CloseCallback callback) {
        // Without a context nothing is shown and the callback is not called either.
        if (context == null)
            return;
        // The stored type selects the form: "1" opens the text dialog and "2" the web dialog. An
        // empty or any other value shows nothing and calls onClose at once, so the caller's flow
        // continues.
        String actionType = SharedPrefs.getInstance(context).getString("dk_actionanno_actiontype");

        if (TextUtils.isEmpty(actionType)) {
            if (callback != null)
                callback.onClose();
            return;
        }
        if (actionType.equals("1")) {
            showTextActionDialog(context, callback);
        } else if (actionType.equals("2")) {
            showWebActionDialog(context, callback);
        } else {
            if (callback != null)
                callback.onClose();
        }

        //上报行为公告出现
        StatisticReporter.getInstance().trackEvent("73");
        // Reached for every non-empty type, including unknown ones and a web notice whose URL
        // turns out empty, so the show event is tracked even when no dialog appeared.
        StatisticReporter.getInstance().attach(context, "cp_login_ad_show");
    }

    /**
     * 行为公告H5
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void showWebActionDialog(Context context, final FloatView.CloseCallback callback) {
        // Assigned to the field before any setup so the JavaScript bridge created below can
        // dismiss this dialog.
        actionNoticeDialog = new Dialog(context, ResourceUtils.getStyleId(context, "dk_dialog_style_actionnotice"));
        if (!isLandscape())
            actionNoticeDialog.setContentView(ResourceUtils.getLayoutId(context, "dk_dialog_actionnotice_h5_port"));
        else
            actionNoticeDialog.setContentView(ResourceUtils.getLayoutId(context, "dk_dialog_actionnotice_h5_land"));
        WebView webView = (WebView) actionNoticeDialog.findViewById(ResourceUtils.getId(context,
                "wv_actionnotice_content"));
        // The same URL is loaded below and also decides, by host, which links stay inside the
        // WebView.
        String noticeUrl = SharedPrefs.getInstance(context).getString("dk_actionanno_actionnoticeurl");
        actionNoticeDialog.setCanceledOnTouchOutside(false);
        // Any dismissal, whether by the back key, by page script or by a bridge action, removes
        // all six stored notice keys before notifying the caller, so the same notice is not shown
        // again.
        actionNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SharedPrefs.getInstance(context).remove("dk_actionanno_time");
                SharedPrefs.getInstance(context).remove("dk_actionanno_title");
                SharedPrefs.getInstance(context).remove("dk_actionanno_content");
                SharedPrefs.getInstance(context).remove("dk_actionanno_link");
                SharedPrefs.getInstance(context).remove("dk_actionanno_actionnoticeurl");
                SharedPrefs.getInstance(context).remove("dk_actionanno_actiontype");
                //调入回调
                if (callback != null)
                    callback.onClose();
            }
        });
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to call the bridge methods; DOM storage and the app
        // cache let the page keep its state and cached resources.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A fully transparent background lets the dialog style show around the page's own content.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // JS 桥只给公告站点的页面：其他站点的页面交给浏览器打开
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(noticeUrl).getHost())) {
                    return false;
                }
                // FLAG_ACTIVITY_NEW_TASK lets the view's context start the activity even when it
                // is not an Activity; returning true stops the WebView from loading the link
                // itself.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        });
        // Exposes a WebJsBridge to page script under the name "BaiDuMobileGameJsBridge"; only its
        // methods marked @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(new WebJsBridge(context), "BaiDuMobileGameJsBridge");
        // With no URL there is nothing to show: the caller is told to continue and the dialog is
        // never shown, so its dismiss listener does not run and the stored keys remain.
        if (TextUtils.isEmpty(noticeUrl)) {
            if (callback != null)
                callback.onClose();
            return;
        }
        webView.loadUrl(noticeUrl);
        actionNoticeDialog.show();

    }


    /**
     * An inner class rather than a static one so its methods can reach the singleton's
     * actionNoticeDialog. Each user action tracks a click, does its work and then closes the
     * notice, which triggers the dismiss listener that clears the stored keys.
     */
    public class WebJsBridge {
        private Context context;

        /**
         * The context is kept for package lookups, starting activities and statistics in the
         * methods below.
         */
        public WebJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public boolean isHorizontalScreen() {
            return BridetraSdk.getInstance().isLandscape();
        }

        @JavascriptInterface
        public void closeLoginAdDialog() {
            // The guard makes repeated calls, or calls after the notice already closed, do
            // nothing; nulling the field afterwards means a later web notice starts from a clean
            // state.
            if (actionNoticeDialog != null && actionNoticeDialog.isShowing()) {
                actionNoticeDialog.dismiss();
                actionNoticeDialog = null;
            }
        }

        @JavascriptInterface
        public synchronized void downloadGame(final String packageName,
                                              final String gameName,
                                              final String gameId,
                                              final String versionName,
                                              final String downloadUrl,
                                              final String icon,
                                              final String extraValue) {
            //上报行为公告的点击事件
            StatisticReporter.getInstance().trackEvent("72");
            StatisticReporter.getInstance().attach(context, "cp_login_ad_click");

            // 下载
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed;
                // the catch only logs, and execution falls through to the download path below.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        packageName, 0);
                // 已安装，直接运行
                if (packageInfo != null) {
                    // An installed game is opened through its launcher intent. If it has none,
                    // nothing starts; either way the method returns here without downloading or
                    // closing the notice.
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                            packageName);
                    if (intent != null)
                        context.startActivity(intent);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // downloadInSdk chooses between the BDGameSDK download and ApkDownloader. On a
            // connection other than Wi-Fi the SDK path first asks the user, and the download
            // starts only if they confirm.
            if (UrlConstants.downloadInSdk) {
                if (!StorageUtils.isWifiConnected(context)) {
                    DialogManager.getInstance().showNoWifiDialog(context, new ConfirmCallback() {
                        @Override
                        public void onConfirm(boolean isConfirm) {
                            if (isConfirm) {
                                BDGameSDK.downLoad(packageName, gameName, gameId, versionName, downloadUrl, icon);
                            }
                        }
                    });
                } else {
                    BDGameSDK.downLoad(packageName, gameName, gameId, versionName, downloadUrl, icon);
                }
            } else {
                ApkDownloader.downloadApk(context, downloadUrl);
            }

            // Runs right after the download starts or the Wi-Fi prompt appears, so the notice
            // closes without waiting for the user's answer to that prompt.
            closeLoginAdDialog();
        }

        @JavascriptInterface
        public void jumpToH5(String url) {
            //上报行为公告的点击事件
            StatisticReporter.getInstance().trackEvent("72");
            StatisticReporter.getInstance().attach(context, "cp_login_ad_click");

            // Opens the URL as an operate page in the SDK's container activity; when url is empty
            // the extra is left out and the container gets only the function code.
            Intent intent = new Intent(context, DKContainerActivity.class);
            intent.putExtra("function_code",
                    PlatformActionListener.FUNCTION_OPERATE_PAGE);
            if (!TextUtils.isEmpty(url))
                intent.putExtra("dk_operate_url", url);
            BridetraSdk.getInstance().getActivityLauncher()
                    .launch(context, intent, null);

            closeLoginAdDialog();
        }

        @JavascriptInterface
        public void openBrowser(String url) {
            //上报行为公告的点击事件
            StatisticReporter.getInstance().trackEvent("72");
            StatisticReporter.getInstance().attach(context, "cp_login_ad_click");

            //开启浏览器
            Uri uri = Uri.parse(url);
            // Hands the URL to whichever app handles ACTION_VIEW for it, then closes the notice.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            closeLoginAdDialog();
        }
    }

    /**
     * 显示活动公告文字框
     */
    private void showTextActionDialog(Context context, final FloatView.CloseCallback callback) {
        // Not cancelable, so neither the back key nor an outside touch closes it; the close button
        // is the way out and it clears the stored keys before dismissing.
        final Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(context, "dk_dialog_style_actionnotice"));
        dialog.setCancelable(false);
        // Every dismissal reports to the caller, which lets it continue after the notice.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //调入回调
                if (callback != null)
                    callback.onClose();
            }
        });
        if (!isLandscape())
            dialog.setContentView(ResourceUtils.getLayoutId(context, "dk_dialog_actionnotice_port"));
        else
            dialog.setContentView(ResourceUtils.getLayoutId(context, "dk_dialog_actionnotice_land"));

        TextView title = (TextView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_actionnotice_toptitle"));
        TextView time = (TextView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_actionnotice_actiontime"));
        WebView content = (WebView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_actionnotice_actioncontent"));
        LinearLayout close = (LinearLayout) dialog.findViewById(ResourceUtils.getId(context, "bd_ll_actionnotice_close"));
        Button linkBtn = (Button) dialog.findViewById(ResourceUtils.getId(context, "bd_bt_actionnotice_link"));
        // All four texts come from the stored notice; the time and content strings must not be
        // null because replace is called on them below.
        final String title_content = SharedPrefs.getInstance(context).getString("dk_actionanno_title");
        final String cont_content = SharedPrefs.getInstance(context).getString("dk_actionanno_content");
        final String time_content = SharedPrefs.getInstance(context).getString("dk_actionanno_time");
        final String linkUrl = SharedPrefs.getInstance(context).getString("dk_actionanno_link");
        title.setText(title_content);
        // Each "#" in the stored time becomes "-", e.g. "1#2" is shown as "1-2", after the time
        // label text from resources.
        String time_content_format = time_content.replace("#", "-");
        time.setText(context.getResources().getString(ResourceUtils.getStringId(context, "dk_actionnotice_time")) + time_content_format);
        // Every backslash is removed from the stored HTML before it is rendered.
        String cont_content_format = cont_content.replace("\\", "");
        content.getSettings().setDefaultTextEncodingName("UTF-8");
        content.setBackgroundColor(Color.parseColor("#00000000"));
        // The content is rendered from a string with no base URL; JavaScript stays at the WebView
        // default, which is off, since this view's settings never enable it.
        content.loadDataWithBaseURL(null, cont_content_format, "text/html", "UTF-8", null);
        //加载连接
        if (!TextUtils.isEmpty(linkUrl) && linkUrl.startsWith("http")) {
            linkBtn.setVisibility(View.VISIBLE);
            linkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //上报行为公告的点击事件
                    StatisticReporter.getInstance().trackEvent("72");
                    StatisticReporter.getInstance().attach(context, "cp_login_ad_click");
                    // The link opens in another app while the notice dialog stays open.
                    Uri uri = Uri.parse(linkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
        }

        // Since the dialog is not cancelable, this handler is the path that clears the stored
        // keys; dismiss then reports the close through the listener above.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefs.getInstance(context).remove("dk_actionanno_time");
                SharedPrefs.getInstance(context).remove("dk_actionanno_title");
                SharedPrefs.getInstance(context).remove("dk_actionanno_content");
                SharedPrefs.getInstance(context).remove("dk_actionanno_link");
                SharedPrefs.getInstance(context).remove("dk_actionanno_actionnoticeurl");
                SharedPrefs.getInstance(context).remove("dk_actionanno_actiontype");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 游戏退出弹框
     *
     * @param type        type = 1 图片
     *                    2 grid
     */
    public void showBackDialog(final Activity activity, final List<BackADInfo> backADInfos, int type, final ExitCallback callback) {
        // Touches outside do not close the exit dialog; the close icon, the hot-game link and the
        // exit button each dismiss it.
        final Dialog dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "dk_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "dk_dialog_back"));
        TextView hot_game = (TextView) dialog.findViewById(ResourceUtils.getId(activity,
                "bd_tv_hot"));
        TextView exit = (TextView) dialog.findViewById(ResourceUtils.getId(activity,
                "bd_tv_exit"));
        ImageView back_close = (ImageView) dialog.findViewById(ResourceUtils.getId(activity,
                "bd_iv_back_close"));

        // Restarted for each dialog so grid pages are numbered from 0.
        pageIndex = 0;
        back_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog closes even when no hot-game URL is set; in that case nothing else happens.
        hot_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(UrlConstants.hotGameUrl)) {
                    Intent intent = new Intent(activity,
                            DKContainerActivity.class);
                    intent.putExtra("function_code",
                            PlatformActionListener.FUNCTION_OPERATE_PAGE);
                    if (!TextUtils.isEmpty(UrlConstants.hotGameUrl))
                        intent.putExtra("dk_operate_url", UrlConstants.hotGameUrl);
                    BridetraSdk.getInstance().getActivityLauncher()
                            .launch(activity, intent, null);
                    //增加跳转到热门游戏的广播
                    Intent send_hotgame = new Intent("com.bridetra.ACTION_JUMP_HOTGAME");
                    // Sent after the container activity launch so listeners learn that the user
                    // left the exit dialog for the hot-game page.
                    activity.sendBroadcast(send_hotgame);
                    StatisticReporter.getInstance().trackEvent("66");
                    StatisticReporter.getInstance().attach(activity, "bd_exit_hot");
                }
            }
        });

        // Exiting closes the dialog and then passes control to the caller's ExitCallback, which
        // must be non-null.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.exitGame();
            }
        });


        List<View> views = new ArrayList<>();
        // 小红点
        List<ImageView> dots = new ArrayList<>();
        final LinearLayout mLlDotsPoint = (LinearLayout) dialog.findViewById(ResourceUtils.getId(activity, "bd_ll_dots"));
        pageAdInfos = new ArrayList<BackADInfo>();
        // i runs from 1 to size so that i % 3 == 0 marks every third ad, and the ad itself is at i
        // - 1. Example with 7 ads in grid mode: i = 3 and i = 6 close full pages of ads 0-2 and
        // 3-5, and i = 7, the last and not a multiple of 3, closes a one-ad page, giving three
        // pages and three dots.
        for (int i = 1; i < backADInfos.size() + 1; i++) {
            if (type == 2) {
                if (i % 3 == 0) {
                    pageAdInfos.add(backADInfos.get(i - 1));
                    GridView gridView = new GridView(activity);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    gridView.setLayoutParams(params);
                    gridView.setNumColumns(3);
                    // The adapter gets the page's list, the page number and the dialog.
                    BackAdGridAdapter backAdGridAdapter = new BackAdGridAdapter(pageAdInfos, activity, pageIndex++, dialog);
                    gridView.setAdapter(backAdGridAdapter);
                    // Captured before pageAdInfos is replaced, so this page's click handler keeps
                    // its own list; position indexes into it.
                    final List<BackADInfo> currentList = pageAdInfos;
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Toast.makeText(activity, currentList.get(position).getName() + "", Toast.LENGTH_LONG).show();
                        }
                    });
                    ImageView dotView = new ImageView(activity);
                    LinearLayout.LayoutParams dotLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                            .WRAP_CONTENT);
                    dotLP.leftMargin = dp2px(activity, 2);
                    dotLP.rightMargin = dp2px(activity, 2);
                    dotView.setLayoutParams(dotLP);
                    dotView.setBackgroundResource(ResourceUtils.getDrawableId(activity, "dk_back_dot_normal"));
                    // Always true here, because a page is only closed on every third ad.
                    if (pageAdInfos.size() == 3) {
                        dots.add(dotView);
                        views.add(gridView);
                        mLlDotsPoint.addView(dotView);
                    }
                    // A new list so the next page's ads are not added into the list this page's
                    // adapter holds.
                    pageAdInfos = new ArrayList<BackADInfo>();
                } else {
                    pageAdInfos.add(backADInfos.get(i - 1));
                    // Only the last ad, when the total is not a multiple of 3, builds a trailing
                    // partial page; its size is then 1 or 2, so the check below passes. This page
                    // gets no item click handler.
                    if (i == backADInfos.size()) {
                        GridView gridView = new GridView(activity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        gridView.setLayoutParams(params);
                        gridView.setNumColumns(3);
                        BackAdGridAdapter backAdGridAdapter = new BackAdGridAdapter(pageAdInfos, activity, pageIndex++, dialog);
                        gridView.setAdapter(backAdGridAdapter);
                        ImageView dotView = new ImageView(activity);
                        LinearLayout.LayoutParams dotLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                                .WRAP_CONTENT);
                        dotLP.leftMargin = dp2px(activity, 2);
                        dotLP.rightMargin = dp2px(activity, 2);
                        dotView.setLayoutParams(dotLP);
                        dotView.setBackgroundResource(ResourceUtils.getDrawableId(activity, "dk_back_dot_normal"));
                        if (pageAdInfos.size() < 3) {
                            dots.add(dotView);
                            views.add(gridView);
                            mLlDotsPoint.addView(dotView);
                        }
                    }
                }
            } else {
                // Banner mode: one image page per ad, filling the pager.
                ImageView bannerView = new ImageView(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);
                params.topMargin = dp2px(activity, 5);
                params.bottomMargin = dp2px(activity, 2);
                bannerView.setLayoutParams(params);
                // This call replaces the params set just above, so the banner uses MATCH_PARENT in
                // both directions.
                bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // The loop index is copied to a final local for the listener; finalI - 1 is this
                // banner's ad.
                final int finalI = i;
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A banner without a URL ignores taps; otherwise the dialog closes, the
                        // click is tracked and the URL opens in the container activity.
                        if (backADInfos.get(finalI - 1).getUrl() == null || backADInfos.get(finalI - 1).getUrl().equals("")) {
                            return;
                        } else {
                            dialog.dismiss();
                            StatisticReporter.getInstance().trackEvent("44");
                            StatisticReporter.getInstance().attach(activity, "bd_exit_banner_click");
                            Intent intent = new Intent(activity,
                                    DKContainerActivity.class);
                            intent.putExtra("function_code",
                                    PlatformActionListener.FUNCTION_OPERATE_PAGE);
                            if (!TextUtils.isEmpty(backADInfos.get(finalI - 1).getUrl()))
                                intent.putExtra("dk_operate_url", backADInfos.get(finalI - 1).getUrl());
                            BridetraSdk.getInstance().getActivityLauncher()
                                    .launch(activity, intent, null);
                        }
                    }
                });
                // The image comes from the disk cache or the network and may arrive after the
                // dialog is shown; see loadBackground.
                loadBackground(activity, backADInfos.get(i - 1).getImageUrl(), bannerView);
                views.add(bannerView);
                //加载小红点
                ImageView dotView = new ImageView(activity);
                LinearLayout.LayoutParams dotLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT);
                dotLP.leftMargin = dp2px(activity, 2);
                dotLP.rightMargin = dp2px(activity, 2);
                dotView.setLayoutParams(dotLP);
                dotView.setBackgroundResource(ResourceUtils.getDrawableId(activity, "dk_back_dot_normal"));
                dots.add(dotView);
                mLlDotsPoint.addView(dotView);
            }
        }
        // Needs at least one page, so backADInfos must not be empty. The first dot is marked here
        // because the listener below only runs when the page changes; banner mode uses the red
        // selected dot, grid mode the other.
        if (type == 1) {
            dots.get(0).setBackgroundResource(ResourceUtils.getDrawableId(activity, "dk_back_dot_selected_red"));
        } else {
            dots.get(0).setBackgroundResource(ResourceUtils.getDrawableId(activity, "dk_back_dot_selected"));
        }
        ViewPager mViewPager = (ViewPager) dialog.findViewById(ResourceUtils.getId(activity, "bd_dialog_back_viewpager"));
        mViewPager.setAdapter(new DkPagerAdapter(views, activity));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Keeps the field in step with the page the user is on.
                pageIndex = position;
                // 根据当前页的位置 更新底部圆点
                for (int i = 0; i < dots.size(); i++) {
                    if (position == i) {
                        if (type == 1) {
                            StatisticReporter.getInstance().trackEvent("43");
                            StatisticReporter.getInstance().attach(activity, "bd_exit_banner");
                        } else {
                            if (position == 0) {
                                StatisticReporter.getInstance().trackEvent("45");
                                StatisticReporter.getInstance().attach(activity, "bd_exit_game_page1");
                            } else if (position == 1) {
                                StatisticReporter.getInstance().trackEvent("46");
                                StatisticReporter.getInstance().attach(activity, "bd_exit_game_page2");
                            } else if (position == 2) {
                                StatisticReporter.getInstance().trackEvent("47");
                                StatisticReporter.getInstance().attach(activity, "bd_exit_game_page3");
                            }
                        }
                        if (type == 1) {
                            dots.get(i).setBackgroundResource(ResourceUtils.getDrawableId(activity, "dk_back_dot_selected_red"));
                        } else {
                            dots.get(i).setBackgroundResource(ResourceUtils.getDrawableId(activity, "dk_back_dot_selected"));
                        }
                    } else {
                        dots.get(i).setBackgroundResource(ResourceUtils.getDrawableId(activity, "dk_back_dot_normal"));
                    }
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });


        dialog.show();

    }

    /**
     * 展示图片
     */
    public void loadBackground(Context context, String imageUrl, final ImageView imageView) {
        // A null URL leaves the view unchanged.
        if (imageUrl != null) {
            // 从缓存中获取缓存的数据
            String cacheFileName = String.valueOf(imageUrl.hashCode());
            Bitmap bitmap = StorageUtils.loadBitmap(StorageUtils.cacheDir, cacheFileName, null);
            // 无缓存，去服务器拿取图片
            if (bitmap == null) {
                // On a cache miss Picasso fetches the image; on success it becomes the view's
                // background, on failure the view stays as it was. This method itself writes
                // nothing to the cache.
                Picasso.with(context).load(imageUrl).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            } else {
                imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
    }

    /**
     * 游戏退出弹框
     */
    public void showExitDialog(final Activity activity, final ExitCallback callback, boolean hasHotGameUrl) {
        // A simpler exit dialog with no ads, showing only the exit choice and an optional hot-game
        // link.
        final Dialog dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "dk_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResourceUtils.getLayoutId(activity, "dk_dialog_back_default"));
        TextView cancel = (TextView) dialog.findViewById(ResourceUtils.getId(activity,
                "bd_tv_cancel"));
        TextView exit = (TextView) dialog.findViewById(ResourceUtils.getId(activity,
                "bd_tv_exit"));
        final TextView hot_game = (TextView) dialog.findViewById(ResourceUtils.getId(activity,
                "bd_tv_hot"));
        final RelativeLayout rl_hotgame = (RelativeLayout) dialog.findViewById(ResourceUtils.getId(activity,
                "bd_rl_hot"));
        ImageView back_close = (ImageView) dialog.findViewById(ResourceUtils.getId(activity,
                "bd_iv_back_close"));
        // The close icon and hot-game row appear only when the caller reports a hot-game URL and
        // UrlConstants.hotGameUrl is non-empty; otherwise the cancel button replaces them, so the
        // dialog can always be closed without exiting.
        if (!hasHotGameUrl || TextUtils.isEmpty(UrlConstants.hotGameUrl)) {
            back_close.setVisibility(View.GONE);
            rl_hotgame.setVisibility(View.GONE);
            cancel.setVisibility(View.VISIBLE);
        } else {
            back_close.setVisibility(View.VISIBLE);
            rl_hotgame.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.GONE);
        }
        back_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Closes the dialog first; then, only with a non-empty hot-game URL, tracks the event,
        // opens the URL in the container activity and broadcasts the jump.
        hot_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!TextUtils.isEmpty(UrlConstants.hotGameUrl)) {
                    StatisticReporter.getInstance().trackEvent("66");
                    StatisticReporter.getInstance().attach(activity, "bd_exit_hot");
                    Intent intent = new Intent(activity,
                            DKContainerActivity.class);
                    intent.putExtra("function_code",
                            PlatformActionListener.FUNCTION_OPERATE_PAGE);
                    if (!TextUtils.isEmpty(UrlConstants.hotGameUrl))
                        intent.putExtra("dk_operate_url", UrlConstants.hotGameUrl);
                    BridetraSdk.getInstance().getActivityLauncher()
                            .launch(activity, intent, null);
                    //增加跳转到热门游戏的广播
                    Intent send_hotgame = new Intent("com.bridetra.ACTION_JUMP_HOTGAME");
                    activity.sendBroadcast(send_hotgame);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Exiting closes the dialog before calling exitGame on the caller's callback, which must
        // be non-null.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.exitGame();
            }
        });
        dialog.show();
    }

    /**
     * Multiplies dp by the screen density and adds 0.5 before the int cast truncates, which rounds
     * positive results to the nearest pixel. Example: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0,
     * so 8 px; 2 dp at density 1.5 gives 3.5, so 3 px.
     */
    public static int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Show FloatView hint dialog
     */
    public void showFloatViewDialog(Context context, final FloatViewCallback callback) {
        // Touches outside do not close it; the close icon, cancel and confirm all dismiss it.
        final Dialog dialog = new Dialog(context,
                ResourceUtils.getStyleId(context, "dk_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResourceUtils.getLayoutId(context, "dk_dialog_hint_floatview"));

        TextView cancel = (TextView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_tv_cancel"));
        TextView confirm = (TextView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_tv_confim"));
        ImageView closeDialog = (ImageView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_iv_back_close"));
        // Reset so a confirmation from an earlier dialog does not carry over.
        floatViewConfirmed = false;
        // Runs however the dialog closes, so the callback always gets an answer: true only after
        // confirm, false after cancel, the close icon or the back key.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onConfirm(floatViewConfirmed);
            }
        });
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is the only handler that sets the flag; the listener reads it when it
                // runs.
                dialog.dismiss();
                floatViewConfirmed = true;
            }
        });
        dialog.show();
    }

    /**
     * Show Update hint dialog
     */
    public void showUpdateDialog(Context context, final int updateType, String hint,
                                 final StatusCallback callback) {
        // Touches outside do not close it; the result is passed to the callback by the dismiss
        // listener below.
        final Dialog dialog = new Dialog(context,
                ResourceUtils.getStyleId(context, "dk_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResourceUtils.getLayoutId(context, "dk_dialog_hint_new"));

        TextView cancel = (TextView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_tv_cancel"));
        TextView confirm = (TextView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_tv_confim"));
        ImageView closeDialog = (ImageView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_iv_back_close"));
        ImageView updateImg = (ImageView) dialog.findViewById(ResourceUtils.getId(context,
                "dk_update_img"));
        TextView updateTitle = (TextView) dialog.findViewById(ResourceUtils.getId(
                context, "dk_update_title"));
        TextView updateDes = (TextView) dialog.findViewById(ResourceUtils.getId(
                context, "dk_update_apkdes"));

        // updateType picks the labels, title and icon from string and drawable resources; types 1
        // to 3 hide the description, type 4 hides the icon and shows the description with hint
        // when hint is non-empty, and any other value leaves the layout's defaults.
        switch (updateType) {
            case 1:
                cancel.setText(ResourceUtils.getStringId(context, "dk_download_next_time"));
                confirm.setText(ResourceUtils.getStringId(context, "dk_resume"));
                updateTitle.setText(ResourceUtils.getStringId(context, "dk_download_no_finish"));
                updateImg.setImageResource(ResourceUtils.getDrawableId(context, "dk_update_nofinish_icon"));
                updateDes.setVisibility(View.GONE);
                break;
            case 2:
                cancel.setText(ResourceUtils.getStringId(context, "dk_download_next_time"));
                confirm.setText(ResourceUtils.getStringId(context, "dk_resume"));
                updateTitle.setText(ResourceUtils.getStringId(context, "dk_download_giveup_install"));
                updateImg.setImageResource(ResourceUtils.getDrawableId(context, "dk_update_giveup_icon"));
                updateDes.setVisibility(View.GONE);
                break;
            case 3:
                cancel.setText(ResourceUtils.getStringId(context, "dk_download_next_time"));
                confirm.setText(ResourceUtils.getStringId(context, "dk_retry"));
                updateTitle.setText(ResourceUtils.getStringId(context, "dk_assistant_game_no_net"));
                updateImg.setImageResource(ResourceUtils.getDrawableId(context, "dk_update_net_error_icon"));
                updateDes.setVisibility(View.GONE);
                break;
            case 4:
                cancel.setText(ResourceUtils.getStringId(context, "dk_download_give_up"));
                confirm.setText(ResourceUtils.getStringId(context, "dk_update_continue"));
                updateTitle.setText(ResourceUtils.getStringId(context, "dk_update_hint_nowifi"));
                updateImg.setVisibility(View.GONE);
                updateDes.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(hint))
                    updateDes.setText(hint);
                break;
        }

        // The callback gets both flags plus updateType, so the caller can tell the close icon
        // (close true), the cancel button (next-time true) and confirm (both false).
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.callBack(updateNextTimeClicked, updateCloseClicked, updateType);
            }
        });
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button sets both flags, so a value left from an earlier update dialog never
                // mixes with this one's choice.
                updateCloseClicked = true;
                updateNextTimeClicked = false;
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateCloseClicked = false;
                updateNextTimeClicked = true;
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateCloseClicked = false;
                updateNextTimeClicked = false;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 无 WiFi 提示框
     */
    public void showNoWifiDialog(Context context, final ConfirmCallback confirmCallback) {
        // Touches outside do not close it; the choice reaches confirmCallback through the dismiss
        // listener.
        final Dialog dialog = new Dialog(context, ResourceUtils.getStyleId(context, "dk_dialog_style_new"));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(ResourceUtils.getLayoutId(context, "dk_dialog_hint_nowifi"));
        TextView cancel = (TextView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_tv_cancel"));
        TextView confirm = (TextView) dialog.findViewById(ResourceUtils.getId(context,
                "bd_tv_confim"));

        // Reset so an earlier confirmation does not carry over into this prompt.
        nowifiConfirmed = false;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs for every way the prompt closes, so callers such as downloadGame always
                // hear back, and start the download only on true.
                confirmCallback.onConfirm(nowifiConfirmed);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only confirm sets the flag; cancel and the back key leave it false.
                nowifiConfirmed = true;
            }
        });

        dialog.show();
    }
}
