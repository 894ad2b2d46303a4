package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.utils.ResStringUtils;
import com.baidu.platformsdk.utils.ScreenUtils;

/**
 * 帐号已被绑定提示框：换个帐号 / 登录该帐号 / 关闭
 */
public class UpgradeDialog extends BaseDialog {

	private String content;
	private boolean changeVisible;
	private View.OnClickListener changeListener;
	private View.OnClickListener loginListener;
	private View.OnClickListener closeListener;

	public UpgradeDialog(Context context) {
		super(context);
	}

	@Override
	protected View onInflateView(LayoutInflater inflater) {
		int padding = ScreenUtils.dip2px(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		root.setBackgroundColor(0xffffffff);

		TextView txtContent = new TextView(context);
		txtContent.setText(content);
		root.addView(txtContent);
		if (changeVisible) {
			root.addView(button("bdp_upgrade_dialog_change", changeListener));
		}
		root.addView(button("bdp_upgrade_dialog_login", loginListener));
		root.addView(button("bdp_upgrade_dialog_close", closeListener));
		return root;
	}

	private Button button(String textName, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(ResStringUtils.getString(context, textName));
		button.setOnClickListener(listener);
		return button;
	}

	public UpgradeDialog setContent(String content) {
		this.content = content;
		return this;
	}

	public UpgradeDialog setAccountChangeListener(boolean visible, View.OnClickListener listener) {
		this.changeVisible = visible;
		this.changeListener = listener;
		return this;
	}

	public UpgradeDialog setAccountLoginListener(View.OnClickListener listener) {
		this.loginListener = listener;
		return this;
	}

	public UpgradeDialog setColseListener(View.OnClickListener listener) {
		this.closeListener = listener;
		return this;
	}
}
