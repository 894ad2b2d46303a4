package com.baidu.platformsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;

import com.baidu.platformsdk.resource.ResourceUtils;

/**
 * 对话框基类：子类提供内容视图，按屏幕方向设置宽度
 */
public abstract class BaseDialog extends Dialog {

	protected Context context;

	public BaseDialog(Context context) {
		this(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onInflateView(LayoutInflater.from(context)));
	}

	@Override
	public void show() {
		super.show();
		onScreenOrientationChanged();
	}

	/** 按当前屏幕方向调整对话框宽度 */
	public void onScreenOrientationChanged() {
	}

	protected abstract android.view.View onInflateView(LayoutInflater inflater);
}
