/*
 * Supplies the shared frame for pay-center screens: a title bar with back and close buttons, a
 * loading view, an optional activity-notice area, and a content area whose layout subclasses pick
 * per orientation. onCreateView inflates the view and onInitView wires it, showing the loading
 * view. Content is built only when data arrives through onLoadData, which calls loadContent;
 * loadContent runs the subclass hooks in a fixed order and then hides loading. The contentLoaded
 * flag is shared by loadContent, reloadContent and refreshIfNeeded, and keeps the content from
 * being built twice until reloadContent clears it. Exit and back actions go to the
 * PayBaseController passed in.
 */
package com.baidu.platformsdk.pay.controller;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.analytics.TagCodes;
import com.baidu.platformsdk.analytics.TagRecorder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticeController;
import com.baidu.platformsdk.pay.cashier.activity.ActivityNoticesView;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.protocol.SdkConfig;
import com.baidu.platformsdk.utils.LogUtils;

public abstract class BaseOrientationTitleViewController extends OrientationViewController {

    /**
     * Set once the content has been built, checked by loadContent and refreshIfNeeded, and cleared
     * only by reloadContent.
     */
    private boolean contentLoaded = false;
    private PayBaseController payCenterController;

    protected Activity activity;
    protected Handler handler;
    protected LayoutInflater inflater;
    protected View rootView;
    protected PayCenterLoadingView loadingView;
    protected View backButton;
    protected View closeButton;

    private ScreenSizeObRelativeLayout mainFrame;

    private FrameLayout titleFrame;
    private TextView titleView;

    private LinearLayout contentLayout;
    private LinearLayout activityArea;
    private ActivityNoticesView noticesView;
    /**
     * Read when the title and content layouts are inflated, so setLandscape must be called before
     * onCreateView and before content is built for the choice to take effect.
     */
    private boolean landscape;
    /**
     * Kept apart from the view because setTitle may run before titleView exists; bindViews applies
     * it later.
     */
    private String title;

    public BaseOrientationTitleViewController(ViewControllerManager vcManager,
                                              PayBaseController payCenterController) {
        super(vcManager, payCenterController);
        activity = vcManager.getActivity();
        // Bound to the main looper so posted runnables, such as the click re-enable and the
        // soft-input callback, run on the UI thread whichever thread posts them.
        this.handler = new Handler(activity.getMainLooper());
        this.payCenterController = payCenterController;
    }

    @Override
    protected View onCreateView(Activity activity) {
        inflater = LayoutInflater.from(this.activity);
        rootView = inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_paycenter_main_frame"), null);

        mainFrame = (ScreenSizeObRelativeLayout) rootView
                .findViewById(ResourceUtils.getId(this.activity, "bdp_paycenter_layout_main_frame"));
        titleFrame = (FrameLayout) rootView
                .findViewById(ResourceUtils.getId(this.activity, "bdp_paycenter_title_frame"));

        // The title bar layout is fixed when the view is created, so a later setLandscape call
        // does not swap it.
        int layoutId = landscape ? ResourceUtils.getLayoutId(this.activity, "bdp_paycenter_title_land") :
                ResourceUtils.getLayoutId(this.activity, "bdp_paycenter_title");
        titleFrame.addView(inflater.inflate(layoutId, null),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));

