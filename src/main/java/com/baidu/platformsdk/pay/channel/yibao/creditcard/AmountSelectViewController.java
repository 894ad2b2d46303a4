/*
 * Renders the amount picker: a flow layout of preset amounts, a free-entry field and a confirm
 * button, all driven by an AmountSelectController. onBindHeader reads the preset labels that
 * onPrepareContent copied from the controller, builds one clickable label per preset, and wires a
 * TextWatcher that keeps the highlighted preset in step with the typed text. On confirm, an empty
 * field pays the highlighted preset, while typed text is parsed, checked against the limits and
 * paid through the controller. Each orientation has its own instance of this class, so on exit the
 * highlighted index and typed text are saved to the controller, and on entry they are restored.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

public class AmountSelectViewController extends PayViewController {

    private AmountSelectController amountController;

    private Button confirmButton;

    private EditText otherAmountEdit;

    private BDPFlowLayout amountFlowLayout;

    private TextView outMoneyTipView;

    private LinearLayout outMoneyLayout;

    private TextView portraitOutMoneyTipView;

    private Button supportBankButton;

    /**
     * Passed to the support-bank dialog; the controller sets it to 1 for landscape and 0 for
     * portrait.
     */
    private int dialogMode;

    /**
     * Preset labels copied from the controller; must be non-null by the time onBindHeader reads
     * its length.
     */
    private String[] amountOptions;

    public AmountSelectViewController(ViewControllerManager viewControllerManager,
            AmountSelectController controller) {
        super(viewControllerManager, controller);
        amountController = controller;
    }

    @Override
    protected void onBindSections(final ViewGroup sectionView, LinearLayout partLayout) {
        supportBankButton = (Button)sectionView.findViewById(ResourceUtils
                .getId(activity, "btn_support_bank"));
    }

    @Override
    protected void onBindHeader(final ViewGroup header) {
        otherAmountEdit = (EditText)header.findViewById(ResourceUtils.getId(activity,
                "bdp_paycenter_et_othermoney"));
        amountFlowLayout = (BDPFlowLayout)header.findViewById(ResourceUtils.getId(activity,
                "bdp_paycenter_layout_line_feed_panel"));
        confirmButton = (Button)header.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_btn_pay"));
        TextView tipSelectContentView = (TextView)header.findViewById(ResourceUtils.getId(
                activity, "bdp_paycenter_tv_tip_select_content"));
        // Requires the controller's PayOrder to be set already.
        tipSelectContentView.setText(amountController.getExchangeRateText());
        otherAmountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The empty check uses the trimmed text, while the zero and number checks below
                // use the raw text.
                String amountText = s.toString().trim();
                // 输入框中为空
                if (TextUtils.isEmpty(amountText)) {
                    // An empty field falls back to highlighting the first preset.
                    amountFlowLayout.setViewClickBg(0);
                }
                // 以0开头的是错误文本
                else if (s.toString().startsWith("0")) {
                    // Drops one leading zero. setText fires this watcher again, so "007" becomes
                    // "07" and then "7" over two passes.
                    otherAmountEdit.setText(s.toString().subSequence(1, s.toString().length()));
                }
                // 是数值，判断显示哪个选中项
                else {
                    try {
                        // 若不是数值的话，这里会抛出异常
                        float amount = Float.parseFloat(s.toString());
                        // Highlights the preset equal to the typed value, or passes -1 when none
                        // matches.
                        amountFlowLayout.setViewClickBg(amountController.indexOfAmount(amount));
                    } catch (Exception e) {
                        // Clearing the field re-enters the watcher with empty text, which
                        // highlights the first preset again.
                        otherAmountEdit.setText("");
                        PayTipUtils.showOnlyNumberTip(activity);
                    }
                }
            }
        });

        // Each preset becomes an inflated label formatted with the money-unit string; with no
        // presets, the flow layout is hidden instead.
        if (amountOptions.length > 0) {
            for (int i = 0; i < amountOptions.length; i++) {
                TextView amountView = (TextView) inflater.inflate(ResourceUtils.getLayoutId(
                        activity, "bdp_paycenter_item_game_amount"), null);
                amountView.setText(String.format(ResStringUtils.getString(activity, "bdp_paycenter_pay_money_unit"), amountOptions[i]));
                amountView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Highlights the tapped preset. If the user had typed an amount, the field
                        // is overwritten with this preset's label so that confirm pays the preset.
                        // An empty field stays empty, and confirm then uses the highlighted index.
                        amountFlowLayout.setViewClickBg(view);
                        if (!TextUtils.isEmpty(otherAmountEdit.getText().toString())) {
                            otherAmountEdit.setText(amountOptions[amountFlowLayout.getSelectIndex()]);
                        }
                    }
                });
                amountFlowLayout.addView(amountView);
            }
            // Starts with the first preset highlighted.
            amountFlowLayout.setViewClickBg(0);
        }
        else {
            amountFlowLayout.setVisibility(View.GONE);
        }
    }

    public void setDialogMode(int dialogMode) {
        this.dialogMode = dialogMode;
    }

    @Override
    protected void onPostContent() {
        supportBankButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                amountController.showSupportBankDialog(dialogMode);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);

                String amountText = otherAmountEdit.getText().toString().trim();
                // Empty field: pays the stored amount at the highlighted index directly, without
                // the limit checks.
                if (TextUtils.isEmpty(amountText)) {
                    amountController.notifyPayMoney(amountController.getAmountAt(amountFlowLayout.getSelectIndex()));
                }
                else {
                    // Typed amounts must pass checkAmountLimit before payment. A parse failure
                    // clears the field and shows the numbers-only tip.
                    try {
                        // 若不是数值的话，这里会抛出异常
                        float amount = Float.parseFloat(amountText);
                        if (checkAmountLimit(amount)) {
                            amountController.payWithAmount(amount);
                        }
                    } catch (Exception e) {
                        otherAmountEdit.setText("");
                        PayTipUtils.showOnlyNumberTip(activity);
                    }
                }
            }
        });
    }

    /**
     * Checks in a fixed order and stops at the first failure: the global ceiling from
     * PayAmounts.exceedsMaxAmount, then the controller's maximum, then its minimum, each with its
     * own toast. For example, an amount under the global ceiling but above the controller's
     * maximum shows the upper-limit toast with the formatted maximum and returns false. Returns
     * true only when all three checks pass.
     */
    private boolean checkAmountLimit(float amount) {
        if (PayAmounts.exceedsMaxAmount(amount)) {
            PayTipUtils.showLocalizedToast(activity, "bdp_paycenter_pay_upper_limit_tips" + "2");
        }
        else if (amountController.isAboveMaxAmount(amount)) {
            String maxAmountText = amountController.getMaxAmountText();
            Toast.makeText(activity, String.format(ResStringUtils.getString(activity,
                    "bdp_paycenter_pay_upper_limit_tips" + "1"), maxAmountText),
                    Toast.LENGTH_SHORT).show();
        }
        else if (amountController.isBelowMinAmount(amount)) {
            String minAmountText = amountController.getMinAmountText();
            Toast.makeText(activity, String.format(ResStringUtils.getString(activity,
                    "bdp_paycenter_pay_lower_limit_tips" + "1"), minAmountText),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            return true;
        }
        return false;
    }

    @Override
    protected void onPrepareContent() {
        // Copies the controller's labels, which stay null until setAmountOptions has run.
        amountOptions = amountController.getAmountLabels();
    }

    protected String getMaxAmountTip() {
        return amountController.getMaxAmountText();
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Restores the text and highlight that the other orientation's instance saved on exit.
        otherAmountEdit.setText(amountController.getSelectedText());
        int selectIndex = amountController.getSelectedIndex();
        amountFlowLayout.setViewClickBg(selectIndex);
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();

        // Saved to the shared controller so that the instance for the new orientation can restore
        // them.
        int index = amountFlowLayout.getSelectIndex();
        String selectedText = otherAmountEdit.getText().toString();
        amountController.setSelectedAmount(index, selectedText);
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    /**
     * Both layouts set the big-amount tip text but leave it hidden. Landscape also hides its
     * out-money panel and its card-manage button.
     */
    @Override
    protected void onBindFooter(ViewGroup footer) {
        if (isLandscape()) {
            outMoneyTipView = (TextView)footer.findViewById(ResourceUtils.getId(activity,
                    "txt_layout_land_out_money_tip"));
            outMoneyLayout = (LinearLayout)footer.findViewById(ResourceUtils.getId(
                    activity, "bdp_paycenter_layout_out_money"));
            outMoneyTipView.setText(activity.getString(
                    ResourceUtils.getStringId(activity, "bdp_paycenter_pay_big_tips"), getMaxAmountTip()));
            outMoneyTipView.setVisibility(View.GONE);
            outMoneyLayout.setVisibility(View.GONE);
            footer.findViewById(ResourceUtils.getId(activity, "btn_layout_land_card_manage")).setVisibility(
                    View.GONE);
        }
        else {
            portraitOutMoneyTipView = (TextView)footer.findViewById(ResourceUtils.getId(activity,
                    "bdp_paycenter_tv_out_money_tip"));
            portraitOutMoneyTipView.setText(activity.getString(
                    ResourceUtils.getStringId(activity, "bdp_paycenter_pay_big_tips"), getMaxAmountTip()));
            portraitOutMoneyTipView.setVisibility(View.GONE);
        }
    }
}
