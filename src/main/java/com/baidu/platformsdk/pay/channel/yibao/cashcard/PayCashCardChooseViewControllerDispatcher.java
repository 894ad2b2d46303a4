/*
 * Backs the saved-card chooser page. It builds a landscape or portrait
 * CashCardChooseViewController, and holds the card list, amount and limits those views read. It
 * passes user actions to its owner through CardChooseListener, CardRemoveBindListener and
 * OnRemoveBindedAllCardListener. On each resume after the first, it checks the card list: an empty
 * list makes it ask the owner to leave, and otherwise it refreshes the remove-card part. The
 * supported-banks dialog and the remove-bind dialog are created lazily and resized on rotation.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.yibao.SupportBankDialog;
import com.baidu.platformsdk.pay.channel.yibao.PayBankCardDisBindDialog;
import com.baidu.platformsdk.pay.channel.yibao.common.CardChooseListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardType;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.resource.ResourceUtils;

import java.util.List;

public class PayCashCardChooseViewControllerDispatcher extends PayBaseController {
    /**
     * Operation codes for onPartOperation; OP_REMOVE_CARD is sent on resume while cards remain and
     * after a removal that leaves cards.
     */
    public static final int OP_REMOVE_CARD = 888;
    public static final int OP_SHOW_DIALOG = 889;
    private List<BankCard> cards;
    private long amount;
    private long maxAmount;
    private CardChooseListener cardChooseListener;
    private CardRemoveBindListener removeBindListener;
    private OnRemoveBindedAllCardListener removeAllCardListener;
    private SupportBankDialog supportBankDialog;
    private PayBankCardDisBindDialog removeBindDialog;

    private int selectedIndex = 0;

    @Override
    protected OrientationViewController onCreateLandscapeViewController(
            ViewControllerManager viewManager) {
        // Landscape uses dialog mode 1 and its own layout; portrait uses mode 0 and the other
        // layout.
        CashCardChooseViewController controller = new CashCardChooseViewController(viewManager, this);
        controller.setDialogMode(1);
        controller.setLandscape(true);
        controller.setExtraLayoutId(
                ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard_land"));
        return controller;
    }

    @Override
    protected OrientationViewController onCreatePortraitViewController(
            ViewControllerManager viewManager) {
        CashCardChooseViewController controller = new CashCardChooseViewController(viewManager, this);
        controller.setDialogMode(0);
        controller.setLandscape(false);
        controller.setExtraLayoutId(
                ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard"));
        return controller;
    }

    @Override
    protected void onResume(boolean isFirstOnResume, Bundle bundle) {
        super.onResume(isFirstOnResume, bundle);
        // The first resume only draws the page. Later resumes with no cards call
        // onResumeNotBindedCard; with cards, they update the dialog's list and send
        // OP_REMOVE_CARD.
        if (isFirstOnResume) {
            setupViews();
        } else {
            if (cards == null || cards.size() == 0) {
                if(removeAllCardListener != null){
                    removeAllCardListener.onResumeNotBindedCard();
                }
            } else {
                // The dialog captured the card list when it was built, so it is handed the current
                // one here.
                if(removeBindDialog != null)
                    removeBindDialog.setBankCards(getCards());
                onPartOperation(OP_REMOVE_CARD);
            }
        }
    }

    public PayCashCardChooseViewControllerDispatcher(ViewControllerManager viewManager) {
        super(viewManager);
    }

    @Override
    protected void setupViews() {
        refresh(null);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Shows a failure toast, then reopens the kept dialog, or builds a new one if requestRemoveAll
     * dropped it.
     */
    public void showRemoveBindFailed() {
        PayTipUtils.showLocalizedToast(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
        if(removeBindDialog != null){
            removeBindDialog.show();
        } else {
            showRemoveBindDialog();
        }
    }

    /**
     * With no cards left, this calls onRemoveAllCard. Otherwise the dialog is dropped, so the next
     * showRemoveBindDialog rebuilds it with the current cards and listener.
     */
    public void requestRemoveAll() {
        if (cards == null || cards.size() == 0) {
            if(removeAllCardListener != null) {
                removeAllCardListener.onRemoveAllCard();
            }
        } else {
            removeBindDialog = null;
            onPartOperation(OP_REMOVE_CARD);
        }
    }

    public void setCards(List<BankCard> cards) {
        this.cards = cards;
    }

    public List<BankCard> getCards() {
        return this.cards;
    }

    public String getAmountText() {
        return PayAmounts.formatCentAsText(amount);
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setMaxAmount(long maxAmount) {
        // Stores whatever PayAmounts.clampMaxAmount returns, not the raw value passed in.
        this.maxAmount = PayAmounts.clampMaxAmount(maxAmount);
    }

    public long getMaxAmount() {
        return this.maxAmount;
    }

    /**
     * Does nothing without a listener. Otherwise the card goes to the listener first, and then the
     * page is popped; selectOtherCard follows the same order.
     */
    public void payWithCard(BankCard card) {
        if (this.cardChooseListener != null) {
            cardChooseListener.onPay(card);
            onBackPressed();
        }
    }

    public void selectOtherCard() {
        if (cardChooseListener != null) {
            cardChooseListener.onSelectOtherCard();
            onBackPressed();
        }
    }

    public void setOnCardChooseListener(CardChooseListener listener) {
        this.cardChooseListener = listener;
    }

    public void setOnCardRemoveBindListener(CardRemoveBindListener listener) {
        this.removeBindListener = listener;
    }

    public CardRemoveBindListener getRemoveBindListener() {
        return this.removeBindListener;
    }

    public void setOnRemoveBindedAllCard(OnRemoveBindedAllCardListener listener) {
        this.removeAllCardListener = listener;
    }

    public interface OnRemoveBindedAllCardListener {
        void onResumeNotBindedCard();
        void onRemoveAllCard();
    }

    /**
     * Built only once, so dialogMode matters only on the first call; later calls reuse that
     * dialog.
     */
    public void showSupportBankDialog(int dialogMode) {
        if (supportBankDialog == null) {
            supportBankDialog = new SupportBankDialog(getActivity(),
                    CardType.cashCard, dialogMode);
        }
        supportBankDialog.show();
    }

    /**
     * Cards and listener are captured when the dialog is built; a reused dialog keeps them until
     * onResume updates its cards.
     */
    public void showRemoveBindDialog(){
        if(removeBindDialog == null){
            removeBindDialog = new PayBankCardDisBindDialog(getActivity(), CardType.cashCard);
            removeBindDialog.setBankCards(getCards());
            removeBindDialog.setOnBankCardRemoveBindListener(getRemoveBindListener());
        }
        removeBindDialog.show();
    }

    @Override
    protected void onScreenOrientationChanged() {
        super.onScreenOrientationChanged();

        if (supportBankDialog != null && supportBankDialog.isShowing()) {
            supportBankDialog.applyOrientationWidth();
        }
        if(removeBindDialog != null && removeBindDialog.isShowing()){
            removeBindDialog.applyOrientationWidth();
        }
    }
}
