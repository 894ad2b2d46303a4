/*
 * Builds and drives one orientation's cash-card amount screen: a row of preset amount buttons, a
 * free-text amount field, a pay button and a support-bank button. onPrepareContent copies the
 * option strings from CashCardMoneySelectController. onBindHeader builds the preset buttons and
 * keeps the field and the highlighted preset in sync, and onBindFooter sets up hidden over-limit
 * tips. onPostContent wires the buttons. A typed amount is checked against the limits before
 * payAmount; with an empty field, the highlighted preset is paid through payMoney. Rotation saves
 * the field text and selection into the shared controller and restores them in the new instance.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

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

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.utils.ResStringUtils;

public class CashCardViewController extends PayViewController {
    private CashCardMoneySelectController payController;
    private EditText amountInput;
    private BDPFlowLayout amountPanel;
    private Button payButton;
    private String[] amountOptions;
    private TextView outMoneyTipView;
    /**
     * Bound only in landscape, together with outMoneyLayout; outMoneyTipView is bound only in
     * portrait, so one of each pair stays null.
     */
    private TextView landOutMoneyTipView;
    private LinearLayout outMoneyLayout;
    private Button supportBankButton;
    /**
     * 0 for portrait and 1 for landscape, as set by the controller; forwarded to the support-bank
     * dialog.
     */
    private int mode;

    public CashCardViewController(ViewControllerManager viewControllerManager, CashCardMoneySelectController payController){
        super(viewControllerManager, payController);
        this.payController = payController;
    }

    /**
     * 支付方式选择面板
     * @param paySectionViewGroup 附加到的布局
     */
    @Override
    protected void onBindSections(ViewGroup paySectionViewGroup, LinearLayout layout) {
        supportBankButton = (Button)paySectionViewGroup.findViewById(ResourceUtils.getId(activity, "btn_support_bank"));
    }

    @Override
    protected void onBindHeader(ViewGroup paySectionViewGroup) {
        /*
         * 金额
         */
        amountInput = (EditText)paySectionViewGroup.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_et_othermoney"));
        amountPanel = (BDPFlowLayout)paySectionViewGroup.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_line_feed_panel"));
        payButton = (Button) paySectionViewGroup.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_btn_pay"));

        TextView textView = (TextView) paySectionViewGroup.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_tip_select_content"));
        String exchangeRatioText = payController.getExchangeRatioText();
        textView.setText(exchangeRatioText);

        // Keeps the highlighted preset consistent with whatever is typed.
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty or blank field falls back to highlighting the first preset.
                if(TextUtils.isEmpty(editable.toString().trim())){
                    amountPanel.setViewClickBg(0);
                    return;
                }else{
                    // Strips one leading zero per pass. setText fires this watcher again, so "007"
                    // becomes "07" and then "7". "0.5" becomes ".5", which Float.parseFloat reads
                    // as 0.5.
                    if(editable.toString().startsWith("0")){
                        amountInput.setText(editable.toString().subSequence(1, editable.toString().length()));
                    }else{
                        try{
                            float inputMoney = Float.parseFloat(editable.toString());
                            // Highlights the preset equal to the input, or passes -1 when none
                            // matches.
                            amountPanel.setViewClickBg(payController.indexOfAmount(inputMoney));
                        }catch (Exception e) {
                            // Clearing the field re-enters the watcher with empty text, which
                            // highlights the first preset again.
                            amountInput.setText("");
                            PayTipUtils.showOnlyNumberTip(activity);
                        }
                    }
                }
            }
        });

        // Relies on amountOptions already being set by onPrepareContent; an empty array hides the
        // panel instead.
        if(amountOptions.length > 0){
            for(int i=0; i < amountOptions.length; ++i){
                TextView amountView = (TextView)inflater.inflate(
                        ResourceUtils.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
                amountView.setText(String.format(ResStringUtils.getString(activity, "bdp_paycenter_pay_money_unit"), amountOptions[i]));
                amountView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        amountPanel.setViewClickBg(view);
                        // The field is overwritten only when it already holds text; an empty field
                        // stays empty, so the pay button uses the highlighted preset.
                        if (!TextUtils.isEmpty(amountInput.getText().toString())) {
                            amountInput.setText(amountOptions[amountPanel.getSelectIndex()]);
                        }
                    }
                });
                amountPanel.addView(amountView);
            }
            // The first preset starts highlighted, matching the empty-field fallback in the
            // watcher.
            amountPanel.setViewClickBg(0);
        } else {
            amountPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 超额提示区域
     */
    @Override
    protected void onBindFooter(ViewGroup paySectionViewGroup) {
        // Landscape and portrait layouts use different tip views. Both tips are built with the
        // current upper-limit text but start hidden.
        if(isLandscape()){
            landOutMoneyTipView = (TextView) paySectionViewGroup.findViewById(ResourceUtils.getId(activity, "txt_layout_land_out_money_tip"));
            outMoneyLayout = (LinearLayout) paySectionViewGroup.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_out_money"));
            String tip = activity.getString(ResourceUtils.getStringId(activity, "bdp_paycenter_pay_big_tips"), getMaxAmountText());
            landOutMoneyTipView.setText(tip);
            landOutMoneyTipView.setVisibility(View.GONE);
            outMoneyLayout.setVisibility(View.GONE);
            paySectionViewGroup.findViewById(ResourceUtils.getId(activity, "btn_layout_land_card_manage")).setVisibility(View.GONE); // 横屏去掉卡管理按钮
        }else{
            outMoneyTipView = (TextView) paySectionViewGroup.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_out_money_tip"));
            String tip = activity.getString(ResourceUtils.getStringId(activity, "bdp_paycenter_pay_big_tips"), getMaxAmountText());
            outMoneyTipView.setText(tip);
            outMoneyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostContent() {
        supportBankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                payController.showSupportBankDialog(mode);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                // Blank input means the user paid with a preset, so the highlighted index is paid
                // as is, without the limit checks.
                String strMoney = amountInput.getText().toString().trim();
                if (TextUtils.isEmpty(strMoney)) {
                    final int selectedIndex = amountPanel.getSelectIndex();
                    long amount = payController.getAmountAt(selectedIndex);
                    payController.payMoney(amount);
                } else {
                    try {
                        // A parse failure clears the field and shows the numbers-only tip instead
                        // of paying.
                        final float inputMoney = Float.parseFloat(strMoney);
                        if (checkAmountLimit(inputMoney)) {
                            payController.payAmount(inputMoney);
                        }
                    } catch (Exception e) {
                        amountInput.setText("");
                        PayTipUtils.showOnlyNumberTip(activity);
                    }
                }
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Checks run in a fixed order: the global cap from PayAmounts.exceedsMaxAmount, then the
     * configured maximum, then the configured minimum. Only the first failing check shows a toast.
     * Returns true only when none fail.
     */
    private boolean checkAmountLimit(final float amountAsYuan) {
        if (PayAmounts.exceedsMaxAmount(amountAsYuan)) {
            PayTipUtils.showLocalizedToast(activity, "bdp_paycenter_pay_upper_limit_tips2");
        } else if (payController.isAboveUpperLimit(amountAsYuan)) {
            String upperLimitText = payController.getUpperLimitText();
            Toast.makeText(activity,
                    String.format(ResStringUtils.getString(activity, "bdp_paycenter_pay_upper_limit_tips1"), upperLimitText),
                    Toast.LENGTH_SHORT).show();
        } else if (payController.isBelowLowerLimit(amountAsYuan)) {
            String lowerLimitText = payController.getLowerLimitText();
            Toast.makeText(activity,
                    String.format(ResStringUtils.getString(activity, "bdp_paycenter_pay_lower_limit_tips1"), lowerLimitText),
                    Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onPrepareContent()  {
        // Takes the array reference held by the controller; onBindHeader iterates it and needs it
        // non-null.
        amountOptions = payController.getAmountOptions();
    }

    protected String getMaxAmountText() {
        return payController.getUpperLimitText();
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // 横竖屏切换后，重设回金额和单选状态
        amountInput.setText(payController.getInputAmount());
        // Applied after setText, because the restored text re-runs the watcher and may change the
        // highlight; this restores the saved index over that.
        amountPanel.setViewClickBg(payController.getSelectedIndex());
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // 保存当前的金额和单选状态，横竖屏切换后，重设回去
        payController.setSelectedAmount(amountPanel.getSelectIndex(), amountInput.getText().toString());
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body");
    }
}
