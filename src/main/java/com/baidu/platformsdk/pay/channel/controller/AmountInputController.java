/*
 * Builds the amount-entry pay screen for one orientation and reports the chosen amount to its
 * AmountPayController. onPrepareContent copies the preset amount strings from the controller, and
 * onBindHeader then needs them to fill the flow layout with one tappable item per preset. The
 * custom-amount field and the preset highlight are kept in step by a text watcher. The pay button
 * sends either the selected preset's stored long amount or a typed float amount that has passed
 * the limit checks. On rotation, the selected index and typed text are saved to the shared
 * controller and restored into the new view.
 */
package com.baidu.platformsdk.pay.channel.controller;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

public class AmountInputController extends PayViewController {
    /**
     * Indexed with the same flow-layout index as the controller's amount list, so position i names
     * the amount that getAmountAt(i) returns.
     */
    private String[] presetAmounts;
    private AmountPayController amountController;
    private TextView payModeNameView;
    private TextView outMoneyTipLandscape;
    private TextView outMoneyTipPortrait;
    private BDPFlowLayout amountLayout;
    private EditText otherMoneyInput;
    private Button payButton;

    public AmountInputController(ViewControllerManager manager, AmountPayController payController) {
        super(manager, payController);
        amountController = payController;
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getLayoutId(activity,"bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected void onBindSections(ViewGroup container, LinearLayout partLayout) {
        payModeNameView = (TextView) container.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_paymode_name"));
        payModeNameView.setText(amountController.getTipText());
    }

    @Override
    protected void onBindHeader(ViewGroup container) {
        otherMoneyInput = (EditText) container.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_et_othermoney"));
        amountLayout = (BDPFlowLayout) container.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_line_feed_panel"));
        payButton = (Button)container.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_btn_pay"));
        TextView exchangeRatioText = (TextView) container.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_tip_select_content"));
        exchangeRatioText.setText(amountController.getExchangeRateText());
        otherMoneyInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // An empty or blank field puts the highlight back on preset index 0.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    // 设置点击背景颜色
                    amountLayout.setViewClickBg(0);
                } else if (editable.toString().startsWith("0")) {
                    // 截去0
                    otherMoneyInput.setText(editable.toString().subSequence(1, editable.toString().length()));
                } else {
                    try {
                        // A typed value equal to a preset, after the controller's conversion,
                        // highlights that preset; indexOfAmount gives -1 when none matches.
                        float _amount = Float.parseFloat(editable.toString());
                        // 设置点击背景颜色
                        amountLayout.setViewClickBg(amountController.indexOfAmount(_amount));
                    } catch (Exception e) {
                        // Text that parseFloat rejects, such as "1.2.3", clears the field; the
                        // clear re-enters the watcher through the empty branch, and a numbers-only
                        // tip is shown.
                        otherMoneyInput.setText("");
                        PayTipUtils.showOnlyNumberTip(activity);
                    }
                }
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        // 设置固定的支付金额选项
        if (presetAmounts.length > 0) {
            for (int i = 0; i < presetAmounts.length; i++) {
                // One item view is inflated per preset and added in array order, so the view at
                // position i shows presetAmounts[i] with the money unit format.
                TextView presetAmountTextView = (TextView) inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
                presetAmountTextView.setText(String.format(ResStringUtils.getString(activity, "bdp_paycenter_pay_money_unit"), presetAmounts[i]));
                presetAmountTextView.setTextColor(0xff333333);
                presetAmountTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        amountLayout.setViewClickBg(view);
                        // The tapped item is marked first, so fillInputWithSelectedAmount reads
                        // the new selection index.
                        fillInputWithSelectedAmount();
                    }
                });
                amountLayout.addView(presetAmountTextView);
            }
            // Index 0 is marked once every item is added, so the screen opens with the first
            // preset selected.
            amountLayout.setViewClickBg(0);
        } else {
            // 隐藏快速选择金额按钮
            amountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostContent() {
        payButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doMoreClickLimit(view);
                boolean amountValid = false;

                // 获取用户输入或选择的充值金额
                String otherAmountInput = otherMoneyInput.getText().toString().trim();
                float amountMoney;
                // An empty field sends the selected preset straight to the controller without
                // limit checks; typed text is parsed, checked against the limits and sent only if
                // it passes.
                if (TextUtils.isEmpty(otherAmountInput)) {
                    amountController.notifyPayMoney(amountController.getAmountAt(amountLayout.getSelectIndex()));
                } else {
                    try {
                        amountMoney = Float.parseFloat(otherAmountInput);
                        amountValid = checkAmountLimits(amountMoney);
                        if (amountValid) {
                            amountController.notifyAmountInput(amountMoney);
                        }
                    } catch (Exception e) {
                        otherMoneyInput.setText("");
                        PayTipUtils.showOnlyNumberTip(activity);
                    }
                }

            }
        });
        // Needs the tip view for the current orientation, which onBindFooter binds, to be set
        // already.
        setOutMoneyTip(String.format(ResStringUtils.getString(activity, "bdp_paycenter_pay_big_tips"), amountController.getMaxAmountText()));
    }

    /**
     * 输入框不为空时，用选中的金额替换输入内容
     */
    private void fillInputWithSelectedAmount() {
        String other = otherMoneyInput.getText().toString();
        // Only a field that already holds text is overwritten; an empty field stays empty, so the
        // pay button falls back to the selected preset.
        if (!TextUtils.isEmpty(other)) {
            // 动态改变金额
            otherMoneyInput.setText("" + presetAmounts[amountLayout
                    .getSelectIndex()]);
        }
    }


    /**
     * 检测输入的充值金额
     */
    private boolean checkAmountLimits(float amount) {
        // Checks run in a fixed order: the PayAmounts global cap, then the product maximum, then
        // the product minimum. The first failing check shows its own tip and returns false, so at
        // most one tip appears per press.
        boolean result = true;
        if (PayAmounts.exceedsMaxAmount(amount)) {
            result = false;
            PayTipUtils.showLocalizedToast(activity, "bdp_paycenter_pay_upper_limit_tips2");
            return result;
        }

        // 大于产品最大面额
        if (amountController.isAboveMaxAmount(amount)) {
            result = false;
            String maximumAmountText = amountController.getMaxAmountText();
            PayTipUtils.showRawToast(activity,
                    String.format(ResStringUtils.getString(activity, "bdp_paycenter_pay_upper_limit_tips1"), maximumAmountText)
            );
            return result;
        }

        // 小于产品最小面额
        if (amountController.isBelowMinAmount(amount)) {
            result = false;
            String minimumAmountText = amountController.getMinAmountText();
            PayTipUtils.showRawToast(activity,
                    String.format(ResStringUtils.getString(activity, "bdp_paycenter_pay_lower_limit_tips1"), minimumAmountText)
            );
            return result;
        }
        return result;
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // The controller outlives both orientation views, so state saved here is read back by the
        // next view in onEnterNewScreenOrientation.
        int selectedIndex = amountLayout.getSelectIndex();
        String inputAmount = otherMoneyInput.getText().toString();
        amountController.setSelectedAmount(selectedIndex, inputAmount);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // setText fires the watcher, which may mark a matching preset; the saved index is applied
        // after it, so the saved selection is the one that stays.
        otherMoneyInput.setText(amountController.getInputAmount());
        amountLayout.setViewClickBg(amountController.getSelectedIndex());
    }

    @Override
    protected void onPrepareContent() {
        // presetAmounts is read here before the header is built, and onBindHeader dereferences it.
        presetAmounts = amountController.getPresetAmounts();
    }

    @Override
    protected void onBindFooter(ViewGroup container) {
        // Only one tip view is bound, chosen by orientation; setOutMoneyTip uses the same test, so
        // it touches only the view bound here.
        if (isLandscape()) {
            // 横屏提示
            outMoneyTipLandscape = (TextView) container.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_paymode_tv_out_money_tip"));
            TextView outMoneyTipLabelLandscape = (TextView) container.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_out_money_tip"));
            // In landscape the label with the portrait tip id is hidden, and the tip text goes
            // into the separate landscape view.
            outMoneyTipLabelLandscape.setVisibility(View.GONE);
        } else {
            // 竖屏提示
            outMoneyTipPortrait = (TextView) container.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_out_money_tip"));
            outMoneyTipPortrait.setVisibility(View.GONE);
        }
    }

    protected void setOutMoneyTip(String outMoneyTipText) {
        if (isLandscape()) {
            outMoneyTipLandscape.setText(outMoneyTipText);
            outMoneyTipLandscape.setVisibility(View.GONE);
        } else {
            outMoneyTipPortrait.setText(outMoneyTipText);
        }
    }
}
