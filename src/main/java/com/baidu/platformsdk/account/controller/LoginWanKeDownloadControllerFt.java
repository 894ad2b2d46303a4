/*
 * Builds a login-screen panel that downloads an APK from a configured address and then offers to
 * install it. The constructor inflates the layout, and getView hands the same root view back after
 * resetting it. The button's click listener decides what to do from the label it currently shows:
 * the install label installs the saved file, and any other label starts a download through
 * LoginDownloadManager. While the download runs, DownloadHandler polls the shared downloadInfo
 * every 200 ms to update the percentage, and DownloadCallback switches the panel to install on
 * success or resets it on failure. Both helpers hold the panel only through weak references.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.account.download.DownloadInfo;
import com.baidu.platformsdk.account.download.LoginDownloadManager;
import com.baidu.platformsdk.analytics.BiRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.protocol.ConstantSetting;
import com.baidu.platformsdk.utils.ActionTracker;
import com.baidu.platformsdk.utils.ToastUtils;
import com.baidu.platformsdk.wxpay.IPayCallback;
import com.baidu.platformsdk.wxpay.impl.ApkUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Hashtable;

/**
 * 登录界面的玩客APP下载功能
 */
public class LoginWanKeDownloadControllerFt {

    /**
     * Supplies the Context and Activity. initView dereferences it without a check, so it must be
     * non-null at construction even though later methods guard it.
     */
    private final ViewController controller;
    private final boolean enabled;
    private View rootView;//玩客VIEW
    private TextView hintText;
    private TextView progressText;
    private FrameLayout hintLayout;
    private ImageView iconImage;
    private ImageView animImage;
    private FrameLayout downloadLayout;
    private TextView downloadButtonText;
    private TextView downloadingText;
    /**
     * A fresh handler is created by each startProgress call, which first clears the previous
     * handler's pending messages.
     */
    private DownloadHandler downloadHandler;
    private AnimationDrawable frameDrawable;
    private LoginDownloadManager downloadManager;
    /**
     * Created anew for each download and handed to the manager. getProgress reads its completed
     * and total lengths.
     */
    private DownloadInfo downloadInfo;
    /**
     * Loaded lazily by initAnimation and reused for every later download.
     */
    private Animation spinAnimation;
    private TextView statusText;

    public LoginWanKeDownloadControllerFt(ViewController controller, boolean enabled) {
        this.controller = controller;
        this.enabled = enabled;
        // Starts in download mode. Because rootView is set here, later getView calls only reset
        // the existing view.
        initView(false);
    }

    /**
     * 加载布局并初始化控件, showInstall 为 true 时隐藏提示并显示安装按钮.
     */
    private void initView(boolean showInstall) {
        Context context = controller.getContext();
        int layoutId = ResourceUtils.getLayoutId(context, "bdp_controller_account_login_wanke_download_ft");
        // Inflated with no parent; the caller attaches the view obtained from getView.
        rootView = LayoutInflater.from(context).inflate(layoutId, null);
        // Each view id is resolved by name at runtime, so the layout resource must define these
        // names.
        int id = ResourceUtils.getId(context, "tv_hint");
        hintText = (TextView) rootView.findViewById(id);
        id = ResourceUtils.getId(context, "tv_progress");
        progressText = (TextView) rootView.findViewById(id);
        id = ResourceUtils.getId(context, "fl_hint");
        hintLayout = (FrameLayout) rootView.findViewById(id);
        id = ResourceUtils.getId(context, "iv_wk_ic");
        iconImage = (ImageView) rootView.findViewById(id);
        id = ResourceUtils.getId(context, "iv_anim");
        animImage = (ImageView) rootView.findViewById(id);
        id = ResourceUtils.getId(context, "ll_download");
        downloadLayout = (FrameLayout) rootView.findViewById(id);
        id = ResourceUtils.getId(context, "tv_download");
        downloadButtonText = (TextView) rootView.findViewById(id);
        id = ResourceUtils.getId(context, "tv_downloading");
        downloadingText = (TextView) rootView.findViewById(id);
        updateView(showInstall);
    }

