/*
 * Shows the form for paying with a new card: an amount label, fields for card number, phone, ID
 * number and real name, and a pay button. On pay, the inputs are trimmed and checked in a fixed
 * order, and a toast is shown for the first failure. Only input that passes all checks reaches
 * CashCardPayController.payWithNewCard. On rotation, the card number and phone (not ID or name)
 * are saved in the controller and put back into the new fields. The footer is bound per
 * orientation, and its manage button opens the controller's remove-bind dialog. Back handling
 * follows the controller's bound flag.
 */
package com.baidu.platformsdk.pay.channel.yibao.cashcard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayAmounts;

public class CashCardPayViewController extends PayViewController {

	private TextView amountText;

	private EditText cardNumberEdit;

	private EditText phoneEdit;

	private EditText idCardEdit;

	private EditText realNameEdit;

	private Button payButton;

	/**
	 * The same controller is handed to the superclass; this typed reference reaches its
	 * card-specific methods.
	 */
	private CashCardPayController cashCardController;

	private Button supportBankButton;

	/**
	 * Set by CashCardPayController to 1 for landscape or 0 for portrait, and passed on when the
	 * support-bank dialog is opened.
	 */
	private int dialogMode;

	private TextView landOutMoneyTip;
	private Button landCardManageButton;
	private Button contentCardManageButton;

	public CashCardPayViewController(ViewControllerManager manager, CashCardPayController controller) {
		super(manager, controller);
		this.cashCardController = controller;
	}

	@Override
	protected void onBindSections(ViewGroup root, LinearLayout sections) {
		supportBankButton = (Button) root.findViewById(ResourceUtils.getId(activity, "btn_support_bank"));
	}

	@Override
	protected void onBindHeader(ViewGroup header) {
		amountText = (TextView) header.findViewById(ResourceUtils.getId(activity, "txt_pay_money"));
		cardNumberEdit = (EditText) header.findViewById(ResourceUtils.getId(activity, "edt_card_number"));
		phoneEdit = (EditText) header.findViewById(ResourceUtils.getId(activity, "edt_card_phone"));
		idCardEdit = (EditText) header.findViewById(ResourceUtils.getId(activity, "edt_id_card"));
		realNameEdit = (EditText) header.findViewById(ResourceUtils.getId(activity, "edt_realname"));
		payButton = (Button) header.findViewById(ResourceUtils.getId(activity, "btn_pay"));

		amountText.setText(activity.getString(
				ResourceUtils.getStringId(activity, "bdp_paycenter_credit_pay_money"),
				cashCardController.getAmountText()));
	}

	public void setDialogMode(int dialogMode) {
		this.dialogMode = dialogMode;
	}

	@Override
	protected void onPrepareContent() {

	}

	protected void showRemoveBindDialog() {
		cashCardController.showRemoveBindDialog();
	}

	protected String getMaxAmountText() {
		return PayAmounts.formatCentAsText(cashCardController.getMaxAmount());
	}

	/**
	 * The checks stop at the first failure, so only one toast appears. With an empty card number
	 * and an empty phone, only the card-number toast is shown. The card number must be non-empty
	 * and have an accepted length; the phone, ID number and name only need to be non-empty.
	 */
	private boolean checkInputs(String cardNumber, String phone, String idCardNo, String realName) {
		if (TextUtils.isEmpty(cardNumber) || !cashCardController.isValidCardNumber(cardNumber)) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_yibao_cash_card_no_error"),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// The phone comes from trimmed field text, so it is never null here and a direct length
		// check is enough.
		if (phone.length() == 0) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_yibao_cash_card_notnull_phoneno_error"),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(idCardNo)) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_yibao_cash_card_notnull_id_error"),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(realName)) {
			Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_yibao_cash_card_notnull_real_name_error"),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	protected void onPostContent() {
		supportBankButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreClickLimit(v);
				cashCardController.showSupportBankDialog(dialogMode);
			}
		});

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doMoreClickLimit(v);
				// Trimming makes a field that holds only spaces count as empty in checkInputs.
				String cardNumber = cardNumberEdit.getText().toString().trim();
				String phone = phoneEdit.getText().toString().trim();
				String idCardNo = idCardEdit.getText().toString().trim();
				String realName = realNameEdit.getText().toString().trim();

				if (checkInputs(cardNumber, phone, idCardNo, realName)) {
					cashCardController.payWithNewCard(cardNumber, phone, idCardNo, realName);
				}
			}
		});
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
	protected void onEnterNewScreenOrientation() {
		super.onEnterNewScreenOrientation();
		// Only done when isContentLoaded is true, so the fields are used only after the header has
		// bound them.
		if (isContentLoaded()) {
			cardNumberEdit.setText(cashCardController.getCardNumber());
			phoneEdit.setText(cashCardController.getPhone());
		}
	}

	@Override
	protected void onExitOldScreenOrientation() {
		super.onExitOldScreenOrientation();

		// If the header was never bound, nothing is saved. The text is saved untrimmed, so it
		// comes back exactly as typed.
		if (cardNumberEdit != null) {
			String cardNumber = cardNumberEdit.getText().toString();
			String phone = phoneEdit.getText().toString();
			cashCardController.saveInput(cardNumber, phone);
		}
	}

	@Override
	protected void onBindFooter(ViewGroup root) {
		if (isLandscape()) {
			landOutMoneyTip = (TextView) root.findViewById(ResourceUtils.getId(activity, "txt_layout_land_out_money_tip"));
			landCardManageButton = (Button) root.findViewById(ResourceUtils.getId(activity, "btn_layout_land_card_manage"));

			landOutMoneyTip.setText(activity.getString(
					ResourceUtils.getStringId(activity, "bdp_paycenter_pay_big_tips"),
					getMaxAmountText()));
			// The tip is given the formatted maximum, then set GONE, so it is not shown.
			landOutMoneyTip.setVisibility(View.GONE);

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

	@Override
	protected boolean shouldInterceptBack() {
		// Returns the controller's bound flag, so back handling switches once setCardBound(true)
		// has been called.
		return cashCardController.isCardBound();
	}

}
