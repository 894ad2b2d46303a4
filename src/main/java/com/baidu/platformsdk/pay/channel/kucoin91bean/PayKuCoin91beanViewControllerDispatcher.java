/*
 * Page controller shared by the Kubi and 91 bean flows. The flow fills it through setters (user
 * name, order, balance, pay type, listeners) before pushing it. On first resume it checks the pay
 * type and order, then either backs out with an error tip or refreshes its views. Portrait and
 * landscape controllers get layouts chosen by whether the order's price is fixed, and read text
 * and amounts back through the getters here. It also owns a password dialog and a balance dialog,
 * each created when first used and kept sized on orientation changes.
 */
package com.baidu.platformsdk.pay.channel.kucoin91bean;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.pay.cashier.PaymodeViewControllerDispatcher;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.AccountBalance;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayOrder;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.utils.ResStringUtils;

/**
 * 用途 : ku币91豆支付类
 */
public class PayKuCoin91beanViewControllerDispatcher extends PayBaseController {

    /**
     * The flows set one of these two values; any other value, including the default 0, fails
     * isPayParamsValid.
     */
    public static final int TYPE_91_BEAN = 1;
    public static final int TYPE_KU_COIN = 2;

    private OnConfirmPayListener confirmListener;
    private AccountBalance balance;
    private int payType = 0;
    private String userName;
    private PayOrder payInfo;
    private String userAccount;
    private PayPasswordListener payListener;

    private BaiduBeanDialog passwordDialog;
    private PayBalanceDialog balanceDialog;

    /**
     * This single instance is handed to the cashier dispatcher through getScreenChangedCallback.
     */
    private PaymodeViewControllerDispatcher.OnPayModeVCScreenChangedCallback screenChangedCallback = new LocalOnPayModeVCScreenChangedCallback();

    public PayKuCoin91beanViewControllerDispatcher(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
        PayKuCoinViewController paymodeViewController = new PayKuCoinViewController(manager, this);
        paymodeViewController.setLandscape(true);
        // isPriceFixed dereferences payInfo, so setPayInfo must run before the orientation
        // controllers are created.
        paymodeViewController.setExtraLayoutId(ResourceUtils.getLayoutId(context, isPriceFixed() ?
                "bdp_paycenter_layout_accountinfo_kucoin_fix_landscape" : "bdp_paycenter_layout_accountinfo_nofix_landscape"));
        paymodeViewController.setContentLayoutId(ResourceUtils.getLayoutId(context, isPriceFixed() ?
                "bdp_paycenter_paycontent_kucoin_fix_lands" : "bdp_paycenter_paycontent_kucoin_nofix"));
        return paymodeViewController;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
        PayKuCoinViewController paymodeViewController = new PayKuCoinViewController(manager, this);
        paymodeViewController.setLandscape(false);
        paymodeViewController.setExtraLayoutId(ResourceUtils.getLayoutId(context, isPriceFixed() ?
                "bdp_paycenter_layout_accountinfo_fix" : "bdp_paycenter_layout_accountinfo_nofix"));
        paymodeViewController.setContentLayoutId(ResourceUtils.getLayoutId(context, isPriceFixed() ?
                "bdp_paycenter_paycontent_kucoin_fix" : "bdp_paycenter_paycontent_kucoin_nofix"));
        return paymodeViewController;
    }

    @Override
    protected void onResume(boolean isCreateCall, Bundle paramsData) {
        super.onResume(isCreateCall, paramsData);

        // Validation runs only on the creating resume, not on later resumes.
        if (isCreateCall) {
            validateAndProceed();
        }
    }

    @Override
    protected void setupViews() {
        refresh(null);
    }

    public void confirmPay(float yuanAmount) {
        // With no listener set the confirm is silently ignored.
        if (confirmListener != null) {
            long cent = PayAmounts.floatYuanToCent(yuanAmount);
            confirmListener.onConfirmPay(cent);
        }
    }

    public boolean isPriceFixed() {
        return payInfo.getPositivePrice();
    }

    public String getProductName() {
        return payInfo.getProductName();
    }

    public String getFormattedAmount() {
        return PayAmounts.formatCentAsText(payInfo.getTotalPriceCent());
    }

    private void validateAndProceed() {
        // An invalid type or a missing order shows a channel error and pops the page.
        if (!isPayParamsValid()) {
            PayTipUtils.showChannelErrorTip(getActivity());
            getViewControllerManager().onBackPressed();
        } else {
            setupViews();
        }
    }

