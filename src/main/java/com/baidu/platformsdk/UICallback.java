package com.baidu.platformsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程回调结果
 */
public class UICallback<T> implements ICallback<T> {
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
	private final ICallback<T> callback;

	private UICallback(ICallback<T> callback) {
		this.callback = callback;
	}

	public static <T> ICallback<T> wrap(ICallback<T> callback) {
		if (callback == null || callback instanceof UICallback) {
			return callback;
		}
		return new UICallback<T>(callback);
	}

	@Override
	public void onCallback(final int resultCode, final String resultDesc, final T data) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.onCallback(resultCode, resultDesc, data);
			return;
		}
		MAIN_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				callback.onCallback(resultCode, resultDesc, data);
			}
		});
	}
}
