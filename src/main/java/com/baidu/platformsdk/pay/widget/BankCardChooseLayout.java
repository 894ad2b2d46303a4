package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.platformsdk.pay.coder.BankCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 已绑定银行卡列表，单选
 */
public class BankCardChooseLayout extends LinearLayout {

	private final RadioGroup group;
	private final List<BankCard> cards = new ArrayList<BankCard>();

	public BankCardChooseLayout(Context context) {
		this(context, null);
	}

	public BankCardChooseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		group = new RadioGroup(context);
		addView(group, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setData(List<BankCard> data) {
		int selected = getSelectedIndex();
		cards.clear();
		group.removeAllViews();
		group.clearCheck();
		if (data != null) {
			cards.addAll(data);
		}
		for (int i = 0; i < cards.size(); i++) {
			BankCard card = cards.get(i);
			RadioButton item = new RadioButton(getContext());
			item.setId(i + 1);
			item.setText(card.getCardName() + " (" + card.getCardLast() + ")");
			group.addView(item);
		}
		setSelectItem(selected < 0 ? 0 : selected);
	}

	public void setSelectItem(int index) {
		if (index >= 0 && index < cards.size()) {
			group.check(index + 1);
		} else {
			group.clearCheck();
		}
	}

	/** 选中项下标，无选中为 -1 */
	public int getSelectedIndex() {
		int id = group.getCheckedRadioButtonId();
		return id > 0 && id <= cards.size() ? id - 1 : -1;
	}

	public BankCard getSelected() {
		int index = getSelectedIndex();
		return index < 0 ? null : cards.get(index);
	}
}