    public void setBalance(AccountBalance balance) {
        this.balance = balance;
    }

    public void showBalanceText(TextView textView) {
        // The formatted balance in cents, followed by the coin unit string.
        String text = getFormattedBalance() + ResStringUtils.getString(getContext(), "bdp_paycenter_coin_unit");
        if (text != null) {
            textView.setText(text);
        }
    }

    public boolean isBalanceSufficient() {
        return PayAmounts.hasEnoughBalance(balance, payInfo.getTotalPriceCent());
    }

    public String getShortfallAmount() {
        // Formats the remaining cents computed from the balance and the order total.
        return PayAmounts.formatCent(PayAmounts.remainingCent(balance, payInfo.getTotalPriceCent()));
    }

    /**
     * Compares in cents; a request that converts to 1250 cents against a balance of 1000 cents
     * returns true.
     */
    public boolean isAmountExceedingBalance(float yuanAmount) {
        long requestCent = PayAmounts.floatYuanToCent(yuanAmount);
        long balanceCent = PayAmounts.computeCent(balance);
        return requestCent > balanceCent;
    }

    public String getFormattedBalance() {
        return PayAmounts.formatCentAsText(PayAmounts.computeCent(balance));
    }

    public String getPayTypeName() {
        // Any pay type other than the two constants yields an empty name.
        switch (payType) {
            case TYPE_KU_COIN:
                return ResStringUtils.getString(getContext(), "bdp_paycenter_ku_coin");
            case TYPE_91_BEAN:
                return ResStringUtils.getString(getContext(), "bdp_paycenter_91_bean");
            default:
                return "";
        }
    }

    public String getExchangeRateText() {
        // The format arguments are, in order, the pay type name, the order ratio and the product
        // name.
        return String.format(ResStringUtils.getString(getContext(), "bdp_paycenter_exchange_ratio_unit"), getPayTypeName(),
                payInfo.getRatio(), payInfo.getProductName());
    }

    public String getUserName() {
        return userName;
    }

    public void setOnKuCoin91beanConfirmListener(OnConfirmPayListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    private boolean isPayParamsValid() {
        return (payType == TYPE_91_BEAN || payType == TYPE_KU_COIN) && payInfo != null;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPayInfo(PayOrder orderInfo) {
        this.payInfo = orderInfo;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setPayListener(PayPasswordListener payListener) {
        this.payListener = payListener;
    }

    public void showPasswordDialog() {
        // The dialog is created once, and its listener and title are fixed at that point; a later
        // setPayListener does not reach an existing dialog.
        if (passwordDialog == null) {
            passwordDialog = new BaiduBeanDialog(getActivity());
            passwordDialog.setPayPasswordListener(payListener);
            passwordDialog.setTitleText(ResStringUtils.getString(getContext(), "bdp_paycenter_91_bean"));
        }
        passwordDialog.show();
    }

    public void clearPasswordInput() {
        if (passwordDialog != null) {
            passwordDialog.clearPassword();
        }
    }

    public void refreshPwdDialog() {
        if (passwordDialog != null) {
            passwordDialog.showFindPwd();
        }
    }

    public void dismissPwdDialog() {
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();

        // Only a visible password dialog is resized; the balance dialog is handled by the cashier
        // callback below.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.applyOrientationWidth();
        }
    }

    public void showBalanceDialog(String title, String balance) {
        // The dialog is reused across calls, and each call replaces its messages before showing
        // it.
        if (balanceDialog == null) {
            balanceDialog = new PayBalanceDialog(getActivity());
        }
        balanceDialog.setMessages(title, balance);
        balanceDialog.show();
    }

    public void dismissBalanceDialog() {
        if (balanceDialog != null) {
            balanceDialog.dismiss();
        }
    }

    public PaymodeViewControllerDispatcher.OnPayModeVCScreenChangedCallback getScreenChangedCallback() {
        return screenChangedCallback;
    }

    /**
     * Resizes the balance dialog when the cashier screen reports an orientation change, but only
     * while the dialog is showing.
     */
    private class LocalOnPayModeVCScreenChangedCallback implements PaymodeViewControllerDispatcher.OnPayModeVCScreenChangedCallback {

        @Override
        public void onScreenOrientationChanged() {
            if (balanceDialog != null && balanceDialog.isShowing()) {
                balanceDialog.applyOrientationWidth();
            }
        }
    }
}
