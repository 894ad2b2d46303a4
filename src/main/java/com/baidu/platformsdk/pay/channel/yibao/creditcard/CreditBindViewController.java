/*
 * Renders the credit-card entry form for a CreditCardController: card number, phone, expiry and
 * security code, with the payment amount shown in the header. The pay button trims each field and
 * checks it through validateCardInput, which asks the controller to check field lengths, then
 * hands the values to the controller's notifyPay. Field contents are saved to the controller when
 * an orientation is left and restored into the other orientation's instance on entry. The footer
 * card-manage buttons and the support-bank button open dialogs owned by the controller, and back
 * presses are intercepted while the controller reports a bound card.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.resource.ResourceUtils;

public class CreditBindViewController extends PayViewController {

    private CreditCardController creditController;

    private TextView payMoneyView;

    private EditText cardNumberEdit;

    private EditText phoneEdit;

    private EditText validDateEdit;

    private EditText cvvEdit;

    private Button supportBankButton;

    private Button payButton;

    private TextView outMoneyTipView;

    private Button landCardManageButton;

    private Button cardManageButton;

    /**
     * Mode for the support-bank dialog: 1 in landscape, 0 in portrait, as set by the controller.
     */
    private int dialogMode;

    public CreditBindViewController(ViewControllerManager viewControllerManager,
            CreditCardController controller) {
        super(viewControllerManager, controller);
        creditController = controller;
    }

    @Override
    protected void onBindSections(final ViewGroup sectionView, LinearLayout partLayout) {
        supportBankButton = (Button)sectionView.findViewById(ResourceUtils
                .getId(activity, "btn_support_bank"));
    }

    @Override
    protected void onBindHeader(final ViewGroup header) {
        payMoneyView = (TextView)header.findViewById(ResourceUtils.getId(activity, "txt_pay_money"));
        cardNumberEdit = (EditText)header.findViewById(ResourceUtils.getId(activity,
                "edt_credit_number"));
        phoneEdit = (EditText)header.findViewById(ResourceUtils.getId(activity, "edt_credit_phone"));
        validDateEdit = (EditText)header.findViewById(ResourceUtils.getId(activity, "edt_credit_valid"));
        cvvEdit = (EditText)header.findViewById(ResourceUtils.getId(activity, "edt_credit_code"));
        payButton = (Button)header.findViewById(ResourceUtils.getId(activity, "btn_pay"));

        // Shows the controller's pay amount, formatted as text, inside the credit pay-money
        // string.
        payMoneyView.setText(activity.getString(
                ResourceUtils.getStringId(activity, "bdp_paycenter_credit_pay_money"),
                creditController.getPayAmountText()));
    }

    public void setDialogMode(int dialogMode) {
        this.dialogMode = dialogMode;
    }

    @Override
    protected void onPrepareContent() {
    }

    @Override
    protected void onPostContent() {
        supportBankButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                creditController.showSupportBankDialog(dialogMode);
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);

                String cardNumber = cardNumberEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String validDate = validDateEdit.getText().toString().trim();
                String cvv = cvvEdit.getText().toString().trim();
                // Values go to notifyPay in card, expiry, code, phone order, which differs from
                // the order validateCardInput takes.
                if (validateCardInput(cardNumber, phone, validDate, cvv)) {
                    creditController.notifyPay(cardNumber, validDate, cvv, phone);
                }
            }
        });
    }

    /**
     * The card number must be non-empty and all three lengths must pass the controller's rules;
     * otherwise the code-or-date error toast is shown. Only after that is the phone checked, and
     * an empty phone shows the not-null toast. Returns true only when both stages pass.
     */
    private boolean validateCardInput(String cardNumber, String phone, String validate, String cvv) {
        boolean passed = false;
        // isEmpty short-circuits before checkCardInfo, so an empty card number never reaches the
        // length rules.
        if (!TextUtils.isEmpty(cardNumber) && creditController.checkCardInfo(cardNumber, validate, cvv)) {
            if (phone.length() == 0) {
                Toast.makeText(activity, ResourceUtils.getStringId(activity,
                        "bdp_paycenter_tip_credit_card_notnull_error"), Toast.LENGTH_SHORT).show();
            }
            else {
                passed = true;
            }
        }
        else {
            Toast.makeText(activity, ResourceUtils.getStringId(activity,
                    "bdp_paycenter_tip_credit_card_codeordate_error"), Toast.LENGTH_SHORT)
                    .show();
        }
        return passed;
    }

    protected String getMaxAmountText() {
        return PayAmounts.formatCentAsText(creditController.getMaxAmount());
    }

    @Override
    protected void onBindFooter(ViewGroup footer) {
        // In landscape the tip is set but hidden, and the land card-manage button opens the unbind
        // dialog; in portrait only the content card-manage button is wired to it.
        if (isLandscape()) {
            outMoneyTipView = (TextView)footer.findViewById(ResourceUtils.getId(activity,
                    "txt_layout_land_out_money_tip"));
            landCardManageButton = (Button)footer.findViewById(ResourceUtils
                    .getId(activity, "btn_layout_land_card_manage"));
            outMoneyTipView.setText(activity.getString(
                    ResourceUtils.getStringId(activity, "bdp_paycenter_pay_big_tips"), getMaxAmountText()));
            outMoneyTipView.setVisibility(View.GONE);
            landCardManageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showRemoveBindDialog();
                }
            });
        }
        else {
            cardManageButton = (Button)footer.findViewById(ResourceUtils
                    .getId(activity, "btn_content_card_manage"));
            cardManageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showRemoveBindDialog();
                }
            });
        }
    }

    protected void showRemoveBindDialog() {
        creditController.showRemoveBindDialog();
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Refills the fields only once isContentLoaded reports true. The values are whatever the
        // other orientation's instance saved, or null before any save.
        if (isContentLoaded()) {
            cardNumberEdit.setText(creditController.getCardNumber());
            phoneEdit.setText(creditController.getPhone());
            validDateEdit.setText(creditController.getValidDate());
            cvvEdit.setText(creditController.getCvv());
        }
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // The null check skips saving when the edits were never bound, which keeps the values
        // saved earlier.
        if (cardNumberEdit != null) {
            String cardNumber = cardNumberEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            String validDate = validDateEdit.getText().toString();
            String cvv = cvvEdit.getText().toString();
            creditController.saveCardInfo(cardNumber, phone, validDate, cvv);
        }
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    /**
     * Back is intercepted whenever the controller marks a card as bound.
     */
    @Override
    protected boolean shouldInterceptBack() {
        return creditController.isCardBound();
    }
}
