/*
 * Builds the payment confirmation dialog, which lists the total to pay with a card type, the goods
 * price, a saving or failure amount and an optional exchange tip, with part of each line colored
 * through PayTipUtils. Each setter formats and stores its line and repaints the view if it already
 * exists, and init repaints all stored lines when the layout is inflated at dialog creation. The
 * saving and failure lines share one TextView, so only one can show, and init applies the failure
 * line last. Width follows the screen because isFixedWidth returns false.
 */
package com.baidu.platformsdk.pay.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

public class PayFixConfirmDialog extends PayBaseDialog {

    public enum PayCardType {
        GameCard,
        MobileCard
    }

    private Button ensureButton;
    private Button cancelButton;

    private View.OnClickListener ensureListener;
    private View.OnClickListener cancelListener;

    private TextView allAmountView;
    private TextView goodPriceView;
    private TextView beanSaveView;
    private LinearLayout exchangeTipsLayout;
    private TextView exchangeTipsView;

    /**
     * Stays null until setAmountInfo resolves a card name, which is what lets init read cardName
     * and amountText without null checks.
     */
    private String amountTip = null;
    private String goodPriceTip;
    private String kubiSaveTip;
    private String failPayTip;

    private String exchangeTip;
    private String amountText;
    private String priceValue;
    private String kubiSaveValue;
    private String failPayValue;

    private String cardName = null;

    public PayFixConfirmDialog(Context context) {
        super(context);
    }

