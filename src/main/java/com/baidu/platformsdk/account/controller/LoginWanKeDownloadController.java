/*
 * Shows a hint and progress panel with an icon and a looping animation for a WanKe download during
 * login. initViews and updateLayout restore the default hint state and size the icon for
 * transparent or normal display. startDownloadProgress switches to a percentage label, starts the
 * animation and launches a DownloadHandler that polls every 200 ms. The handler holds the
 * controller weakly and, once its progress reaches 1.0, stops polling and calls
 * showDownloadSuccess, which swaps the text and replaces the animation with a finished image.
 */
package com.baidu.platformsdk.account.controller;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.platformsdk.account.LoginBaiduViewNewControllerFt;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewController;
import com.baidu.platformsdk.utils.ScreenUtils;

import java.lang.ref.WeakReference;

/**
 * 登录过程中安装玩咖
 */
public class LoginWanKeDownloadController{
    private final ViewController viewController;
    private final boolean showHint;

    private TextView hintText;
    private TextView progressText;
    private TextView secondaryText;
    private FrameLayout hintLayout;

    private View rootView;
    private ImageView wanKeIcon;
    private ImageView animView;

    private DownloadHandler downloadHandler;
    private Animation loadAnim;
    private AnimationDrawable animDrawable;

    /**
     * Builds the non-transparent layout first; getView(transparent) applies the requested mode
     * later.
     */
    public LoginWanKeDownloadController(ViewController viewController, boolean showHint) {
        this.viewController = viewController;
        this.showHint = showHint;
        initViews(false);
    }

    private void initViews(boolean transparent) {
        Context context = viewController.getContext();
        rootView = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "bdp_controller_account_login_wanke_download"), null);

        hintText = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_hint"));
        progressText = (TextView) rootView.findViewById(ResourceUtils.getId(context, "tv_progress"));
        hintLayout = (FrameLayout) rootView.findViewById(ResourceUtils.getId(context, "fl_hint"));
        wanKeIcon = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_wk_ic"));
        animView = (ImageView) rootView.findViewById(ResourceUtils.getId(context, "iv_anim"));

        updateLayout(transparent);
    }

    /**
     * Resets to the default hint state on every call, so calling getView again hides any progress
     * already shown.
     */
    private void updateLayout(boolean transparent) {
        // init default status
        progressText.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        if (null != viewController) {
            hintText.setText(ResourceUtils.getStringId(viewController.getContext(), "bdp_login_wk_download_hint"));
        }
        // animate ui is also hidden initially
        animView.setVisibility(View.GONE);

        // Transparent mode hides the hint panel and makes the icon 72 dp square; the normal mode
        // shows it with a 65 dp icon, both converted to pixels by dip2px.
        if (transparent) {
            hintLayout.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = wanKeIcon.getLayoutParams();
            if (null != viewController) {
                params.width = ScreenUtils.dip2px(viewController.getContext(), 72);
                params.height = params.width;
            }

            wanKeIcon.setLayoutParams(params);
        } else {
            hintLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = wanKeIcon.getLayoutParams();
            if (null != viewController) {
                params.height = ScreenUtils.dip2px(viewController.getContext(), 65);
                params.width = params.height;
            }

            wanKeIcon.setLayoutParams(params);
        }
    }

    private void setProgressText(String progress) {
        if (progressText != null) {
            progressText.setText(progress);
        }
    }

    private void showDownloadSuccess() {
        if (hintText != null && null != viewController) {
            hintText.setText(ResourceUtils.getStringId(viewController.getContext(), "bdp_account_download_succeed"));
            hintText.setVisibility(View.VISIBLE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.GONE);
        }

        // stop animation
        boolean stopAnimation = animView != null & loadAnim != null;
        if (stopAnimation && null != viewController) {
            animView.clearAnimation();
            animView.setBackgroundResource(ResourceUtils.getDrawableId(viewController.getContext(), "bdp_login_wk_download_ok"));
        }
    }

    /**
     * Loaded once and reused on later starts; the linear interpolator keeps the motion at constant
     * speed.
     */
    private void prepareAnimation() {
        if (loadAnim == null) {
            loadAnim = AnimationUtils.loadAnimation(viewController.getContext(),
                    ResourceUtils.getAnimId(viewController.getContext(), "download_wk_anim"));
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            loadAnim.setInterpolator(linearInterpolator);
        }
    }

    public void startDownloadProgress() {
        // The progress UI is set up only when the views and controller exist, but the polling
        // handler below is started either way.
        if (progressText != null && null != viewController && null != animView) {
            progressText.setText("0%");
            progressText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);

            // start animation
            animView.setVisibility(View.VISIBLE);
            prepareAnimation();
            animView.startAnimation(loadAnim);
        }

        // Drops the old handler's pending messages so two polling loops never run at the same
        // time.
        if (downloadHandler != null) {
            downloadHandler.removeCallbacksAndMessages(null);
        }
        downloadHandler = new DownloadHandler(this);

        // The first poll runs 200 ms from now; each poll then schedules the next.
        downloadHandler.sendEmptyMessageDelayed(1, 200);
    }

    public View getView(boolean transparent) {
        if (null == rootView) {
            initViews(transparent);
        } else {
            updateLayout(transparent);
        }
        return rootView;
    }

    /**
     * Static, with a WeakReference, so pending messages do not keep the controller and its views
     * alive.
     */
    private static class DownloadHandler extends Handler {
        private double progress;
        private final WeakReference<LoginWanKeDownloadController> controllerRef;

        public DownloadHandler(LoginWanKeDownloadController controller) {
            controllerRef = new WeakReference<LoginWanKeDownloadController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // check weak ref first
            if ((controllerRef == null) || (controllerRef.get() == null)) {
                return;
            }

            // The next poll is posted before progress is checked; the completion branch below
            // removes it again.
            this.sendEmptyMessageDelayed(1, 200);

            LoginWanKeDownloadController controller = controllerRef.get();
            if (null != controller.viewController) {
                if (controller.viewController instanceof LoginBaiduViewNewControllerFt) {
                }
            }

            // When progress reaches 1.0, removeCallbacksAndMessages(null) cancels the poll just
            // posted, so polling stops before the success state is shown.
            if (progress >= 1.0) {
                this.removeCallbacksAndMessages(null);

                controller.showDownloadSuccess();
            }
        }
    }
}
