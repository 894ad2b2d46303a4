package com.baidu.platformsdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

import com.baidu.platformsdk.utils.ResStringUtils;

/**
 * 加载中提示框
 */
public class LoadingWidget {

	private final Activity activity;
	private ProgressDialog dialog;

	public LoadingWidget(Activity activity) {
		this.activity = activity;
	}

	public void loadStatusShow(int resId) {
		loadStatusShow(resId == 0 ? null : activity.getString(resId));
	}

	/** text 为 null 时显示默认的“加载中” */
	public void loadStatusShow(String text) {
		if (activity.isFinishing()) {
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setCancelable(false);
		}
		dialog.setMessage(text != null ? text : ResStringUtils.getString(activity, "bdp_dialog_loading"));
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void loadStatusHide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