    private void init(View contentView) {

        allAmountView = (TextView) contentView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_all_amount"));
        goodPriceView = (TextView) contentView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_good_price"));
        beanSaveView = (TextView) contentView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_baidubean_save"));
        ensureButton = (Button) contentView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_ensure"));
        cancelButton = (Button) contentView.findViewById(
                ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_cancel"));
        exchangeTipsLayout = (LinearLayout) contentView
                .findViewById(ResourceUtils.getId(context, "bdp_paycenter_layout_dialog_exchange_tips"));
        exchangeTipsView = (TextView) contentView
                .findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_dialog_exchange_tips"));

        // Hidden by default and shown only when an exchange tip has been set.
        exchangeTipsLayout.setVisibility(View.GONE);

        if (amountTip != null) {
            // The colored range starts 3 plus the card name's length into the text and spans the
            // amount's length. For example, a 4-character card name and amount "100" give start 7
            // and end 10.
            PayTipUtils.setColorSpan(allAmountView, amountTip,
                    ResStringUtils.getColor(context, "bdp_color_ff3300"),
                    3 + cardName.length(), 3 + cardName.length() + amountText.length());
        }

        if (goodPriceTip != null) {
            // The colored range starts at the fixed index 5 and spans the price's length; for
            // example, price "6.00" gives indices 5 to 9.
            PayTipUtils.setColorSpan(goodPriceView, goodPriceTip,
                    ResStringUtils.getColor(context, "bdp_color_ff3300"),
                    5, 5 + priceValue.length());
        }

        if (kubiSaveTip != null) {
            PayTipUtils.setColorSpan(beanSaveView, kubiSaveTip,
                    ResStringUtils.getColor(context, "bdp_color_ff3300"),
                    5, 5 + kubiSaveValue.length());
        }

        // Written to the same view as the saving line and applied after it, so when both are set
        // the failure text is what shows. Its colored range starts at index 13.
        if (failPayTip != null) {
            PayTipUtils.setColorSpan(beanSaveView, failPayTip,
                    ResStringUtils.getColor(context, "bdp_color_ff3300"),
                    13, 13 + failPayValue.length());
        }

        if (exchangeTip != null) {
            exchangeTipsLayout.setVisibility(View.VISIBLE);
            exchangeTipsView.setText(exchangeTip);
        }

        if (ensureListener != null) {
            ensureButton.setOnClickListener(ensureListener);
        }
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    /**
     * The card type selects which string resource names the card, and that name and the amount are
     * formatted into the total line. amount must be non-null, because its length sets the end of
     * the colored range.
     */
    public void setAmountInfo(PayCardType cardType, String amount) {
        this.amountText = amount;
        switch (cardType) {
            case GameCard:
                cardName = ResStringUtils.getString(context,
                        "bdp_paycenter_game_card");
                break;
            case MobileCard:
                cardName = ResStringUtils.getString(context,
                        "bdp_paycenter_phone_card");
                break;
        }

        if (cardName != null) {
            amountTip = String.format(ResStringUtils.getString(context,
                    "bdp_paycenter_tip_pay_dialog_all_amount"), cardName, this.amountText);

            if (allAmountView != null) {
                PayTipUtils.setColorSpan(allAmountView, amountTip,
                        ResStringUtils.getColor(context, "bdp_color_ff3300"),
                        3 + cardName.length(),
                        3 + cardName.length() + this.amountText.length());
            }
        }

    }

    /**
     * Stores the raw price for init's span and formats it into the price line, coloring the line
     * right away if the view exists.
     */
    public void setPriceInfo(String priceAmount) {
        this.priceValue = priceAmount;
        goodPriceTip = String.format(ResStringUtils.getString(context,
                "bdp_paycenter_tip_pay_dialog_good_price"), priceAmount);
        if (goodPriceView != null) {
            PayTipUtils.setColorSpan(goodPriceView, goodPriceTip,
                    ResStringUtils.getColor(context, "bdp_color_ff3300"),
                    5, 5 + this.priceValue.length());
        }
    }

    /**
     * This and setFailPayInfo both target beanSaveView, so once the dialog exists, whichever is
     * called last replaces the other's text.
     */
    public void setKubiSaveInfo(String baiduBeanSave) {
        kubiSaveTip = String.format(ResStringUtils.getString(context,
                "bdp_paycenter_tip_pay_dialog_baiduben_save"), baiduBeanSave);
        this.kubiSaveValue = baiduBeanSave;
        if (beanSaveView != null) {
            PayTipUtils.setColorSpan(beanSaveView, kubiSaveTip,
                    ResStringUtils.getColor(context, "bdp_color_ff3300"),
                    5, 5 + this.kubiSaveValue.length());
        }
    }

    public void setFailPayInfo(String baiduBeanFailPay) {
        failPayTip = String.format(ResStringUtils.getString(context,
                "bdp_paycenter_tip_pay_dialog_failpay_baidubean"), baiduBeanFailPay);
        this.failPayValue = baiduBeanFailPay;
        if (beanSaveView != null) {
            PayTipUtils.setColorSpan(beanSaveView, failPayTip,
                    ResStringUtils.getColor(context, "bdp_color_ff3300"),
                    13, 13 + this.failPayValue.length());
        }
    }

    /**
     * Shows the tip layout at once if the dialog has been created; otherwise init shows it from
     * the stored value.
     */
    public void setExchangeTip(String exchangeTip) {
        this.exchangeTip = exchangeTip;
        if (exchangeTipsLayout != null) {
            exchangeTipsLayout.setVisibility(View.VISIBLE);
            exchangeTipsView.setText(this.exchangeTip);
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
                ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_dialog_extend"), null);
        init(contentView);

        return contentView;
    }

    @Override
    protected boolean isFixedWidth() {
        return false;
    }

    /**
     * Wraps one dialog and forwards amount, price, saving and listener settings to it; build
     * returns that same instance.
     */
    public static class Builder {

        private PayFixConfirmDialog dialog;

        public Builder(Context context) {
            this.dialog = new PayFixConfirmDialog(context);
        }

        public Builder setAmountInfo(PayCardType cardType, String amount) {
            this.dialog.setAmountInfo(cardType, amount);
            return this;
        }

        public Builder setPriceInfo(String priceValue) {
            this.dialog.setPriceInfo(priceValue);
            return this;
        }

        public Builder setKubiSaveInfo(String beanSave) {
            this.dialog.setKubiSaveInfo(beanSave);
            return this;
        }

        public Builder setEnsureListener(View.OnClickListener ensureListener) {
            this.dialog.setEnsureListener(ensureListener);
            return this;
        }

        public Builder setCancelListener(View.OnClickListener cancelListener) {
            this.dialog.setCancelListener(cancelListener);
            return this;
        }

        public PayFixConfirmDialog build() {
            return this.dialog;
        }
    }
}
