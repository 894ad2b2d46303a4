package com.baidu.platformsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.platformsdk.resource.ResourceUtils;

/**
 * 确认框：提示文本加 A、B 两个按钮
 */
public class ConfirmDialog extends HintDialog {

	private String btnTextB;
	private View.OnClickListener listenerB;

	public ConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected View onInflateView(LayoutInflater inflater) {
		View contentView = super.onInflateView(inflater);
		Button btnB = (Button) contentView.findViewById(ResourceUtils.getId(context, "btnB"));
		if (btnB != null && !TextUtils.isEmpty(btnTextB) && listenerB != null) {
			btnB.setText(btnTextB);
			btnB.setOnClickListener(listenerB);
			btnB.setVisibility(View.VISIBLE);
		}
		return contentView;
	}

	@Override
	public ConfirmDialog setContent(String content) {
		super.setContent(content);
		return this;
	}

	@Override
	public ConfirmDialog setButtonA(String btnText, View.OnClickListener listenerA) {
		super.setButtonA(btnText, listenerA);
		return this;
	}

	@Override
	public ConfirmDialog setButtonA(String btnText, View.OnClickListener listenerA, ButtonType buttonType) {
		super.setButtonA(btnText, listenerA, buttonType);
		return this;
	}

	public ConfirmDialog setButtonB(String btnText, View.OnClickListener listenerB) {
		this.btnTextB = btnText;
		this.listenerB = listenerB;
		return this;
	}
}
