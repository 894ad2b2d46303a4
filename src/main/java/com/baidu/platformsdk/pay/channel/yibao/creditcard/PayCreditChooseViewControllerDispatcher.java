/*
 * Screen controller for choosing one of the user's bound credit cards. It builds a portrait or
 * landscape view controller that reads the card list, amount and max amount held here, and
 * forwards pay, select-other and unbind actions to listeners set by the flow. It also owns the
 * supported-bank and unbind dialogs, creating each on first use and reusing it. When the card list
 * is empty, whether after an unbind or on a later resume, it calls OnRemoveBindedAllCardListener
 * to leave the screen.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import android.os.Bundle;

import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.yibao.PayBankCardDisBindDialog;
import com.baidu.platformsdk.pay.channel.yibao.SupportBankDialog;
import com.baidu.platformsdk.pay.channel.yibao.common.CardChooseListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardType;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.resource.ResourceUtils;

import java.util.List;

public class PayCreditChooseViewControllerDispatcher extends PayBaseController {

	public final static int CHOOSE_CARD_REQUEST = 888;
	public final static int BIND_CARD_REQUEST = 889;

	private List<BankCard> cards;

	private long amount;
	private long maxAmount;

	private CardChooseListener chooseListener;
	private CardRemoveBindListener removeListener;

	private SupportBankDialog supportBankDialog;
	private PayBankCardDisBindDialog disBindDialog;
	
	private OnRemoveBindedAllCardListener removeAllListener;
	
	private int selectedCardIndex = 0;

	public PayCreditChooseViewControllerDispatcher(ViewControllerManager manager) {
		super(manager);
	}

	/**
	 * Landscape uses dialog mode 1 and the land layout; the portrait builder below uses mode 0 and
	 * the plain layout.
	 */
	@Override
	protected OrientationViewController onCreateLandscapeViewController(
			ViewControllerManager viewManager) {
		PayCreditChooseViewController creditChooseVC = new PayCreditChooseViewController(
				viewManager, this);
		creditChooseVC.setDialogMode(1);
		creditChooseVC.setLandscape(true);
		creditChooseVC
				.setExtraLayoutId(ResourceUtils
						.getLayoutId(context,
								"bdp_paycenter_layout_paymode_credit_land"));
		return creditChooseVC;
	}

	@Override
	protected OrientationViewController onCreatePortraitViewController(
			ViewControllerManager viewManager) {
		PayCreditChooseViewController creditChooseVC = new PayCreditChooseViewController(
				viewManager, this);
		creditChooseVC.setDialogMode(0);
		creditChooseVC.setLandscape(false);
		creditChooseVC.setExtraLayoutId(ResourceUtils.getLayoutId(context,
				"bdp_paycenter_layout_paymode_credit"));
		return creditChooseVC;
	}

	/**
	 * The first resume only sets up the views; later resumes check the card list again, since
	 * cards may have been unbound on another screen.
	 */
	@Override
	protected void onResume(boolean firstResume, Bundle arguments) {
		super.onResume(firstResume, arguments);
		if (firstResume) {
			setupViews();
		} else {
			// With no cards left the listener is asked to leave; the flow's listener pops this
			// screen.
			if (cards == null || cards.size() == 0) {
				if (removeAllListener != null) {
					removeAllListener.onResumeNotBindedCard();
				}
			} else {
				// An existing unbind dialog gets the current list, then the screen refreshes with
				// request code 888.
				if (disBindDialog != null) {
					disBindDialog.setBankCards(getCards());
				}
				onPartOperation(CHOOSE_CARD_REQUEST);
			}
		}
	}

	@Override
	protected void setupViews() {
		refresh(null);
	}
	
	public void setSelectedCardIndex(int selectedCardIndex) {
		this.selectedCardIndex = selectedCardIndex;
	}
	
	public int getSelectedCardIndex() {
		return selectedCardIndex;
	}
	
	/**
	 * After a failed unbind a toast is shown and the unbind dialog comes back, so the user can
	 * retry.
	 */
	public void showRemoveFailed() {
		PayTipUtils.showLocalizedToast(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
		if (disBindDialog != null) {
			disBindDialog.show();
		} else {
			showDisBindDialog();
		}
	}
	
	/**
	 * Called after a successful unbind: an empty list hands control to the flow, which opens the
	 * new-card form.
	 */
	public void onRemoveAll() {
		if (cards == null || cards.size() == 0) {
			if (removeAllListener != null) {
				removeAllListener.onRemoveAllCard();
			}
		} else {
			// The cached dialog is dropped so that showDisBindDialog builds a new one holding the
			// current cards.
			disBindDialog = null;
			onPartOperation(CHOOSE_CARD_REQUEST);
		}
	}

	public void setCards(List<BankCard> cards) {
		this.cards = cards;
	}
	
	public List<BankCard> getCards() {
		return cards;
	}

	/**
	 * The amount is kept in cents and formatted for display here.
	 */
	public String getAmountText() {
		return PayAmounts.formatCentAsText(amount);
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setMaxAmount(long maxAmount) {
		// Stored through PayAmounts.clampMaxAmount rather than as passed.
		this.maxAmount = PayAmounts.clampMaxAmount(maxAmount);
	}

	public long getMaxAmount() {
		return maxAmount;
	}

	/**
	 * Forwards the choice and then pops this screen; with no listener set, nothing happens and the
	 * screen stays.
	 */
	public void onPayCard(BankCard card) {
		if (chooseListener != null) {
			chooseListener.onPay(card);
			onBackPressed();
		}
	}

	/**
	 * Same pattern as onPayCard: the listener opens the new-card form, then this screen pops.
	 */
	public void onSelectOther() {
		if (chooseListener != null) {
			chooseListener.onSelectOtherCard();
			onBackPressed();
		}
	}

	public void setOnCreditChooseListener(CardChooseListener chooseListener) {
		this.chooseListener = chooseListener;
	}

	public void setOnCreditCardRemoveBindListener(
			CardRemoveBindListener removeListener) {
		this.removeListener = removeListener;
	}
	
	public CardRemoveBindListener getRemoveListener() {
		return removeListener;
	}
	
	public void setOnRemoveBindedAllCard(OnRemoveBindedAllCardListener removeAllListener) {
		this.removeAllListener = removeAllListener;
	}

	public void showSupportBankDialog(int dialogMode) {
		if (supportBankDialog == null){
			supportBankDialog = new SupportBankDialog(getActivity(), CardType.creditCard, dialogMode);
		}
		supportBankDialog.show();
	}
	
	/**
	 * The card list and unbind listener are set only when the dialog is created; onResume and
	 * onRemoveAll keep it current.
	 */
	public void showDisBindDialog() {
		if (disBindDialog == null) {
			disBindDialog = new PayBankCardDisBindDialog(getActivity(), CardType.creditCard);
			disBindDialog.setBankCards(getCards());
			disBindDialog.setOnBankCardRemoveBindListener(getRemoveListener());
		}
		disBindDialog.show();
	}
	
	/**
	 * Only dialogs that are showing are resized to the new orientation's width.
	 */
	@Override
	protected void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();
		if (supportBankDialog != null && supportBankDialog.isShowing()) {
			supportBankDialog.applyOrientationWidth();
		}
		if (disBindDialog != null && disBindDialog.isShowing()) {
			disBindDialog.applyOrientationWidth();
		}
	}
	
	/**
	 * Implemented by the flow: onRemoveAllCard after the last card is unbound, and
	 * onResumeNotBindedCard when a later resume finds no cards.
	 */
	public static interface OnRemoveBindedAllCardListener {
		void onRemoveAllCard();
		void onResumeNotBindedCard();
	}

}
