/*
 * Builds the credit-card choosing screen of the pay flow. It looks up views from the header,
 * section and footer groups that the PayViewController hooks hand in, fills them from the
 * dispatcher, and sends every click back to the dispatcher. The dispatcher is the shared source of
 * the amount text, card list, maximum amount and selected card index; this class only reads and
 * writes them. On an orientation change the selected index is saved to the dispatcher before the
 * old views go and restored on the new ones. onPostContent uses views found in onBindSections and
 * onBindHeader, so those hooks must run before it.
 */
package com.baidu.platformsdk.pay.channel.yibao.creditcard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayAmounts;
import com.baidu.platformsdk.pay.widget.BankCardChooseLayout;
import com.baidu.platformsdk.resource.ResourceUtils;

public class PayCreditChooseViewController extends PayViewController {
    /**
     * Held with its concrete type so the card, amount and dialog methods can be called without a
     * cast.
     */
    private PayCreditChooseViewControllerDispatcher dispatcher;

    public PayCreditChooseViewController(ViewControllerManager manager, PayCreditChooseViewControllerDispatcher dispatcher) {
        super(manager, dispatcher);
        this.dispatcher = dispatcher;
        // The layout is resolved by resource name at run time through ResourceUtils, as is every
        // view and string this class uses.
        setContentLayoutId(ResourceUtils.getLayoutId(this.activity, "bdp_paycenter_paycontent_credit_choose"));
    }

    /**
     * Passed unchanged to showSupportBankDialog; it is 0 unless setDialogMode is called before the
     * support-bank button is clicked.
     */
    private int dialogMode;
    /**
     * Found only when the footer is bound in landscape, so it stays null in portrait.
     */
    private TextView txtLandOutMoneyTip;
    private Button btnLandCardManage, btnContentCardManage;
    private Button btnSupportBank;
    private TextView txtPayMoney;
    private BankCardChooseLayout cardChooseLayout;
    private Button btnPay;
    private RelativeLayout txtOtherCard;

    public void setDialogMode(int dialogMode) {
        this.dialogMode = dialogMode;
    }

    /**
     * Nothing to prepare here; the views are filled when the header and sections are bound.
     */
    @Override
    protected void onPrepareContent() {
    }

    /**
     * Landscape and portrait use different body layouts, and onBindFooter checks isLandscape to
     * know which footer views exist.
     */
    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getLayoutId(this.activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(this.activity, "bdp_paycenter_pay_body");
    }

    /**
     * Only the support-bank button comes from the section view; its listener is set later in
     * onPostContent.
     */
    @Override
    protected void onBindSections(ViewGroup sectionView, LinearLayout partLayout) {
        btnSupportBank = (Button) sectionView.findViewById(ResourceUtils.getId(this.activity, "btn_support_bank"));
    }

    @Override
    protected void onBindHeader(ViewGroup header) {
        txtPayMoney = (TextView) header.findViewById(ResourceUtils.getId(this.activity, "txt_pay_money"));
        cardChooseLayout = (BankCardChooseLayout) header.findViewById(ResourceUtils.getId(this.activity, "cccl_choose"));
        btnPay = (Button) header.findViewById(ResourceUtils.getId(this.activity, "btn_pay"));
        txtOtherCard = (RelativeLayout) header.findViewById(ResourceUtils.getId(this.activity, "txt_other_card"));
        // The amount string resource is a format with one argument, filled with the text the
        // dispatcher has already formatted.
        txtPayMoney.setText(
                this.activity.getString(ResourceUtils.getStringId(this.activity, "bdp_paycenter_credit_pay_money"),
                dispatcher.getAmountText()));
        // The list is refilled each time the header is bound; the selection is restored separately
        // in onEnterNewScreenOrientation.
        cardChooseLayout.setData(dispatcher.getCards());
    }

    @Override
    protected void onPartOperationUnCurrShowViewCtrl(int operationCode) {
        super.onPartOperationUnCurrShowViewCtrl(operationCode);
    }

    @Override
    protected void onPartOperation(int operationCode) {
        super.onPartOperation(operationCode);
        // The card list is reloaded from the dispatcher only when the finished operation is the
        // card-choosing request; other codes only reach the base class.
        if (operationCode == PayCreditChooseViewControllerDispatcher.CHOOSE_CARD_REQUEST) {
            cardChooseLayout.setData(dispatcher.getCards());
        }
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Restores the index saved in onExitOldScreenOrientation, so the user's choice survives
        // rebuilding the views for the new orientation.
        cardChooseLayout.setSelectItem(dispatcher.getSelectedCardIndex());
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // Saves the current choice before the old views are dropped; without this step the new
        // layout would show the dispatcher's older index.
        dispatcher.setSelectedCardIndex(cardChooseLayout.getSelectedIndex());
    }

    @Override
    protected void onBindFooter(ViewGroup footer) {
        // The landscape footer has its own card-manage button and a limit tip. The content
        // card-manage button is also found there but set INVISIBLE, which hides it and still keeps
        // its space.
        if (this.isLandscape()) {
            txtLandOutMoneyTip = (TextView) footer.findViewById(ResourceUtils.getId(this.activity, "txt_layout_land_out_money_tip"));
            btnLandCardManage = (Button) footer.findViewById(ResourceUtils.getId(this.activity, "btn_layout_land_card_manage"));
            btnContentCardManage = (Button) footer.findViewById(ResourceUtils.getId(this.activity, "btn_content_card_manage"));
            txtLandOutMoneyTip.setText(this.activity.getString(ResourceUtils.getStringId(this.activity, "bdp_paycenter_pay_big_tips"), getMaxAmountText()));
            txtLandOutMoneyTip.setVisibility(View.GONE);
            btnContentCardManage.setVisibility(View.INVISIBLE);
            btnLandCardManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRemoveBindDialog();
                }
            });
        } else {
            // In portrait only the content card-manage button is taken from the footer, and it
            // opens the same unbind dialog.
            btnContentCardManage = (Button) footer.findViewById(ResourceUtils.getId(this.activity, "btn_content_card_manage"));
            btnContentCardManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRemoveBindDialog();
                }
            });
        }
    }

    /**
     * Formats the dispatcher's maximum amount with PayAmounts.formatCentAsText. It is protected,
     * so a subclass can supply other text for the landscape tip.
     */
    protected String getMaxAmountText() {
        return PayAmounts.formatCentAsText(dispatcher.getMaxAmount());
    }

    @Override
    protected void onPostContent() {
        btnSupportBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click first goes through the base class's doMoreClickLimit and then to the
                // dispatcher.
                doMoreClickLimit(view);
                dispatcher.showSupportBankDialog(dialogMode);
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doMoreClickLimit(view);
                BankCard selectedCard = cardChooseLayout.getSelected();
                // With no card selected the tap does nothing, so onPayCard never receives null.
                if (selectedCard != null) {
                    dispatcher.onPayCard(selectedCard);
                }
            }
        });
        txtOtherCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doMoreClickLimit(view);
                dispatcher.onSelectOther();
            }
        });
    }

    /**
     * Both card-manage buttons go through this method, so a subclass can override it to change
     * what they do.
     */
    protected void showRemoveBindDialog() {
        dispatcher.showDisBindDialog();
    }
}
