/*
 * Drives the screen for paying with an already-bound card. The header shows the formatted amount
 * and a card chooser filled from the dispatcher. The pay button passes the chosen card to the
 * dispatcher, and the other-card row and the support-bank button also call through to it. When the
 * device rotates, the selected index is saved on the dispatcher as the old orientation is left and
 * read back when the new one is entered, so the choice survives the rebuilt views. The footer is
 * bound differently for each orientation, but both manage buttons open the dispatcher's
 * remove-bind dialog.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.widget.BankCardChooseLayout;

public class CashCardChooseViewController extends PayViewController {

	/**
	 * The same object is handed to the superclass; it is also kept under its own type to reach the
	 * card-specific methods.
	 */
	private PayCashCardChooseViewControllerDispatcher dispatcher;

	private TextView amountText;
	private BankCardChooseLayout cardChooseLayout;
	private Button payButton;
	private Button supportBankButton;
	private RelativeLayout otherCardLayout;

	private TextView landOutMoneyTip;
	private Button landCardManageButton;
	private Button contentCardManageButton;

	/**
	 * Passed unchanged to showSupportBankDialog; it stays 0 unless setDialogMode is called.
	 */
	private int dialogMode;

	public CashCardChooseViewController(ViewControllerManager manager,
			PayCashCardChooseViewControllerDispatcher dispatcher) {
		super(manager, dispatcher);
		this.dispatcher = dispatcher;
		setContentLayoutId(ResourceUtils.getLayoutId(activity, "bdp_paycenter_paycontent_cashcard_choose"));
	}

	public void setDialogMode(int dialogMode) {
		this.dialogMode = dialogMode;
	}

	@Override
	protected void onBindSections(ViewGroup root, LinearLayout sections) {
		supportBankButton = (Button) root.findViewById(ResourceUtils.getId(activity, "btn_support_bank"));
	}

	@Override
	protected void onBindHeader(ViewGroup header) {
		amountText = (TextView) header.findViewById(ResourceUtils.getId(activity, "txt_pay_money"));
		cardChooseLayout = (BankCardChooseLayout) header.findViewById(ResourceUtils.getId(activity, "cccl_choose"));
		payButton = (Button) header.findViewById(ResourceUtils.getId(activity, "btn_pay"));
		otherCardLayout = (RelativeLayout) header.findViewById(ResourceUtils.getId(activity, "txt_other_card"));

		amountText.setText(activity.getString(
				ResourceUtils.getStringId(activity, "bdp_paycenter_credit_pay_money"), dispatcher.getAmountText()));
		// Fills the chooser with the dispatcher's current list; onPartOperation reloads it after a
		// card is removed.
		cardChooseLayout.setData(dispatcher.getCards());
	}

	@Override
	protected void onPartOperation(int operation) {
		super.onPartOperation(operation);
		// 888：银行卡数据更新
		if (operation == PayCashCardChooseViewControllerDispatcher.OP_REMOVE_CARD) {
			// Only the remove-card operation reloads the list; any other operation only reaches
			// the superclass.
			cardChooseLayout.setData(dispatcher.getCards());
		}
	}

	@Override
	protected void onPartOperationUnCurrShowViewCtrl(int operation) {
		super.onPartOperationUnCurrShowViewCtrl(operation);
	}

	@Override
	protected void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		// Restores the index saved by onExitOldScreenOrientation, so the card picked before
		// rotation stays selected.
		cardChooseLayout.setSelectItem(dispatcher.getSelectedIndex());
	}

	@Override
	protected void onExitOldScreenOrientation() {
		super.onExitOldScreenOrientation();
		// Saved before the old views are dropped; once they are gone the chooser's selection
		// cannot be read.
		dispatcher.setSelectedIndex(cardChooseLayout.getSelectedIndex());
	}

	@Override
	protected void onPostContent() {
		// The listeners use fields set in onBindSections and onBindHeader; if those were still
		// null, setOnClickListener would throw NullPointerException.
		supportBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreClickLimit(v);
				dispatcher.showSupportBankDialog(dialogMode);
			}
		});

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreClickLimit(v);
				BankCard selectedCard = cardChooseLayout.getSelected();
				// With no card selected, a pay click does nothing.
				if (selectedCard != null) {
					dispatcher.payWithCard(selectedCard);
				}
			}
		});

		otherCardLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreClickLimit(v);
				dispatcher.selectOtherCard();
			}
		});
	}

	protected void showRemoveBindDialog() {
		dispatcher.showRemoveBindDialog();
	}

	@Override
	protected int getLandscapeLayoutId() {
		return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
	}

	@Override
	protected int getPortraitLayoutId() {
		return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body");
	}

	@Override
	protected void onPrepareContent() {

	}

	/**
	 * The dispatcher's maximum amount is formatted with the same PayAmounts helper used for the
	 * amount label.
	 */
	protected String getMaxAmountText() {
		return PayAmounts.formatCentAsText(dispatcher.getMaxAmount());
	}

	@Override
	protected void onBindFooter(ViewGroup root) {
		if (isLandscape()) {
			landOutMoneyTip = (TextView) root.findViewById(ResourceUtils.getId(activity, "txt_layout_land_out_money_tip"));
			landCardManageButton = (Button) root.findViewById(ResourceUtils.getId(activity,
					"btn_layout_land_card_manage"));
			contentCardManageButton = (Button) root.findViewById(ResourceUtils.getId(activity, "btn_content_card_manage"));

			landOutMoneyTip.setText(activity.getString(
					ResourceUtils.getStringId(activity, "bdp_paycenter_pay_big_tips"),
					getMaxAmountText()));
			// The tip gets its text but is GONE, so it is neither drawn nor given any space.
			landOutMoneyTip.setVisibility(View.GONE);
			// INVISIBLE keeps the portrait manage button's space in the landscape layout but hides
			// it; only the landscape manage button gets a listener.
			contentCardManageButton.setVisibility(View.INVISIBLE);

			landCardManageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemoveBindDialog();
				}
			});
		} else {
			contentCardManageButton = (Button) root.findViewById(ResourceUtils.getId(activity, "btn_content_card_manage"));

			contentCardManageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRemoveBindDialog();
				}
			});
		}
	}
}
