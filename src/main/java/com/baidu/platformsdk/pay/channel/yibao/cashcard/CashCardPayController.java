/*
 * Holds the state behind the new-card entry form and creates one CashCardPayViewController per
 * orientation. Landscape uses dialog mode 1 and portrait mode 0, each with its own layouts. The
 * controller keeps the amount, the clamped maximum, the card list, the card number and phone saved
 * across rotation, and a bound flag that the view reads to handle back. A pay request is passed on
 * to the bind listener, if one is set. The remove-bind and support-bank dialogs are built on first
 * use and then reused. When the orientation changes, any of them that is showing has its width
 * applied again.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import android.os.Bundle;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.OrientationViewController;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.channel.yibao.PayBankCardDisBindDialog;
import com.baidu.platformsdk.pay.channel.yibao.SupportBankDialog;
import com.baidu.platformsdk.pay.channel.yibao.common.CardIdGroups;
import com.baidu.platformsdk.pay.channel.yibao.common.BankCardBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardType;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayBaseController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayTipUtils;

import java.util.List;

/**
 * 代金卡
 */
public class CashCardPayController extends PayBaseController {

	private long amount;

	/**
	 * Only ever stored through setMaxAmount, so it always holds the value after
	 * PayAmounts.clampMaxAmount.
	 */
	private long maxAmount;

	private List<BankCard> bankCards;

	private BankCardBindListener bankCardBindListener;

	private CardRemoveBindListener cardRemoveBindListener;

	private CardIdGroups cardIdGroups;
	/**
	 * Written by the view when it leaves an orientation and read by the new view when it enters
	 * one, so typed input survives rotation.
	 */
	private String cardNumber;
	private String phone;

	private PayBankCardDisBindDialog removeBindDialog;

	private SupportBankDialog supportBankDialog;

	/**
	 * Starts false. CashCardPayViewController.shouldInterceptBack returns it, so setCardBound
	 * changes how back is handled.
	 */
	private boolean cardBound;

	public CashCardPayController(ViewControllerManager manager) {
		super(manager);
		this.cardBound = false;
	}

	@Override
	protected OrientationViewController onCreateLandscapeViewController(ViewControllerManager manager) {
		CashCardPayViewController landscapeController = new CashCardPayViewController(manager, this);

		// Mode 1 for landscape and mode 0 for portrait are passed on to SupportBankDialog when the
		// user opens it.
		landscapeController.setDialogMode(1);
		landscapeController.setLandscape(true);
		landscapeController.setExtraLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard_land"));
		landscapeController.setContentLayoutId(ResourceUtils.getLayoutId(context,
				"bdp_paycenter_paycontent_card_cashcard_bind_land"));
		return landscapeController;
	}

	@Override
	protected OrientationViewController onCreatePortraitViewController(ViewControllerManager manager) {
		CashCardPayViewController portraitController = new CashCardPayViewController(manager, this);

		portraitController.setDialogMode(0);
		portraitController.setLandscape(false);
		portraitController.setExtraLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_paymode_cashcard"));
		portraitController
				.setContentLayoutId(ResourceUtils.getLayoutId(context, "bdp_paycenter_paycontent_card_cashcard_bind"));
		return portraitController;
	}

	@Override
	protected void onResume(boolean create, Bundle data) {
		super.onResume(create, data);
		// Only the first resume after creation refreshes; later resumes keep the views as they
		// are.
		if (create) {
			setupViews();
		}
	}

	@Override
	protected void setupViews() {
		refresh(null);
	}

	public void showRemoveBindFailed() {
		// The failure toast comes first, then the cached dialog is shown again so the user can
		// retry; if there is none, a new one is built.
		PayTipUtils.showLocalizedToast(getContext(), "bdp_paycenter_tips_bank_card_removebind_fail");
		if (removeBindDialog != null) {
			removeBindDialog.show();
		} else {
			showRemoveBindDialog();
		}
	}

	public void clearRemoveBindDialog() {
		// The card list and listener are given to the dialog only when it is built, so clearing
		// the cache makes the next showRemoveBindDialog pick up current values.
		removeBindDialog = null;
	}

	public void setBankCards(List<BankCard> bankCards) {
		this.bankCards = bankCards;
	}

	public List<BankCard> getBankCards() {
		return this.bankCards;
	}

	public String getAmountText() {
		return PayAmounts.formatCentAsText(amount);
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setMaxAmount(long maxAmount) {
		maxAmount = PayAmounts.clampMaxAmount(maxAmount);
		this.maxAmount = maxAmount;
	}

	public long getMaxAmount() {
		return maxAmount;
	}

	public void payWithNewCard(String cardNumber, String phone, String idCardNo, String realName) {
		// If no listener is set, the input is dropped. The listener takes the arguments in a
		// different order (card number, ID number, real name, phone) than this method's
		// parameters.
		if (bankCardBindListener != null) {
			bankCardBindListener.onPay(cardNumber, idCardNo, realName, phone);
		}
	}

	public void setOnBankCardBindListener(BankCardBindListener listener) {
		this.bankCardBindListener = listener;
	}

	public void setOnCardRemoveBindListener(CardRemoveBindListener listener) {
		this.cardRemoveBindListener = listener;
	}

	public CardRemoveBindListener getCardRemoveBindListener() {
		return cardRemoveBindListener;
	}

	public void setCardIdGroups(CardIdGroups cardIdGroups) {
		this.cardIdGroups = cardIdGroups;
	}

	public boolean isValidCardNumber(String cardNumber) {
		int cardNumberLength = cardNumber.length();
		// Only the length is checked against the lengths in cardIdGroups, which must already be
		// set. If 16 and 19 are listed, a 16-character number passes and a 4-character one fails.
		// A null number would throw, so the view checks for empty input first.
		return PayCodeUtils.containsCode(cardNumberLength, cardIdGroups.getCardNumberLengths());
	}

	public void saveInput(String cardNumber, String phone) {
		this.cardNumber = cardNumber;
		this.phone = phone;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public String getPhone() {
		return phone;
	}

	public void showRemoveBindDialog() {
		// Built once; later calls reuse the same dialog with the cards and listener it was built
		// with.
		if (removeBindDialog == null) {
			removeBindDialog = new PayBankCardDisBindDialog(getActivity(), CardType.cashCard);
			removeBindDialog.setBankCards(getBankCards());
			removeBindDialog.setOnBankCardRemoveBindListener(getCardRemoveBindListener());
		}
		removeBindDialog.show();
	}

	public void showSupportBankDialog(int dialogMode) {
		// The dialogMode is used only when the dialog is first built; a later call with a
		// different mode shows the dialog built the first time.
		if (supportBankDialog == null) {
			supportBankDialog = new SupportBankDialog(getActivity(), CardType.cashCard, dialogMode);
		}
		supportBankDialog.show();
	}

	@Override
	protected void onScreenOrientationChanged() {
		super.onScreenOrientationChanged();
		// Only dialogs that are showing are resized; hidden or unbuilt ones are left alone.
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
		return this.cardBound;
	}
}
