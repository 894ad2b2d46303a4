/*
 * Builds the confirmation dialog shown when leaving the pay center: a title, a message, and ensure
 * and cancel buttons whose handlers come from the caller. Values and listeners can be given before
 * or after the view exists. Each setter stores its value and also applies it to the view if the
 * view is present, and init applies the stored values when createContentView inflates the layout
 * during dialog creation. The Builder only forwards to these setters on the dialog made in its
 * constructor, so build returns that same instance every time.
 */
package com.baidu.platformsdk.pay.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;

public class ExitPayCenterDialog extends PayBaseDialog {

    private View ensureButton;
    private View cancelButton;

    private String tipsTitle;
    private String tipsContent;

    private View.OnClickListener ensureListener;
    private View.OnClickListener cancelListener;

    private TextView tipView;
    private TextView giveUpView;

    public ExitPayCenterDialog(Context context) {
        super(context);
    }

    /**
     * Runs once the layout is inflated. The null checks keep the resource-defined text and skip
     * listeners that were never set.
     */
    private void init(View contentView) {

        tipView = (TextView) contentView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_tip_tip"));
        giveUpView = (TextView) contentView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_is_give_up_pay"));
        ensureButton = contentView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_ensure"));
        cancelButton = contentView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_cancel"));

        if (tipsTitle != null) {
            tipView.setText(tipsTitle);
        }

        if (tipsContent != null) {
            giveUpView.setText(tipsContent);
        }

        if (ensureListener != null) {
            ensureButton.setOnClickListener(ensureListener);
        }
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    /**
     * Before the dialog is created tipView is null, so the text is only stored for init to apply.
     */
    public void setTipsTitle(String tipsTitle) {
        this.tipsTitle = tipsTitle;
        if (tipView != null) {
            tipView.setText(this.tipsTitle);
        }
    }

    public void setTipsContent(String tipsContent) {
        this.tipsContent = tipsContent;
        if (giveUpView != null) {
            giveUpView.setText(this.tipsContent);
        }
    }

    public void setEnsureListener(View.OnClickListener ensureListener) {
        this.ensureListener = ensureListener;
        if (ensureButton != null) {
            ensureButton.setOnClickListener(this.ensureListener);
        }
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this.cancelListener);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(
                ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_dialog_close"), null);
        init(contentView);

        return contentView;
    }

    /**
     * Returning true makes PayBaseDialog give this dialog its fixed dip width instead of a
     * screen-derived width.
     */
    @Override
    protected boolean isFixedWidth() {
        return true;
    }

    /**
     * Each builder wraps one dialog, so calling build twice returns the same object and later
     * setter calls still change it.
     */
    public static class Builder {

        private ExitPayCenterDialog dialog;

        public Builder(Context context) {
            this.dialog = new ExitPayCenterDialog(context);
        }

        public ExitPayCenterDialog.Builder setTipsTitle(String tipsTitle) {
            this.dialog.setTipsTitle(tipsTitle);
            return this;
        }

        public ExitPayCenterDialog.Builder setTipsContent(String tipsContent) {
            this.dialog.setTipsContent(tipsContent);
            return this;
        }

        public ExitPayCenterDialog.Builder setEnsureListener(View.OnClickListener ensureListener) {
            this.dialog.setEnsureListener(ensureListener);
            return this;
        }

        public ExitPayCenterDialog.Builder setCancelListener(View.OnClickListener cancelListener) {
            this.dialog.setCancelListener(cancelListener);
            return this;
        }

        public ExitPayCenterDialog build() {
            return this.dialog;
        }
    }

}
