/*
 * Backs a cash-card payment screen where the user picks a preset amount or types one, and hands
 * the chosen amount to a PayMoneyListener. configureAmounts and setExchangeInfo must be called
 * before the view binds, because the view reads the option strings, the limits and the ratio text
 * from here. A separate CashCardViewController is built for each orientation, so this controller
 * holds the typed text and the selected index across a rotation. A pay request flows from the view
 * to payMoney or payAmount and then to the listener.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import android.os.Bundle;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.controller.PayMoneyListener;
import com.baidu.platformsdk.pay.channel.yibao.SupportBankDialog;
import com.baidu.platformsdk.pay.channel.yibao.common.CardType;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.utils.ResStringUtils;

import java.util.List;

public class CashCardMoneySelectController extends PayBaseController {

    private PayMoneyListener payMoneyListener;

    private int selectedIndex; // 当前选择的充值配置项
    /**
     * Typed text saved by the view when it leaves an orientation, then restored together with
     * selectedIndex in the next orientation.
     */
    private String inputAmount;

    private SupportBankDialog supportBankDialog;

    /**
     * Filled together with amountOptions, minAmount and maxAmount only by configureAmounts;
     * amountOptions holds the display text for each entry of amountList at the same index.
     */
    private List<Long> amountList;
    private String[] amountOptions;
    private long minAmount;
    private long maxAmount;
    private PayOrder exchangeInfo;

    public CashCardMoneySelectController(ViewControllerManager viewControllerManager){
        super(viewControllerManager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager viewControllerManager) {
        CashCardViewController viewController =  new CashCardViewController(viewControllerManager, this);
        // Mode 1 marks landscape; the view passes it on to showSupportBankDialog.
        viewController.setMode(1);
        viewController.setLandscape(true);
        viewController.setExtraLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard_land"));
        viewController.setContentLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_other"));
        return viewController;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager viewControllerManager) {
        CashCardViewController viewController = new CashCardViewController(viewControllerManager, this);
        // Mode 0 marks portrait.
        viewController.setMode(0);
        viewController.setLandscape(false);
        viewController.setExtraLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard"));
        viewController.setContentLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_other"));
        return viewController;
    }

    /**
     * Called by the view as it leaves an orientation, so the new orientation's view can restore
     * both values.
     */
    public void setSelectedAmount(int index, String strMoney) {
        selectedIndex = index;
        this.inputAmount = strMoney;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getInputAmount() {
        return inputAmount;
    }

    /**
     * With no listener set, the request is silently dropped.
     */
    public void payMoney(long amount){
        if(payMoneyListener != null){
            payMoneyListener.onPayMoney(amount);
        }
    }

    /**
     * The float is converted by PayAmounts.floatYuanToCent so it is in the same unit as the preset
     * list and the limits.
     */
    public void payAmount(float amountAsYuan) {
        long amount = PayAmounts.floatYuanToCent(amountAsYuan);
        payMoney(amount);
    }

    @Override
    protected void onResume(boolean isFirstOnResume, Bundle bundle) {
        super.onResume(isFirstOnResume, bundle);
        // Later resumes keep the existing views, so the refresh runs only once.
        if (!isFirstOnResume) return;
        setupViews();
    }

    @Override
    protected void setupViews() {
        refresh(null);
    }

    public void setExchangeInfo(PayOrder exchangeInfo) {
        this.exchangeInfo = exchangeInfo;
    }

    /**
     * Dereferences exchangeInfo, so setExchangeInfo must have been called first.
     */
    public String getExchangeRatioText() {
        return String.format(ResStringUtils.getString(getContext(), "bdp_paycenter_exchange_ratio"),
                exchangeInfo.getRatio(), exchangeInfo.getProductName());
    }

    public String[] getAmountOptions() {
        return amountOptions;
    }

    /**
     * Compares against the max stored by configureAmounts, after PayAmounts.clampMaxAmount was
     * applied to it.
     */
    public boolean isAboveUpperLimit(float amountAsYuan) {
        long amount = PayAmounts.floatYuanToCent(amountAsYuan);

        return amount > maxAmount;
    }

    public String getUpperLimitText() {
        return PayAmounts.formatCentAsText(maxAmount);
    }

    public boolean isBelowLowerLimit(float amountAsYuan) {
        long amount = PayAmounts.floatYuanToCent(amountAsYuan);

        return amount < minAmount;
    }

    public String getLowerLimitText() {
        return PayAmounts.formatCentAsText(minAmount);
    }

    /**
     * Returns 0 when no list is configured; an index outside the list makes List.get throw.
     */
    public long getAmountAt(int index) {
        return amountList == null ? 0 : amountList.get(index);
    }

    /**
     * Returns the first preset equal to the converted input. For example, with presets [1000,
     * 5000] and an input that converts to 5000, it returns 1. With no match or no list, it returns
     * -1.
     */
    public int indexOfAmount(float amountAsYuan) {
        if (amountList != null) {
            for (int i = 0; i < amountList.size(); ++i) {
                long amount = PayAmounts.floatYuanToCent(amountAsYuan);
                if (amount == amountList.get(i)) {
                    return i;
                }
            }
        }

        return -1; // invalid, no item selected
    }

    /**
     * The list is stored by reference, not copied, and its text form is computed once here, so
     * later changes to the list are not reflected in amountOptions.
     */
    public void configureAmounts(List<Long> amounts, long min, long max) {
        amountList = amounts;
        amountOptions = PayAmounts.formatCentList(amounts);

        minAmount = min;
        maxAmount = PayAmounts.clampMaxAmount(max);
    }

    public void setOnPayMoneySelectCompleteListener(PayMoneyListener payMoneyListener){
        this.payMoneyListener = payMoneyListener;
    }

    /**
     * The dialog is built once with the first mode passed in; later calls reuse it and ignore
     * their mode argument.
     */
    public void showSupportBankDialog(int mode) {
        if(supportBankDialog == null){
            supportBankDialog = new SupportBankDialog(getActivity(), CardType.cashCard, mode);
        }

        supportBankDialog.show();
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        // Only an open dialog is resized; a closed one is left until it is shown.
        if(supportBankDialog != null && supportBankDialog.isShowing()){
            supportBankDialog.applyOrientationWidth();
        }
    }
}
