/*
 * Dialog showing the balance shortfall message with a close button. setMessages writes the text
 * straight into the view once it exists, and setupWindow applies any stored text right after
 * inflation, so the text may be set before or after the content view is created.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.pay.controller.PayBaseDialog;

public class PayBalanceDialog extends PayBaseDialog {
    private View closeButton;
    /**
     * Kept so that text set before inflation can be applied by setupWindow.
     */
    private String balanceText;
    private TextView balanceTipsView;
    private String title;

    public PayBalanceDialog(Context context) {
        super(context);
    }

    private void init(View contentView) {
        // Both views must be found before setupWindow, which dereferences closeButton.
        closeButton = contentView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_close"));
        balanceTipsView = (TextView) contentView.findViewById(ResourceUtils.getId(context, "bdp_paycenter_layout_balance_tips"));
        setupWindow();
    }

    private void setupWindow() {
        closeButton.setOnClickListener(this);
        if (balanceText != null) {
            balanceTipsView.setText(balanceText);
        }
    }

    public void setMessages(String title, String balance) {
        this.balanceText = balance;
        this.title = title;
        if (balanceTipsView != null) {
            balanceTipsView.setText(this.balanceText);
        }
    }

    /**
     * Only the close button is registered with this listener, so pressing it dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Inflated without a parent; init runs here so the views exist before the dialog is shown.
        View contentView = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_dialog_balance_can_pay"), null);
        init(contentView);
        return contentView;
    }

    @Override
    protected boolean isFixedWidth() {
        return true;
    }
}
