/*
 * Builds and drives the game-card pay screen from the controller's filtered data: a row of
 * card-type items, a flow of amount buttons, tip texts, and card number and password fields.
 * Selection is kept as a card index and an amount index into the controller's lists. Every card
 * change calls bindViews to restyle the cards, rebuild the amounts and reset the inputs. The pay
 * button checks input lengths against the selected card's limits before handing both indices and
 * the trimmed text to the controller. Across an orientation change, the selection and typed text
 * are saved into the controller on exit and restored on entry.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.platformsdk.controller.ViewControllerManager;
import com.baidu.platformsdk.pay.controller.PayViewController;
import com.baidu.platformsdk.pay.model.PayCodeUtils;
import com.baidu.platformsdk.pay.model.PayErrorInfo;
import com.baidu.platformsdk.pay.model.PayTipUtils;
import com.baidu.platformsdk.pay.widget.BDPFlowLayout;
import com.baidu.platformsdk.pay.widget.ScreenSizeObRelativeLayout;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.EditTextUtils;
import com.baidu.platformsdk.utils.ResStringUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

import java.util.List;

public class GameCardPayViewController extends PayViewController {

    /**
     * Index into the controller's filtered channel list; also matched against each card item's
     * view id.
     */
    private int selectedCardIndex = 0;
    /**
     * Index into the selected channel's filtered amounts; it is -1 when that list is empty.
     */
    private int selectedAmountIndex = 0;

    private ViewGroup cardListContainer;
    private BDPFlowLayout amountContainer;
    private TextView titleText;

    private TextView contentText;
    private LinearLayout surplusInfoLayout;
    private EditText cardNumberEdit;
    private EditText cardPwdEdit;
    private Button payButton;

    private GameCardPayController controller;
    private String[] amounts;

    private TextView surplusInfoText;
    private TextView sweetInfoText;

    public GameCardPayViewController(ViewControllerManager viewManager,
                                     GameCardPayController controller) {
        super(viewManager, controller);
        this.controller = controller;
    }

    @Override
    protected int getLandscapeLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_game_card_landscape");
    }

    @Override
    protected int getPortraitLayoutId() {
        // Nine or more card types use the regular portrait layout; fewer use the small-card
        // layout.
        return controller.getChannelCount() >= 9
                ? ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_game_card")
                : ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_game_card_smallcard");
    }

    @Override
    protected void onBindSections(ViewGroup segmentHeader, LinearLayout segmentBody) {
        cardListContainer = (ViewGroup) segmentHeader.findViewById(ResourceUtils.getId(activity,
                "bdp_paycenter_layout_game_card_list"));
        // Card items are created once per bind, and their ids are their channel indices.
        addCardItems(cardListContainer);
    }

    @Override
    protected void onBindHeader(ViewGroup header) {
        amountContainer = (BDPFlowLayout) header.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_line_feed_panel"));
        titleText = (TextView) header.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_tip_select_title"));
        contentText = (TextView) header.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_tip_select_content"));
        surplusInfoLayout = (LinearLayout) header.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_tip_pay_surplus_info"));
        surplusInfoText = (TextView) header.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_tip_pay_surplus_info"));
        sweetInfoText = (TextView) header.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_tip_sweet_info"));
        cardNumberEdit = (EditText) header.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_et_card_number"));
        cardPwdEdit = (EditText) header.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_et_card_password"));
        payButton = (Button) header.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_btn_game_card_pay"));
    }

    @Override
    protected void onPostContent() {
        addContentLayout();
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMoreClickLimit(v);
                String cardNumber = cardNumberEdit.getText().toString().trim();
                String cardPwd = cardPwdEdit.getText().toString().trim();
                // Because of short-circuit order, only the first failing field shows a toast, and
                // the card number is checked before the password.
                if (checkCardNumber(cardNumber) && checkCardPwd(cardPwd)) {
                    controller.onPayClick(selectedCardIndex, selectedAmountIndex, cardNumber, cardPwd);
                }
            }
        });
        bindViews();
    }

    private void updateTitle() {
        // The hint shows the balance for fixed prices and the exchange ratio otherwise. The title
        // shows the consume heading or a select prompt naming the card.
        titleText.setText(controller.getAmountTips(selectedCardIndex));
        contentText.setText(controller.getAmountHint(selectedCardIndex));
    }

    private void addContentLayout() {
        // The balance panel is shown only for fixed-price orders.
        if (!controller.isPriceFixed()) {
            surplusInfoLayout.setVisibility(View.GONE);
        } else {
            surplusInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 验证卡号
     */
    private boolean checkCardNumber(String cardNumber) {
        boolean result = false;
        List<Integer> lengthList = controller.getCardNumberLimits(selectedCardIndex);
        // An empty value and a length outside the allowed list show the same toast and return
        // false.
        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_number_error"),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (PayCodeUtils.containsCode(cardNumber.length(), lengthList)) {
                result = true;
            } else {
                Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_number_error"),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    /**
     * 验证卡密码
     */
    private boolean checkCardPwd(String cardPwd) {
        boolean result = false;
        // Same checks as for the card number, against the password length limits.
        List<Integer> lengthList = controller.getPwdLimits(selectedCardIndex);
        if (TextUtils.isEmpty(cardPwd)) {
            Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_pwd_error"),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (PayCodeUtils.containsCode(cardPwd.length(), lengthList)) {
                result = true;
            } else {
                Toast.makeText(activity, ResourceUtils.getStringId(activity, "bdp_paycenter_pay_card_pwd_error"),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    @Override
    protected void onPrepareContent() {
        // Runs before the content is built, so the first amount list opens with the current card's
        // default selection.
        selectedAmountIndex = controller.findDefaultAmountIndex(selectedCardIndex);
    }

    protected void addCardItems(ViewGroup parent) {
        for (int i = 0; i < controller.getChannelCount(); i++) {
            TextView view = (TextView) inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_paycenter_item_game_card"), null);
            // The id doubles as the channel index, read back on click and in bindViews.
            view.setId(i);
            view.setText(controller.getChannelName(i));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedCardIndex = v.getId();
                    // Switching card resets the amount to that card's default and rebinds, which
                    // also clears any typed number and password.
                    selectedAmountIndex = controller.findDefaultAmountIndex(selectedCardIndex);
                    bindViews();
                }
            });

            parent.addView(view);
        }
    }

    protected String getSelectedCardName() {
        // Used for the compact row shown while the keyboard is open.
        return controller.getChannelName(selectedCardIndex);
    }

    @SuppressWarnings("deprecation")
    protected void bindViews() {
        for (int i = 0; i < cardListContainer.getChildCount(); i++) {
            TextView view = (TextView) cardListContainer.getChildAt(i);
            // Padding is read before restyling and reapplied afterwards, since setting a
            // background resource can replace a view's padding with the drawable's.
            int bottom = view.getPaddingBottom();
            int top = view.getPaddingTop();
            int right = view.getPaddingRight();
            int left = view.getPaddingLeft();
            if (view.getId() == selectedCardIndex) {
                view.setTextColor(Color.WHITE);
                view.setBackgroundResource(ResourceUtils.getDrawableId(activity, "bdp_paycenter_selector_info"));
                view.setGravity(Gravity.CENTER);
                view.setPadding(left, top, right, bottom);
            } else {
                view.setTextColor(Color.BLACK);
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setGravity(Gravity.CENTER);
                view.setPadding(left, top, right, bottom);
            }
        }
        // The hint refresh clears both input fields, which is why restoring after rotation sets
        // the text after this call.
        refreshAmounts();
        showCardInfo(selectedCardIndex);
        refreshHints();
        updateTitle();
        setupInputs();
    }

    private void setupInputs() {
        int orientation = ScreenUtils.getScreenOrientation(activity);
        // Input setup is applied only in portrait orientation.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            EditTextUtils.setupInput(cardNumberEdit, activity);
            EditTextUtils.setupInput(cardPwdEdit, activity);
        }
    }

    private void refreshAmounts() {
        amounts = controller.getAmounts(selectedCardIndex);
        // Amount buttons are rebuilt on each bind, and each id is the amount index. Only the
        // button matching selectedAmountIndex is marked, so an index of -1 leaves none selected.
        amountContainer.removeAllViews();
        for (int i = 0; i < amounts.length; i++) {
            TextView view = (TextView) inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
            view.setId(i);
            // Each label is the formatted amount passed through the money-unit string.
            view.setText(String.format(ResStringUtils.getString(activity, "bdp_paycenter_pay_money_unit"), amounts[i]));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setAmountSelectBg(v);
                }
            });

            amountContainer.addView(view);

            if (i == selectedAmountIndex) {
                setAmountSelectBg(view);
            }
        }
    }

    private void showCardInfo(int index) {
        String title = ResStringUtils.getString(activity, "bdp_paycenter_tip_card_info_title");
        String text = title + controller.getChannelDescription(index);
        // Only the title prefix, characters 0 up to its length, is coloured.
        PayTipUtils.setColorSpan(sweetInfoText, text,
                ResStringUtils.getColor(activity, "bdp_color_ff3300"), 0, title.length());
    }

    private void refreshHints() {
        refreshNumberHint();
        refreshPwdHint();
    }

    private void refreshNumberHint() {
        cardNumberEdit.setText("");
        List<Integer> lengthList = controller.getCardNumberLimits(selectedCardIndex);
        StringBuffer hint = new StringBuffer(ResStringUtils.getString(activity, "bdp_paycenter_pay_card_number_limit"));
        // The exact length is added to the hint only when exactly one length is allowed; a null
        // list or several lengths leave the plain hint.
        if (hasSingleLimit(lengthList)) {
            hint.append("(" + String.format(ResStringUtils.getString(activity, "bdp_paycenter_tip_card_number"), lengthList.get(0)) + ")");
        }
        cardNumberEdit.setHint(hint);
        cardNumberEdit.setHintTextColor(ResStringUtils.getColor(activity, "bdp_color_text_hint"));
    }

    private void refreshPwdHint() {
        cardPwdEdit.setText("");
        List<Integer> lengthList = controller.getPwdLimits(selectedCardIndex);
        StringBuffer hint = new StringBuffer(ResStringUtils.getString(activity, "bdp_paycenter_pay_card_pwd_limit"));
        if (hasSingleLimit(lengthList)) {
            hint.append("(" + String.format(ResStringUtils.getString(activity, "bdp_paycenter_tip_card_pass"), lengthList.get(0)) + ")");
        }
        cardPwdEdit.setHint(hint);
        cardPwdEdit.setHintTextColor(ResStringUtils.getColor(activity, "bdp_color_text_hint"));
    }

    private boolean hasSingleLimit(List<Integer> list) {
        return list != null && list.size() == 1;
    }

    private void setAmountSelectBg(View v) {
        // The view id is the amount index, so a tap updates the selection the pay button sends.
        selectedAmountIndex = v.getId();
        amountContainer.setViewClickBg(v);
        String surplusInfo;
        // Picks the tip by comparing the raw face value with the balance; the span colours every
        // character but the first and last.
        if (controller.isAmountEnough(selectedCardIndex, v.getId())) {
            surplusInfo = ResStringUtils.getString(activity, "bdp_paycenter_tip_pay_info_inaccount");
        } else {
            surplusInfo = ResStringUtils.getString(activity, "bdp_paycenter_tip_unpay_info_inaccount");
        }
        PayTipUtils.setColorSpanInside(surplusInfoText, surplusInfo,
                ResStringUtils.getColor(activity, "bdp_color_666666"), 1, surplusInfo.length() - 1);
    }

    @Override
    protected void onEnterNewScreenOrientation() {
        super.onEnterNewScreenOrientation();
        // Restores only once content exists and a saved state is present. bindViews runs first
        // because it clears the fields, and then the saved text is put back.
        if (isContentLoaded() && controller.getSelectedAmountInfo() != null) {
            PayErrorInfo info = controller.getSelectedAmountInfo();
            selectedCardIndex = info.errorCode;
            selectedAmountIndex = info.subErrorCode;
            bindViews();

            cardNumberEdit.setText(info.errorMessage);
            cardPwdEdit.setText(info.errorDetail);
        }
    }

    @Override
    protected void onExitOldScreenOrientation() {
        super.onExitOldScreenOrientation();
        // PayErrorInfo serves as a plain holder: errorMessage keeps the card number, errorDetail
        // the password, errorCode the card index and subErrorCode the amount index.
        PayErrorInfo info = new PayErrorInfo();
        info.errorMessage = cardNumberEdit.getText().toString();
        info.errorDetail = cardPwdEdit.getText().toString();
        info.errorCode = selectedCardIndex;
        info.subErrorCode = selectedAmountIndex;
        // Kept in the controller because it creates a separate view controller for each
        // orientation.
        controller.setSelectedAmountInfo(info);
    }

    private LinearLayout currentItemsLayout;
    private TextView currentItemNameText;
    private ScrollView listScrollView;

    @Override
    protected void onBindFooter(ViewGroup footer) {
        // Footer views and the keyboard listener exist only in portrait. In landscape these fields
        // stay null and onInputModeChanged is never registered.
        if (!isLandscape()) {
            listScrollView = (ScrollView) footer.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_list_parent_sc"));
            currentItemsLayout = (LinearLayout) footer.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_layout_curr_items"));
            currentItemNameText = (TextView) footer.findViewById(ResourceUtils.getId(activity, "bdp_paycenter_tv_curr_item_name"));

            setOnPortraitInputSoftModeListener(new ScreenSizeObRelativeLayout.OnPortraitInputSoftModeListener() {
                @Override
                public void onInputModeOpen(boolean open) {
                    onInputModeChanged(open);
                }
            });
        }
    }

    private void onInputModeChanged(boolean open) {
        // While the keyboard is open, the card list is hidden and a compact row naming the
        // selected card is shown; closing the keyboard reverses this.
        currentItemNameText.setText(getSelectedCardName());
        listScrollView.setVisibility(open ? View.GONE : View.VISIBLE);
        currentItemsLayout.setVisibility(open ? View.VISIBLE : View.GONE);
    }
}
