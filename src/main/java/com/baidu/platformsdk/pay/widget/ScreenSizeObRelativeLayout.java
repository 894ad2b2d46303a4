package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 收银台主框架：高度明显变小（软键盘弹出）或恢复时通知监听者
 */
public class ScreenSizeObRelativeLayout extends RelativeLayout {

	public interface OnPortraitInputSoftModeListener {
		void onInputModeOpen(boolean open);
	}

	private OnPortraitInputSoftModeListener listener;

	public ScreenSizeObRelativeLayout(Context context) {
		super(context);
	}

	public ScreenSizeObRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnInputSoftModeListener(OnPortraitInputSoftModeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener == null || oldh == 0 || w != oldw) {
			return;
		}
		int limit = getResources().getDisplayMetrics().heightPixels / 4;
		if (oldh - h > limit) {
			listener.onInputModeOpen(true);
		} else if (h - oldh > limit) {
			listener.onInputModeOpen(false);
		}
	}
}
