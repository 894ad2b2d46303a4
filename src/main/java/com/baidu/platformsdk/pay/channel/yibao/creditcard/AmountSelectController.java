/*
 * Holds the state behind the credit-card amount picker and builds one AmountSelectViewController
 * per orientation: landscape in dialog mode 1, portrait in mode 0, each pointing back to this
 * controller. The views read preset labels, limits and the exchange-rate text from here, and
 * report the chosen amount through notifyPayMoney to the registered PayMoneyListener. Both views
 * share this object, so the leaving view parks its preset index and typed text here with
 * setSelectedAmount and the entering view reads them back. setAmountOptions and setExchangeInfo
 * must be called before a view binds its header.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.controller.PayMoneyListener;
import com.baidu.platformsdk.pay.channel.yibao.SupportBankDialog;
import com.baidu.platformsdk.pay.channel.yibao.common.CardType;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

import java.util.List;

public class AmountSelectController extends PayBaseController {

    /**
     * Preset index and typed text carried across an orientation switch; they stay 0 and null until
     * setSelectedAmount first runs.
     */
    private int selectedIndex;
    private String selectedText;

    /**
     * Preset amounts and their display labels; the view treats label i and amount i as the same
     * option.
     */
    private List<Long> amountList;
    private String[] amountLabels;
    /**
     * Bounds compared against the typed amount after it passes through PayAmounts.floatYuanToCent.
     */
    private long minAmount;
    private long maxAmount;

    private PayOrder exchangeInfo;

    private PayMoneyListener payMoneyListener;

    private SupportBankDialog supportBankDialog;

    public AmountSelectController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager viewControllerManager) {
        AmountSelectViewController controller = new AmountSelectViewController(
                viewControllerManager, this);
        controller.setDialogMode(1);
        controller.setLandscape(true);
        controller.setExtraLayoutId(ResourceUtils.getLayoutId(context,
                "bdp_paycenter_layout_paymode_credit_land"));
        controller.setContentLayoutId(ResourceUtils.getLayoutId(context,
                "bdp_paycenter_paycontent_card_other"));
        return controller;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(
            ViewControllerManager viewControllerManager) {
        AmountSelectViewController controller = new AmountSelectViewController(
                viewControllerManager, this);
        controller.setDialogMode(0);
        controller.setLandscape(false);
        controller.setExtraLayoutId(ResourceUtils.getLayoutId(context,
                "bdp_paycenter_layout_paymode_credit"));
        controller.setContentLayoutId(ResourceUtils.getLayoutId(context,
                "bdp_paycenter_paycontent_card_other"));
        return controller;
    }

    @Override
    protected void setupViews() {
        refresh(null);
    }

    @Override
    protected void onResume(boolean firstResume, Bundle savedInstanceState) {
        super.onResume(firstResume, savedInstanceState);
        // Views are set up only on the first resume; later resumes keep the existing state.
        if (firstResume) {
            setupViews();
        }
    }

    public void setSelectedAmount(int selectedIndex, String selectedText) {
        this.selectedIndex = selectedIndex;
        this.selectedText = selectedText;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedText() {
        return selectedText;
    }

    /**
     * Does nothing when no listener has been registered.
     */
    public void notifyPayMoney(long payMoney) {
        if (payMoneyListener != null) {
            payMoneyListener.onPayMoney(payMoney);
        }
    }

    /**
     * Converts the typed amount with PayAmounts.floatYuanToCent before passing it on, so listeners
     * get the same long form as the preset list and the limits.
     */
    public void payWithAmount(float amount) {
        notifyPayMoney(PayAmounts.floatYuanToCent(amount));
    }

    public void setExchangeInfo(PayOrder exchangeInfo) {
        this.exchangeInfo = exchangeInfo;
    }

    /**
     * Needs setExchangeInfo to have run first; with no PayOrder set, this throws a
     * NullPointerException. The format string takes the ratio, then the product name.
     */
    public String getExchangeRateText() {
        return String.format(ResStringUtils.getString(
                getContext(), "bdp_paycenter_exchange_ratio"), exchangeInfo.getRatio(),
                exchangeInfo.getProductName());
    }

    public String[] getAmountLabels() {
        return amountLabels;
    }

    /**
     * Only a converted amount strictly greater than maxAmount fails, so an amount equal to the
     * maximum passes; isBelowMinAmount likewise lets minAmount itself through.
     */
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

    /**
     * Returns 0 before setAmountOptions runs; otherwise index must lie within the list, or get
     * throws.
     */
    public long getAmountAt(int index) {
        return amountList == null ? 0 : amountList.get(index);
    }

    /**
     * Linear search comparing the converted amount for exact equality: with three presets and an
     * input that converts to the second one, it returns 1. An amount not in the list, or a null
     * list, returns -1.
     */
    public int indexOfAmount(float amount) {
        if (amountList != null) {
            for (int index = 0; index < amountList.size(); index ++) {
                if (PayAmounts.floatYuanToCent(amount) == amountList.get(index)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Labels are rebuilt from the same list so their indices stay aligned. The maximum goes
     * through PayAmounts.clampMaxAmount, while the minimum is stored as given.
     */
    public void setAmountOptions(List<Long> amountList, long minAmount, long maxAmount) {
        this.amountList = amountList;
        this.amountLabels = PayAmounts.formatCentList(amountList);
        this.minAmount = minAmount;
        this.maxAmount = PayAmounts.clampMaxAmount(maxAmount);
    }

    public void setOnPayMoneySelectCompleteListener(PayMoneyListener listener) {
        payMoneyListener = listener;
    }

    /**
     * The dialog is built once, on first use, with the mode of that first call; later calls reshow
     * the same instance whatever mode they pass.
     */
    public void showSupportBankDialog(int dialogMode) {
        if (supportBankDialog == null) {
            supportBankDialog = new SupportBankDialog(getActivity(), CardType.creditCard, dialogMode);
        }
        supportBankDialog.show();
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();
        if (supportBankDialog != null && supportBankDialog.isShowing()) {
            supportBankDialog.applyOrientationWidth();
        }
    }
}
