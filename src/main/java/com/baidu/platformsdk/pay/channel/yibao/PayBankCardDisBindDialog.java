package com.baidu.platformsdk.pay.channel.yibao;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.pay.channel.yibao.common.CardRemoveBindListener;
import com.baidu.platformsdk.pay.channel.yibao.common.CardType;
import com.baidu.platformsdk.pay.coder.BankCard;
import com.baidu.platformsdk.pay.controller.PayBaseDialog;
import com.baidu.platformsdk.resource.ResourceUtils;

import java.util.List;

/**
 * 已绑定银行卡列表，点选一张即解绑
 */
public class PayBankCardDisBindDialog extends PayBaseDialog {

    private final CardType cardType;
    private List<BankCard> cards;
    private CardRemoveBindListener removeBindListener;
    private LinearLayout cardList;

    public PayBankCardDisBindDialog(Activity activity, CardType cardType) {
        super(activity);
        this.cardType = cardType;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_dialog_card_unbind"), null);
        TextView title = (TextView) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_tv_card_unbind_title"));
        title.setText(ResourceUtils.getStringId(context, cardType == CardType.creditCard
                ? "bdp_paycenter_card_unbind_title_credit" : "bdp_paycenter_card_unbind_title_cash"));
        cardList = (LinearLayout) view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_layout_card_list"));
        view.findViewById(ResourceUtils.getId(context, "bdp_paycenter_btn_dialog_cancel")).setOnClickListener(this);
        fillCards();
        return view;
    }

    private void fillCards() {
        if (cardList == null) {
            return;
        }
        cardList.removeAllViews();
        if (cards == null) {
            return;
        }
        for (final BankCard card : cards) {
            Button item = new Button(context);
            item.setText(context.getString(ResourceUtils.getStringId(context, "bdp_paycenter_card_unbind_item"),
                    card.getCardName(), card.getCardLast()));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (removeBindListener != null) {
                        removeBindListener.onRemoveBind(card);
                    }
                }
            });
            cardList.addView(item);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    protected boolean isFixedWidth() {
        return false;
    }

    public void setBankCards(List<BankCard> cards) {
        this.cards = cards;
        fillCards();
    }

    public void setOnBankCardRemoveBindListener(CardRemoveBindListener listener) {
        this.removeBindListener = listener;
    }
}
