package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.platformsdk.utils.ResStringUtils;

/**
 * 收银台加载状态：加载中 / 失败提示加重试按钮
 */
public class PayCenterLoadingView extends LinearLayout {

	public interface OnRetryListener {
		void onRetry();
	}

	private final ProgressBar progress;
	private final TextView message;
	private final Button retryButton;
	private OnRetryListener retryListener;

	public PayCenterLoadingView(Context context) {
		this(context, null);
	}

	public PayCenterLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progress = new ProgressBar(context);
		message = new TextView(context);
		message.setGravity(Gravity.CENTER);
		retryButton = new Button(context);
		addView(progress);
		addView(message);
		addView(retryButton);
		retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryListener != null) {
					retryListener.onRetry();
				}
			}
		});
		hideLoading();
	}

	public void showLoading() {
		setVisibility(VISIBLE);
		progress.setVisibility(VISIBLE);
		message.setText(ResStringUtils.getString(getContext(), "bdp_dialog_loading"));
		message.setVisibility(VISIBLE);
		retryButton.setVisibility(GONE);
	}

	public void hideLoading() {
		setVisibility(GONE);
	}

	public void showFailure(String text) {
		setVisibility(VISIBLE);
		progress.setVisibility(GONE);
		message.setText(text);
		message.setVisibility(VISIBLE);
		showRetry();
	}

	public void showRetry() {
		setVisibility(VISIBLE);
		progress.setVisibility(GONE);
		retryButton.setText(ResStringUtils.getString(getContext(), "bdp_paycenter_retry"));
		retryButton.setVisibility(VISIBLE);
	}

	public boolean isRetryShown() {
		return getVisibility() == VISIBLE && retryButton.getVisibility() == VISIBLE;
	}

	public void setBtnText(String text) {
		retryButton.setText(text);
	}

	public void setOnRetryListener(OnRetryListener listener) {
		this.retryListener = listener;
	}
}
