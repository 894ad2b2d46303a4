/*
 * Shows a dialog with a text message and one optional button, set up through chained setters that
 * only store values. onInflateView inflates the layout and applies the stored content and button A
 * settings. onScreenOrientationChanged sets the window width from the screen size and the current
 * orientation.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

/**
 * 弹出文本提示框
 *
 */
public class HintDialog extends BaseDialog {

	private String content;
	private String btnTextA;
	private View.OnClickListener listenerA;
	private TextView txtContent;
	private Button btnA;
	/**
	 * Passed to setButtonType when button A is set up.
	 */
	private HintDialog.ButtonType buttonTypeA = ButtonType.defualt;
	private HintDialog.ButtonType buttonTypeB = ButtonType.defualt;
    private String btnTextB;
    private View.OnClickListener listenerB;
    private Button btnB;

    public enum ButtonType{
		defualt,
		notSuggestion,
	}

	public HintDialog(Context context) {
		super(context);
	}

	@Override
	protected View onInflateView(LayoutInflater inflater) {
		View contentView = inflater.inflate(ResourceUtils.getLayoutId(context, "bdp_dialog_hint"), null);
		txtContent = (TextView) contentView.findViewById(ResourceUtils.getId(context, "txtContent"));
		btnA = (Button) contentView.findViewById(ResourceUtils.getId(context, "btnA"));

		if (!TextUtils.isEmpty(content)) {
			txtContent.setText(content);
		}
		// Both the text and the listener are required; otherwise the button is left as the layout
		// defines it.
		if (!TextUtils.isEmpty(btnTextA) && listenerA != null) {
			btnA.setText(btnTextA);
			btnA.setOnClickListener(listenerA);
			btnA.setVisibility(View.VISIBLE);
			setButtonType(buttonTypeA, btnA);
		}

		return contentView;
	}

	private void setButtonType(ButtonType buttonType, Button btn) {
	}

	@Override
	public void onScreenOrientationChanged() {
		int orientation = ScreenUtils.getScreenOrientation(context);
		int padding = ScreenUtils.dip2px(context, 11);
		int width = 0;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			// E.g. a 1080 px wide screen with a 33 px padding gives (1080 - 66) * 1.15 = 1166.1,
			// which is truncated to 1166.
			width = (int) ((ScreenUtils.getScreenWidth(context) - padding * 2)*1.15f);
		}else if(orientation == 0){
			width = ScreenUtils.getScreenHeight(context) - padding * 2;
		}
		// When neither branch matches, width stays 0 and is passed on unchanged.
		getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Keeps any button type set earlier; nothing is applied to an existing view here.
	 */
	public HintDialog setButtonA(String btnText, View.OnClickListener listenerA) {
		this.btnTextA = btnText;
		this.listenerA = listenerA;
		return this;
	}

	public HintDialog setButtonA(String btnText, View.OnClickListener listenerA, ButtonType buttonType) {
		this.btnTextA = btnText;
		this.listenerA = listenerA;
		this.buttonTypeA = buttonType;
		return this;
	}

	/**
	 * Empty or null content leaves the layout's own text in place.
	 */
	public HintDialog setContent(String content) {
		this.content = content;
		return this;
	}

}
