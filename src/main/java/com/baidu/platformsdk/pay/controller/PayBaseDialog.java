/*
 * Base for the pay-center dialogs: it creates a full-screen, non-cancelable dialog whose content
 * view comes from a subclass, then sizes the window each time it is shown. Inside onCreate it runs
 * createContentView, the onInitView hook and setContentView, in that order. show applies the width
 * afterwards, using a fixed dip width or one derived from the screen as isFixedWidth decides.
 */
package com.baidu.platformsdk.pay.controller;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

public abstract class PayBaseDialog extends Dialog implements View.OnClickListener {

    protected Context context;
    protected Handler handler;

    public PayBaseDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));
        this.context = context;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    private void setupWindow() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View contentView = createContentView(inflater);
        onInitView(contentView);
        setContentView(contentView);
        getWindow().setBackgroundDrawable(
                context.getResources().getDrawable(
                        ResourceUtils.getDrawableId(context, "bdp_bg_white_round")));
        getWindow().setGravity(Gravity.CENTER_VERTICAL);

        // Touches outside and the default back handling will not close the dialog; onBackPressed
        // dismisses it explicitly instead.
        setCancelable(false);
    }

    protected void onInitView(View contentView) {

    }

    @Override
    public void show() {
        super.show();

        // Sizing comes after super.show because the first show is what runs onCreate and sets the
        // content. The layout set here then applies on every show.
        applyOrientationWidth();
    }

    public int applyOrientationWidth() {
        // 1 and 0 are the orientation codes returned by ScreenUtils
        int orientation = ScreenUtils.getScreenOrientation(context);
        int globalMargin = ScreenUtils.dip2px(context, 11.0f);
        int globalLandWidth = 0;
        // Worked example: with a margin of 33 px and a screen height of 1080 px, orientation 1
        // gives (1080 - 66) * 1.15 = 1166 px. Orientation 0 uses the screen width minus 66, and
        // any other code leaves the width at 0.
        if (orientation == 1) {
            globalLandWidth = (int) ((ScreenUtils.getScreenHeight(context)
                    - globalMargin * 2) * 1.15f);
        } else if (orientation == 0) {
            globalLandWidth = ScreenUtils.getScreenWidth(context) - globalMargin * 2;
        }

        if (isFixedWidth()) {
            int width = ScreenUtils.dip2px(context, 278.0f);
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(globalLandWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        return orientation;
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, super.onBackPressed does not close it. dismiss
        // does, and it does so without firing a cancel listener.
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {

    }

    protected abstract View createContentView(LayoutInflater inflater);

    protected abstract boolean isFixedWidth();

}
