/*
 * Holds the state of the credit-card bind-and-pay screen and creates a CreditBindViewController
 * per orientation: landscape in dialog mode 1, portrait in mode 0. The view checks input through
 * checkCardInfo, which applies the CardIdGroups length rules, and submits through notifyPay to the
 * registered BankCardBindListener. Card fields typed so far are kept here by saveCardInfo so they
 * survive the switch between orientation views. The support-bank and unbind dialogs are built
 * lazily, cached and refitted on orientation change; onRemoveBindFail and clearRemoveBindDialog
 * manage the cached unbind dialog.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.yibao.PayBankCardDisBindDialog;
import com.baidu.platformsdk.pay.channel.yibao.SupportBankDialog;
import com.baidu.platformsdk.pay.channel.yibao.common.BankCardBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardIdGroups;
import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardType;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.resource.ResourceUtils;

import java.util.List;

public class CreditCardController extends PayBaseController {

    /**
     * Read by the view's back handling; stays false until setCardBound is called.
     */
    private boolean cardBound = false;

    /**
     * Field values saved on orientation exit; null until the first saveCardInfo.
     */
    private String cardNumber;

    private String phone;

    private String validDate;

    private String cvv;

    private long maxAmount;

    //支付金额
    private long payAmount;
    /**
     * Cards handed to the unbind dialog when that dialog is first built.
     */
    private List<BankCard> bankCards;

    private BankCardBindListener bindListener;

    private CardRemoveBindListener removeBindListener;

    /**
     * Allowed lengths for card number, expiry and code; must be set before checkCardInfo runs.
     */
    private CardIdGroups cardLimitRule;

    private PayBankCardDisBindDialog removeBindDialog;

    private SupportBankDialog supportBankDialog;

    public CreditCardController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager viewControllerManager) {
        CreditBindViewController controller = new CreditBindViewController(viewControllerManager,
                this);
        controller.setDialogMode(1);
        controller.setLandscape(true);
        controller.setExtraLayoutId(ResourceUtils.getLayoutId(context,
                "bdp_paycenter_layout_paymode_credit_land"));
        controller.setContentLayoutId(ResourceUtils.getLayoutId(context,
                "bdp_paycenter_paycontent_card_credit_bind_land"));
        return controller;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(
            ViewControllerManager viewControllerManager) {
        CreditBindViewController controller = new CreditBindViewController(viewControllerManager,
                this);
        controller.setDialogMode(0);
        controller.setLandscape(false);
        controller.setExtraLayoutId(ResourceUtils.getLayoutId(context,
                "bdp_paycenter_layout_paymode_credit"));
        controller.setContentLayoutId(ResourceUtils.getLayoutId(context,
                "bdp_paycenter_paycontent_card_credit_bind"));
        return controller;
    }

    @Override
    protected void setupViews() {
        refresh(null);
    }

    @Override
    protected void onResume(boolean firstResume, Bundle savedInstanceState) {
        super.onResume(firstResume, savedInstanceState);
        if (firstResume) {
            setupViews();
        }
    }

    /**
     * Shows the failure toast, then reopens the cached dialog, or builds a new one if
     * clearRemoveBindDialog has dropped it.
     */
    public void onRemoveBindFail() {
        //解绑失败
        PayTipUtils.showLocalizedToast(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
        if (removeBindDialog != null) {
            removeBindDialog.show();
        }
        else {
            showRemoveBindDialog();
        }
    }

    /**
     * Dropping the cache makes the next showRemoveBindDialog build a fresh dialog with the current
     * card list and listener.
     */
    public void clearRemoveBindDialog() {
        removeBindDialog = null;
    }

    public void setBankCards(List<BankCard> bankCards) {
        this.bankCards = bankCards;
    }

    public List<BankCard> getBankCards() {
        return bankCards;
    }

    public String getPayAmountText() {
        return PayAmounts.formatCentAsText(payAmount);
    }

    public void setPayAmount(long amount) {
        this.payAmount = amount;
    }

    public void setMaxAmount(long maxAmount) {
        // Stored after PayAmounts.clampMaxAmount, so getMaxAmount returns the clamped value.
        this.maxAmount = PayAmounts.clampMaxAmount(maxAmount);
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    public void notifyPay(String cardNumber, String validDate, String cvv, String phone) {
        // With no listener registered, the submission is dropped without notice.
        if (bindListener != null) {
            bindListener.onPay(cardNumber, validDate, cvv, phone);
        }
    }

    public void setOnCreditBindListener(BankCardBindListener bindListener) {
        this.bindListener = bindListener;
    }

    public void setOnCreditCardRemoveBindListener(CardRemoveBindListener removeBindListener) {
        this.removeBindListener = removeBindListener;
    }

    public CardRemoveBindListener getRemoveBindListener() {
        return removeBindListener;
    }

    public void setCardLimitRule(CardIdGroups cardLimitRule) {
        this.cardLimitRule = cardLimitRule;
    }

    /**
     * Each length must appear in its allowed list. If the rule allowed card numbers of 16 and 19
     * characters, for instance, a 17-character number would fail whatever the other fields hold.
     * Throws if any argument or the rule is null.
     */
    public boolean checkCardInfo(String cardNumber, String validDate, String cvv) {
        int cardNumberLength = cardNumber.length();
        int validDateLength = validDate.length();
        int cvvLength = cvv.length();
        return (PayCodeUtils.containsCode(cardNumberLength, cardLimitRule.getCardNumberLengths()))
                && (PayCodeUtils.containsCode(validDateLength, cardLimitRule.getValidDateLengths()))
                && (PayCodeUtils.containsCode(cvvLength, cardLimitRule.getCvvLengths()));
    }

    public void saveCardInfo(String cardNumber, String phone, String validDate, String cvv) {
        this.cardNumber = cardNumber;
        this.phone = phone;
        this.validDate = validDate;
        this.cvv = cvv;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getPhone() {
        return phone;
    }

    public String getValidDate() {
        return validDate;
    }

    public String getCvv() {
        return cvv;
    }

    /**
     * The card list and remove listener are attached only when the dialog is built, so later
     * setBankCards calls reach it only after clearRemoveBindDialog.
     */
    public void showRemoveBindDialog() {
        if (removeBindDialog == null) {
            removeBindDialog = new PayBankCardDisBindDialog(getActivity(), CardType.creditCard);
            removeBindDialog.setBankCards(getBankCards());
            removeBindDialog.setOnBankCardRemoveBindListener(getRemoveBindListener());
        }
        removeBindDialog.show();
    }

    /**
     * Built once with the first caller's mode, then reshown on later calls.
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
        // Refits whichever cached dialogs are open to the new orientation.
        if (supportBankDialog != null && supportBankDialog.isShowing()) {
            supportBankDialog.applyOrientationWidth();
        }
        if (removeBindDialog != null && removeBindDialog.isShowing()) {
            removeBindDialog.applyOrientationWidth();
        }
    }

    public void setCardBound(boolean cardBound) {
        this.cardBound = cardBound;
    }

    public boolean isCardBound() {
        return cardBound;
    }
}