        return rootView;
    }

    /**
     * bindViews runs first so the views exist. If the controller reports it has been refreshed,
     * view setup is then handed to it instead of the local onInitContent hook.
     */
    @Override
    protected void onInitView(Activity activity, View rootView) {
        bindViews();
        if (this.payCenterController.isRefreshed()) {
            this.payCenterController.setupViews();
        } else {
            onInitContent();
        }
    }

    protected void onInitContent() {

    }

    /**
     * Builds content in a set order. Old children are removed first so a rebuild does not stack
     * layouts, and onPrepareContent runs before the orientation layout is inflated into
     * contentLayout. onBindContent then fills that layout, and onPostContent runs last.
     */
    private void rebuildContent() {
        clearContent();
        onPrepareContent();
        addContentLayout();
        onBindContent(contentLayout);
        onPostContent();
    }

    private void bindViews() {
        loadingView = (PayCenterLoadingView) rootView.findViewById(ResourceUtils.getId(activity,
                "bdp_paycenter_loading_bar"));
        contentLayout = (LinearLayout) rootView
                .findViewById(ResourceUtils.getId(activity,
                        "bdp_paycenter_layout_content"));

        titleView = (TextView) rootView
                .findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_title"));
        // Called here because a title set earlier, for example from a subclass constructor, could
        // not be shown while titleView was still null.
        updateTitle();
        backButton = rootView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_btn_back"));
        closeButton = rootView.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_iv_close"));
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        closeButton.setVisibility(View.INVISIBLE);

        OnTitleEventListener onClicker = new OnTitleEventListener();
        backButton.setOnClickListener(onClicker);
        closeButton.setOnClickListener(onClicker);

        // Loading stays visible until loadContent hides it after the first build.
        loadingView.showLoading();
    }

    private void addActivityNotices(ActivityNoticeController controller) {
        activityArea = (LinearLayout) rootView.findViewById(
                ResourceUtils.getId(activity, "bdp_paycenter_layout_content_activity_area"));
        // Removing the previous notices view first means repeated calls leave only the newest one
        // in the area.
        activityArea.removeView(noticesView);
        noticesView = new ActivityNoticesView(activity, controller);
        activityArea.addView(noticesView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void updateTitle() {
        // A null or empty title shows as empty text. In the debug domain "(DEBUG)" is appended, so
        // an empty title then reads just "(DEBUG)".
        String finalTitle = "";
        if (!TextUtils.isEmpty(title)) {
            finalTitle = title;
        }
        if (SdkConfig.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
            finalTitle += "(DEBUG)";
        }
        if (titleView != null) {
            titleView.setText(finalTitle);
        }
    }

    private void addContentLayout() {
        ViewGroup infateView = (ViewGroup) inflater.inflate(
                landscape ? getLandscapeLayoutId() : getPortraitLayoutId(), null);
        contentLayout.addView(infateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void clearContent() {
        contentLayout.removeAllViews();
    }

    protected boolean isContentLoaded() {
        return this.contentLoaded;
    }

    /**
     * Synchronized and guarded by contentLoaded, so the content is built and loading hidden at
     * most once until reloadContent resets the flag.
     */
    protected synchronized void loadContent() {
        if (!this.contentLoaded) {
            rebuildContent();
            loadingView.hideLoading();
            this.contentLoaded = true;
        }
    }

    /**
     * Used after an orientation change. It asks the controller to set up the views again only when
     * the controller has been refreshed and the content has not yet been built.
     */
    protected void refreshIfNeeded() {
        if (this.payCenterController.isRefreshed()) {
            if (!this.contentLoaded) {
                this.payCenterController.setupViews();
            }
        }
    }

    @Override
    protected <T> void onLoadData(T data) {
        super.onLoadData(data);
        loadContent();
    }

    /**
     * Clearing the flag first forces loadContent to rebuild even when content already exists.
     */
    protected void reloadContent() {
        this.contentLoaded = false;
        loadContent();
    }

    /**
     * Disables the view for 1000 ms and re-enables it through the main handler, so repeated taps
     * within that window are ignored.
     */
    protected void doMoreClickLimit(final View view) {
        view.setClickable(false);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 1000);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        refreshIfNeeded();
    }

    public void onBackClick() {
        getViewControllerManager().hideSoftInput();
        // The keyboard is hidden in both branches. With the default shouldInterceptBack returning
        // false, back goes straight to the view-controller manager; a subclass returning true gets
        // the controller's exit dialog instead.
        if (shouldInterceptBack()) {
            this.payCenterController.showExitDialog();
        } else {
            getViewControllerManager().onBackPressed();
        }
    }

    protected boolean shouldInterceptBack() {
        return false;
    }

    protected void setOnPortraitInputSoftModeListener(
            final ScreenSizeObRelativeLayout.OnPortraitInputSoftModeListener listener) {
        // A null listener leaves mainFrame's current listener in place. Otherwise each input-mode
        // change is logged and then reposted to the main handler before it reaches the caller's
        // listener.
        if (listener != null) {
            mainFrame.setOnInputSoftModeListener(new ScreenSizeObRelativeLayout.OnPortraitInputSoftModeListener() {
                @Override
                public void onInputModeOpen(final boolean open) {
                    LogUtils.info(getClass().getSimpleName(), "onInputModeOpen " + open);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onInputModeOpen(open);
                            }
                        }
                    });
                }
            });
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    protected boolean isLandscape() {
        return landscape;
    }

    protected void setTitle(String title) {
        this.title = title;
        updateTitle();
    }

    protected void setActivityNotices(ActivityNoticeController controller) {
        addActivityNotices(controller);

        // With at least one notice, the notices take the title's place in the header; with none,
        // the current title is kept. controller must be non-null because getNotices is called on
        // it.
        boolean hasNotices = !controller.getNotices().isEmpty();
        if (hasNotices) {
            title = ""; // 此头部无标题
            updateTitle();
        }
    }

    /**
     * Does nothing until setActivityNotices has created a notices view.
     */
    protected void setNoticesVisible(boolean visible) {
        if (this.noticesView != null) {
            this.noticesView.setVisibility(visible);
        }
    }

    protected abstract void onPrepareContent();

    protected abstract void onPostContent();

    protected abstract int getLandscapeLayoutId();

    protected abstract int getPortraitLayoutId();

    protected abstract void onBindContent(ViewGroup content);

    /**
     * Shared by both title buttons, which it tells apart by identity, and it records a tag code
     * before acting. Close always shows the exit dialog, while back goes through onBackClick and
     * so may skip it.
     */
    private class OnTitleEventListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == closeButton) {// 关闭
                TagRecorder.onTag(getContext(), TagCodes.getTag(75));
                payCenterController.showExitDialog();
            } else if (view == backButton) {// 返回
                TagRecorder.onTag(getContext(), TagCodes.getTag(76));
                onBackClick();
            }
        }
    }

}
