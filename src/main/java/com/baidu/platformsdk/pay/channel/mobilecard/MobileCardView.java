/*
 * Draws the mobile-card payment screen for one orientation and turns user input into controller
 * calls. Card items and amount items are TextViews whose view id is their index, so click handlers
 * read the selection back with getId and rebuildContent compares ids with selectedCardIndex.
 * Picking a card resets the default amount, rebuilds the amount list, tips and hints, and clears
 * both inputs. The pay button checks number and password lengths against the selected channel
 * before calling submitPay. On an orientation change the old view saves indices and input text
 * into the controller, and the new view restores them.
 */
package com.baidu.platformsdk.pay.channel.mobilecard;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayErrorInfo;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.EditTextUtils;
import com.baidu.platformsdk.utils.ResStringUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

import java.util.List;

public class MobileCardView extends PayViewController {

    private MobileCardController controller;
    /**
     * Index into the controller's filtered channel list; 0 selects the first card at start.
     */
    private int selectedCardIndex = 0;
    /**
     * Index into the selected card's filtered amounts; it is -1 when that list is empty.
     */
    private int selectedAmountIndex = 0;
    private ViewGroup cardListGroup;
    private BDPFlowLayout amountFlowLayout;
    private TextView tipTitleView;
    private TextView tipContentView;
    private TextView sweetTipView;
    private EditText cardNumberEdit;
    private EditText cardPwdEdit;
    private Button payButton;
    private LinearLayout surplusLayout;
    private TextView surplusTextView;
    private String[] amountTexts;