    /**
     * Resets the panel to idle: percentage hidden, default hint shown, spinner hidden. showInstall
     * chooses the button label, and a new click listener replaces the old one on each call.
     */
    private void updateView(boolean showInstall) {
        progressText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        if (controller != null) {
            hintText.setText(ResourceUtils.getStringId(controller.getContext(), "bdp_login_wk_download_hint"));
        }
        animImage.setVisibility(View.GONE);
        if (showInstall) {
            hintLayout.setVisibility(View.GONE);
            showInstallButton();
        } else {
            hintLayout.setVisibility(View.VISIBLE);
            showDownloadButton();
        }
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadButtonText != null && controller != null) {
                    // The displayed label is the panel's only record of its mode, so the text set
                    // by showInstallButton or showDownloadButton drives this branch.
                    String text = (String) downloadButtonText.getText();
                    Resources resources = controller.getContext().getResources();
                    int installTextId = ResourceUtils.getStringId(controller.getContext(), "bdp_login_wanke_install");
                    String installText = resources.getString(installTextId);
                    // Any label other than the install string falls through to starting a
                    // download.
                    boolean isInstallButton = TextUtils.equals(installText, text);
                    if (isInstallButton) {
                        String wkSavePath = LoginDownloadManager.getWkSavePath();
                        // Installs only if a file exists at the save path, but the install-begin
                        // event is recorded either way.
                        Boolean exists = fileExists(wkSavePath);
                        if (exists) {
                            ApkUtil.install(controller.getContext(), wkSavePath);
                        }

                        Hashtable<String, String> info = new Hashtable<String, String>();
                        info.put("actionname", "login_kk_install_begin");
                        BiRecorder.recordEvent("sdkvdetail", info);
                        ActionTracker.getInstance(controller.getActivity()).track("login_kk_install_begin");
                    } else {
                        // Starts the download first, then records the click event to analytics and
                        // the action tracker.
                        startDownload();
                        Hashtable<String, String> info = new Hashtable<String, String>();
                        info.put("actionname", "login_kk_install_click");
                        BiRecorder.recordEvent("sdkvdetail", info);
                        ActionTracker.getInstance(controller.getActivity()).track("login_kk_install_click");
                    }
                }
            }
        });
    }

    private void startDownload() {
        String api = ConstantSetting.getInstance().getApiUrl();
        api = api.trim();
        boolean isEmpty = TextUtils.isEmpty(api);
        boolean isApk = false;
        // The address is trimmed before the check, so "x.apk " passes, while one ending in
        // ".apk?v=2" is rejected and a toast is shown instead.
        if (isEmpty == false && api.endsWith(".apk")) {
            isApk = true;
        }
        if (isApk) {
            if (controller != null) {
                // The button is disabled before the manager starts, so a second click cannot
                // launch a parallel download. A new DownloadInfo makes progress begin at zero.
                showDownloading();
                downloadInfo = new DownloadInfo();
                downloadManager = new LoginDownloadManager(controller.getContext(), downloadInfo);
                downloadManager.startWkDownload(api, new DownloadCallback(this, DownloadCallback.WKTYPE));
                // Starts the percentage polling and the spinner for this download.
                startProgress();
            }
        } else {
            if (controller != null) {
                ToastUtils.show(controller.getContext(), "玩刻下载地址为空,或者格式不符合!");
            }
        }
    }

    /**
     * Hides the label, shows the downloading text and disables the clickable layout. Clicks stay
     * off until showInstallButton, showDownloadButton or updateView enables it again.
     */
    private void showDownloading() {
        if (downloadButtonText != null && downloadingText != null && controller != null) {
            downloadButtonText.setVisibility(View.GONE);
            downloadingText.setVisibility(View.VISIBLE);
            downloadLayout.setEnabled(false);
        }
    }

    /**
     * Stops the manager if a download was ever started. It does not stop the progress handler or
     * change the view.
     */
    public void cancelDownload() {
        if (downloadManager != null) {
            downloadManager.stopDownload();
        }
    }

    /**
     * Boxes the result; the caller unboxes it directly in its if test.
     */
    private Boolean fileExists(String wkSavePath) {
        File file = new File(wkSavePath);
        boolean exists = file.exists();
        return exists ? Boolean.TRUE : Boolean.FALSE;
    }

    private void setProgressText(String format) {
        if (progressText != null) {
            progressText.setText(format);
        }
    }

    /**
     * Called by the handler when progress reaches 1.0. It shows the success text and hides the
     * percentage; the install button itself comes from DownloadCallback.
     */
    private void showDownloadSuccess() {
        if (hintText != null && controller != null) {
            int textId = ResourceUtils.getStringId(controller.getContext(), "bdp_account_download_succeed");
            hintText.setText(textId);
            hintText.setVisibility(View.VISIBLE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }
        // The spinner is swapped for the finished image only if the animation was ever loaded.
        boolean stopAnimation = (animImage != null) & (spinAnimation != null);
        if (stopAnimation && controller != null) {
            animImage.clearAnimation();
            int background = ResourceUtils.getDrawableId(controller.getContext(), "bdp_login_wk_download_ok");
            animImage.setBackgroundResource(background);
        }
    }

    /**
     * A linear interpolator keeps the animation at a constant rate instead of easing in and out.
     */
    private void initAnimation() {
        if (spinAnimation == null) {
            int loadAnimation = ResourceUtils.getAnimId(controller.getContext(), "download_wk_anim");
            spinAnimation = AnimationUtils.loadAnimation(controller.getContext(), loadAnimation);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            spinAnimation.setInterpolator(linearInterpolator);
        }
    }

    /**
     * Sets the hint INVISIBLE rather than GONE, so the layout keeps its space while the percentage
     * is shown.
     */
    public void startProgress() {
        if (progressText != null && controller != null && animImage != null) {
            progressText.setText("0%");
            progressText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
            animImage.setVisibility(View.VISIBLE);
            initAnimation();
            animImage.startAnimation(spinAnimation);
        }
        // Clearing the old handler's queue prevents two polling loops from running at once.
        if (downloadHandler != null) {
            downloadHandler.removeCallbacksAndMessages(null);
        }
        downloadHandler = new DownloadHandler(this);
        // The first progress tick comes 200 ms later; each tick then schedules the next.
        downloadHandler.sendEmptyMessageDelayed(1, 200);
    }

    private void showInstallButton() {
        if (downloadButtonText != null && controller != null && downloadingText != null) {
            int textId = ResourceUtils.getStringId(controller.getContext(), "bdp_login_wanke_install");
            downloadButtonText.setText(textId);
            downloadButtonText.setVisibility(View.VISIBLE);
            downloadingText.setVisibility(View.GONE);
            downloadLayout.setEnabled(true);
        }
    }

    /**
     * Returns the completed/total ratio, for example 512 of 2048 bytes gives 0.25 and 2048 of 2048
     * gives 1.0. With no info or a zero total it returns 0, avoiding division by zero.
     */
    public double getProgress() {
        if (downloadInfo != null && downloadInfo.getContentLen() > 0) {
            return (float) downloadInfo.getCompletedLen() / downloadInfo.getContentLen();
        }
        return 0;
    }

    /**
     * Same as showInstallButton but with the download label, which makes the next click start a
     * download.
     */
    private void showDownloadButton() {
        if (downloadButtonText != null && controller != null && downloadingText != null) {
            int textId = ResourceUtils.getStringId(controller.getContext(), "bdp_login_wanke_download");
            downloadButtonText.setText(textId);
            downloadButtonText.setVisibility(View.VISIBLE);
            downloadingText.setVisibility(View.GONE);
            downloadLayout.setEnabled(true);
        }
    }


    /**
     * Returns the single root view, resetting it to download or install mode as requested.
     */
    public View getView(boolean showInstall) {
        if (rootView == null) {
            initView(showInstall);
        } else {
            updateView(showInstall);
        }
        return rootView;
    }

    /**
     * Receives the download manager's result. The weak reference keeps a pending download from
     * holding the panel, and type selects the branch; only WKTYPE has behaviour here.
     */
    private static class DownloadCallback implements IPayCallback {

        public static final int WKTYPE = 0;
        public static final int PLUGINGTYPE = 1;
        private final WeakReference<LoginWanKeDownloadControllerFt> ftRef;
        private final int type;

        public DownloadCallback(LoginWanKeDownloadControllerFt loginWanKeDownloadControllerFt, int type) {
            ftRef = new WeakReference<>(loginWanKeDownloadControllerFt);
            this.type = type;
        }

        @Override
        public void onCallback(int resultCode, String content) {
            if (ftRef != null && ftRef.get() != null) {
                LoginWanKeDownloadControllerFt ft = LoginWanKeDownloadControllerFt.DownloadCallback.this.ftRef.get();
                // A result code of 0 means success: the button switches to install, while the
                // handler updates the text and spinner.
                if (resultCode == 0) {
                    if (type == WKTYPE) {
                        ft.showInstallButton();
                    } else if (type == PLUGINGTYPE) {

                    }
                } else {
                    // On failure, polling and the spinner are stopped before the view is reset to
                    // download mode, and the message content is shown as a toast.
                    if (type == WKTYPE) {
                        if (ft.downloadHandler != null) {
                            ft.downloadHandler.removeCallbacksAndMessages(null);
                        }
                        if (ft.animImage != null) {
                            ft.animImage.clearAnimation();
                        }
                        ft.updateView(false);

                    } else if (type == PLUGINGTYPE) {

                    }
                    if (ft.controller != null) {
                        ToastUtils.show(ft.controller.getContext(), content);
                    }
                }
            }
        }
    }

    /**
     * Runs the 200 ms polling loop on its looper; it holds the panel weakly so the loop ends once
     * the panel is collected.
     */
    private static class DownloadHandler extends Handler {
        /**
         * The last ratio read, kept between ticks. It is refreshed only when the controller is a
         * LoginBaiduViewNewControllerFt.
         */
        private double progress;
        private final WeakReference<LoginWanKeDownloadControllerFt> ftRef;

        public DownloadHandler(LoginWanKeDownloadControllerFt loginWanKeDownloadControllerFt) {
            ftRef = new WeakReference<>(loginWanKeDownloadControllerFt);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ftRef != null && ftRef.get() != null) {
                // The next tick is queued before anything else, so the loop continues until it is
                // removed below, by the failure callback or by startProgress.
                sendEmptyMessageDelayed(1, 200);
                LoginWanKeDownloadControllerFt ft = LoginWanKeDownloadControllerFt.DownloadHandler.this.ftRef.get();
                if (ft.controller != null && ft.controller instanceof LoginBaiduViewNewControllerFt) {
                    progress = ft.getProgress();
                    // The "0%" pattern multiplies by 100 and rounds, so 0.256 is shown as "26%".
                    DecimalFormat decimalFormat = new DecimalFormat("0%");
                    String format = decimalFormat.format(progress);
                    ft.setProgressText(format);
                }
                // At 1.0 the tick queued above is removed, ending the loop, and the success state
                // is shown.
                if (progress >= 1.0) {
                    removeCallbacksAndMessages(null);
                    ft.showDownloadSuccess();
                }
            }
        }
    }
}
