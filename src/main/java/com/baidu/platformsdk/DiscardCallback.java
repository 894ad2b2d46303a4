package com.baidu.platformsdk;

/**
 * 可丢弃的回调：界面关闭后不再转发结果
 */
public class DiscardCallback<T> implements ICallback<T> {
	private ICallback<T> callback;

	private DiscardCallback(ICallback<T> callback) {
		this.callback = callback;
	}

	public static <T> DiscardCallback<T> wrapDiscard(ICallback<T> callback) {
		return new DiscardCallback<T>(callback);
	}

	public synchronized void discard() {
		callback = null;
	}

	@Override
	public void onCallback(int resultCode, String resultDesc, T data) {
		ICallback<T> target;
		synchronized (this) {
			target = callback;
		}
		if (target != null) {
			target.onCallback(resultCode, resultDesc, data);
		}
	}
}
