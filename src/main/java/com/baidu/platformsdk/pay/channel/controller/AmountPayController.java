/*
 * Holds amount options and rotation state for an amount-entry pay screen, and creates one
 * AmountInputController per orientation, each pointing back here. setAmountOptions must run before
 * the first resume: setupViews refreshes only when the amount list is set, and otherwise shows a
 * channel error and goes back. Views read preset strings, limits, tip text and exchange-rate text
 * from this class. They report the final amount through notifyPayMoney to the one
 * PayMoneyListener, and store the selected index and typed text here across rotations.
 */
package com.baidu.platformsdk.pay.channel.controller;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

import java.util.List;

public class AmountPayController extends PayBaseController {
    /**
     * Stored amount options; indexes here line up with presetAmounts and with the item order in
     * the input view's flow layout.
     */
    private List<Long> amountList;
    private String tipText;
    /** 所有支持的支付金额选项 */
    private String[] presetAmounts;
    /** 屏幕旋转前输入框中的金额 */
    private String inputAmount;
    /**
     * getExchangeRateText dereferences this, so setExchangeInfo must run before the input view
     * binds its header.
     */
    private PayOrder exchangeInfo;
    private int selectedIndex;
    /**
     * Holds the value after PayAmounts.clampMaxAmount, and both the limit check and the maximum
     * text use this clamped value.
     */
    private long maxAmount;
    private long minAmount;
    private PayMoneyListener payMoneyListener;

    public AmountPayController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        // Both orientation views share the content layout and differ only in the landscape flag
        // and the extra layout.
        AmountInputController payLandScapeController = new AmountInputController(manager, this);
        payLandScapeController.setLandscape(true);
        payLandScapeController.setExtraLayoutId(ResourceUtils.getLayoutId(this.getContext(), "bdp_paycenter_layout_paymode_name_other_land"));
        payLandScapeController.setContentLayoutId(ResourceUtils.getLayoutId(this.getContext(), "bdp_paycenter_paycontent_card_other"));
        return payLandScapeController;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        AmountInputController payPortraitController = new AmountInputController(manager, this);
        payPortraitController.setLandscape(false);
        payPortraitController.setExtraLayoutId(ResourceUtils.getLayoutId(this.getContext(), "bdp_paycenter_layout_paymode_name_other"));
        payPortraitController.setContentLayoutId(ResourceUtils.getLayoutId(this.getContext(), "bdp_paycenter_paycontent_card_other"));
        return payPortraitController;
    }

    public void setSelectedAmount(int selectedIndex, String inputAmount) {
        this.selectedIndex = selectedIndex;
        this.inputAmount = inputAmount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getInputAmount() {
        return inputAmount;
    }

    public void notifyPayMoney(long fee) {
        // With no listener set, the amount is dropped without notice.
        if (payMoneyListener != null) {
            payMoneyListener.onPayMoney(fee);
        }
    }

    public void notifyAmountInput(float input) {
        // Typed amounts pass through PayAmounts.floatYuanToCent so they reach the listener as a
        // long, in the same form as preset amounts.
        notifyPayMoney(PayAmounts.floatYuanToCent(input));
    }

    @Override
    protected void onResume(boolean isFirstResume, Bundle params) {
        super.onResume(isFirstResume, params);
        // Views are set up only on the first resume; later resumes keep the current screen state.
        if (isFirstResume) {
            setupViews();
        }
    }

    @Override
    protected void setupViews() {
        // A null list means setAmountOptions never ran, so the screen shows an error and backs out
        // instead of rendering.
        if (amountList != null) {
            refresh(null);
        } else {
            PayTipUtils.showChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        }
    }

    public void setOnPayMoneyListener(PayMoneyListener _payMoneyListener) {
        this.payMoneyListener = _payMoneyListener;
    }

    public void setExchangeInfo(PayOrder exchangeInfo) {
        this.exchangeInfo = exchangeInfo;
    }

    public String getExchangeRateText() {
        return String.format(ResStringUtils.getString(getContext(), "bdp_paycenter_exchange_ratio"),
                exchangeInfo.getRatio(), exchangeInfo.getProductName());
    }

    public String[] getPresetAmounts() {
        return presetAmounts;
    }

    public boolean isAboveMaxAmount(float amount) {
        return PayAmounts.floatYuanToCent(amount) > maxAmount;
    }

    public String getMaxAmountText() {
        return PayAmounts.formatCentAsText(maxAmount);
    }

    public boolean isBelowMinAmount(float amount) {
        return PayAmounts.floatYuanToCent(amount) < minAmount;
    }

    public String getMinAmountText() {
        return PayAmounts.formatCentAsText(minAmount);
    }

    public long getAmountAt(int index) {
        // Returns 0 when no options are set; an index outside the list, such as -1, makes List.get
        // throw IndexOutOfBoundsException.
        return amountList == null ? 0 : amountList.get(index);
    }

    public int indexOfAmount(float amount) {
        if (amountList != null) {
            for (int i = 0; i < amountList.size(); i++) {
                // Exact comparison after conversion; with duplicate options, the first matching
                // index is returned.
                if (PayAmounts.floatYuanToCent(amount) == amountList.get(i)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    public void setAmountOptions(List<Long> amounts, long minAmount, long maxAmount) {
        amountList = amounts;
        // Preset strings are rebuilt from the same list on every call, so they stay in the list's
        // order and length.
        presetAmounts = PayAmounts.formatCentList(amounts);
        this.minAmount = minAmount;
        this.maxAmount = PayAmounts.clampMaxAmount(maxAmount);
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public String getTipText() {
        return tipText;
    }
}