    public MobileCardView(ViewControllerManager manager, MobileCardController controller) {
        super(manager, controller);
        this.controller = controller;
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_game_card_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected void onBindSections(ViewGroup contentPanel, LinearLayout sectionContainerLayout) {
        cardListGroup = (ViewGroup) contentPanel.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_game_card_list"));
        // Card items are created once here; rebuildContent later only restyles them.
        addCardItems(cardListGroup);
    }

    @Override
    protected void onBindHeader(ViewGroup parentLayout) {
        amountFlowLayout = (BDPFlowLayout) parentLayout
                .findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_line_feed_panel"));

        tipTitleView = (TextView) parentLayout
                .findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_tip_select_title"));
        tipContentView = (TextView) parentLayout
                .findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_tip_select_content"));
        surplusLayout = (LinearLayout) parentLayout
                .findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_tip_pay_surplus_info"));
        surplusTextView = (TextView) parentLayout
                .findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_tip_pay_surplus_info"));

        sweetTipView = (TextView) parentLayout
                .findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_tip_sweet_info"));

        cardNumberEdit = (EditText) parentLayout
                .findViewById(ResourceUtils.getId(activity, "bdp_paycenter_et_card_number"));
        cardPwdEdit = (EditText) parentLayout
                .findViewById(ResourceUtils.getId(activity, "bdp_paycenter_et_card_password"));

        payButton = (Button) parentLayout
                .findViewById(ResourceUtils.getId(activity, "bdp_paycenter_btn_game_card_pay"));
    }

    @Override
    protected void onBindFooter(ViewGroup parentLayout) {
    }

    @Override
    protected void onPostContent() {
        addContentLayout();
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                onPayClick();
            }
        });

        // Fills amounts, tips and hints for the current card, which needs the views found in
        // onBindSections and onBindHeader.
        rebuildContent();
    }

    private void onPayClick() {
        String cardNumber = cardNumberEdit.getText().toString().trim();
        String cardPwd = cardPwdEdit.getText().toString().trim();

        // The password is checked only when the card number passes, so a click shows at most one
        // error toast.
        if (isValidCardNumber(cardNumber) && isValidCardPwd(cardPwd)) {
            controller.submitPay(selectedCardIndex, selectedAmountIndex, cardNumber, cardPwd);
        }
    }

    private void updateTitle() {
        tipTitleView.setText(controller.buildSelectTitle(selectedCardIndex));
        tipContentView.setText(controller.buildTipContent(selectedCardIndex));
    }

    private void addContentLayout() {
        // The surplus line, whose text setAmountSelectBg picks through isAmountEnough, is shown
        // only in simple mode.
        if (!controller.isSimpleMode()) {
            surplusLayout.setVisibility(View.GONE);
        } else {
            surplusLayout.setVisibility(View.VISIBLE);
        }
    }

    // valid-check-section begin
    private boolean isValidCardNumber(String cardNumber) {
        // Empty input shows the toast and falls through to the final return false. A length that
        // containsCode rejects against the channel's allowed lengths shows the same toast.
        List<Integer> lengthLimit = controller.getCardNumberLengths(selectedCardIndex);
        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_number_error"),
                    Toast.LENGTH_SHORT).show();
        } else if (!PayCodeUtils.containsCode(cardNumber.length(), lengthLimit)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_number_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
        return false;
    }

    private boolean isValidCardPwd(String cardPwd) {
        // Same rules as the card number, using the password lengths and the password message.
        List<Integer> lengthLimit = controller.getCardPwdLengths(selectedCardIndex);
        if (TextUtils.isEmpty(cardPwd)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_pwd_error"),
                    Toast.LENGTH_SHORT).show();
        } else if (!PayCodeUtils.containsCode(cardPwd.length(), lengthLimit)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_pwd_error"),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onPrepareContent() {
        // Picks the default amount for the current card before the content is built.
        selectedAmountIndex = controller.findDefaultAmountIndex(selectedCardIndex);
    }

    protected void addCardItems(ViewGroup containerLayout) {
        for (int i = 0; i < controller.getChannelCount(); ++i) {
            TextView itemText = (TextView) inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_paycenter_item_game_card"), null);
            // The id stores the channel index; the click handler and rebuildContent both rely on
            // it.
            itemText.setId(i);
            itemText.setText(controller.getChannelName(i));
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedCardIndex = view.getId();
                    // Changing card resets the amount to that card's default before rebuilding.
                    selectedAmountIndex = controller.findDefaultAmountIndex(selectedCardIndex);
                    rebuildContent();
                }
            });
            containerLayout.addView(itemText);
        }

    }

    protected void rebuildContent() {
        for (int i = 0; i < cardListGroup.getChildCount(); ++i) {
            TextView itemText = (TextView) cardListGroup.getChildAt(i);
            int paddingLeft = 0;
            int paddingTop = 0;
            int paddingRight = 0;
            int paddingBottom = 0;
            // Padding is read first because setting a background can replace a view's padding; it
            // is reapplied after either style.
            paddingLeft = itemText.getPaddingLeft();
            paddingTop = itemText.getPaddingTop();
            paddingRight = itemText.getPaddingRight();
            paddingBottom = itemText.getPaddingBottom();
            // Only the item whose id equals selectedCardIndex gets the highlighted style.
            if (itemText.getId() == selectedCardIndex) {
                itemText.setTextColor(Color.WHITE);
                itemText.setBackgroundResource(ResourceUtils.getDrawableId(activity, "bdp_paycenter_selector_info"));
                itemText.setGravity(Gravity.CENTER);
                itemText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            } else {
                itemText.setTextColor(Color.BLACK);
                itemText.setBackgroundColor(Color.TRANSPARENT);
                itemText.setGravity(Gravity.CENTER);
                itemText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }

        addAmountItems();
        showCardInfoTip(selectedCardIndex);
        // resetInputs clears both text fields, so any caller restoring text must do it after this
        // method returns.
        resetInputs();
        updateTitle();
        setupInputs();
    }

    private void setupInputs() {
        int screenOrientation = ScreenUtils.getScreenOrientation(activity);
        // Input setup runs only when the reported orientation value is 1.
        if (screenOrientation == 1) {
            EditTextUtils.setupInput(cardNumberEdit, activity);
            EditTextUtils.setupInput(cardPwdEdit, activity);
        }
    }

    private void addAmountItems() {
        amountTexts = controller.getAmountTexts(selectedCardIndex);
        // Old items are removed first, because this runs on every card change.
        amountFlowLayout.removeAllViews();

        for (int i = 0; i < amountTexts.length; ++i) {
            TextView itemView = (TextView) inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_paycenter_item_game_amount"),
                    null);
            // The id stores the amount index that setAmountSelectBg reads back.
            itemView.setId(i);
            itemView.setText(String.format(ResStringUtils.getString(activity, "bdp_paycenter_pay_money_unit"), amountTexts[i]));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setAmountSelectBg(view);
                }
            });
            amountFlowLayout.addView(itemView);
            // Highlighting the item at selectedAmountIndex also refreshes the surplus text; no
            // item matches when the index is -1.
            if (i == selectedAmountIndex) {
                setAmountSelectBg(itemView);
            }
        }
    }

    private void showCardInfoTip(int cardIndex) {
        String tipTitle = ResStringUtils.getString(activity, "bdp_paycenter_tip_card_info_title");
        String tipContent = controller.getChannelDesc(cardIndex);
        String tipMsg = tipTitle + tipContent;
        // Only the title prefix, from 0 to its length, gets the color span.
        PayTipUtils.setColorSpan(sweetTipView, tipMsg, ResStringUtils.getColor(activity, "bdp_color_ff3300"),
                0, tipTitle.length());
    }

    private void resetInputs() {
        updateCardNumberHint();
        updatePwdHint();
    }

    private void updateCardNumberHint() {
        cardNumberEdit.setText("");
        List<Integer> lengthLimit = controller.getCardNumberLengths(selectedCardIndex);
        StringBuffer hintText = new StringBuffer(ResStringUtils.getString(activity, "bdp_paycenter_pay_card_number_limit"));
        // A length appears in the hint only when exactly one is allowed; several allowed lengths
        // leave the plain hint.
        if (hasSingleLength(lengthLimit)) {
            hintText.append("(" + String.format(ResStringUtils.getString(activity, "bdp_paycenter_tip_card_number"),
                    lengthLimit.get(0)) + ")");
        }
        cardNumberEdit.setHint(hintText);
        cardNumberEdit.setHintTextColor(ResStringUtils.getColor(activity, "bdp_color_text_hint"));
    }

    private void updatePwdHint() {
        cardPwdEdit.setText("");
        List<Integer> lengthLimit = controller.getCardPwdLengths(selectedCardIndex);
        StringBuffer hintText = new StringBuffer(ResStringUtils.getString(activity, "bdp_paycenter_pay_card_pwd_limit"));
        if (hasSingleLength(lengthLimit)) {
            hintText.append("(" + String.format(ResStringUtils.getString(activity, "bdp_paycenter_tip_card_pass"),
                    lengthLimit.get(0)) + ")");
        }
        cardPwdEdit.setHint(hintText);
        cardPwdEdit.setHintTextColor(ResStringUtils.getColor(activity, "bdp_color_text_hint"));
    }

    private boolean hasSingleLength(List<Integer> lengthLimit) {
        // Null, empty and multi-entry lists all return false.
        return lengthLimit != null && lengthLimit.size() == 1;
    }

    private void setAmountSelectBg(View view) {
        // The clicked view's id is the amount index within the selected card.
        selectedAmountIndex = view.getId();
        amountFlowLayout.setViewClickBg(view);

        String surplusIntroduce;
        // Chooses one of two messages depending on whether the amount reaches the controller's
        // minimum.
        if (controller.isAmountEnough(selectedCardIndex, view.getId())) {
            surplusIntroduce = ResStringUtils.getString(activity, "bdp_paycenter_tip_pay_info_inaccount");
        } else {
            surplusIntroduce = ResStringUtils.getString(activity, "bdp_paycenter_tip_unpay_info_inaccount");
        }

        // The span range is 1 to length-1, for example 1 to 9 for a 10-character message.
        PayTipUtils.setColorSpanInside(surplusTextView, surplusIntroduce,
                ResStringUtils.getColor(activity, "bdp_color_666666"), 1, surplusIntroduce.length() - 1);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();

        // Restores state only when content is loaded and the previous view saved a selection.
        if (isContentLoaded()) { // content has been loaded.
            PayErrorInfo selectedInfo = controller.getSelectedInfo();
            if (selectedInfo != null) {
                selectedCardIndex = selectedInfo.errorCode;
                selectedAmountIndex = selectedInfo.subErrorCode;
                rebuildContent();

                // rebuildContent has just cleared the inputs, so the saved text is written back
                // after it.
                cardNumberEdit.setText(selectedInfo.errorMessage);
                cardPwdEdit.setText(selectedInfo.errorDetail);
            }
        }
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();

        // PayErrorInfo serves as a carrier: errorMessage holds the card number, errorDetail the
        // password, errorCode the card index and subErrorCode the amount index.
        PayErrorInfo selectedInfo = new PayErrorInfo();
        selectedInfo.errorMessage = cardNumberEdit.getText().toString();
        selectedInfo.errorDetail = cardPwdEdit.getText().toString();
        selectedInfo.errorCode = selectedCardIndex;
        selectedInfo.subErrorCode = selectedAmountIndex;

        controller.setSelectedInfo(selectedInfo);
    }
}
