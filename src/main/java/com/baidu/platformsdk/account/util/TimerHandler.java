package com.baidu.platformsdk.account.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 定时器Handler
 * @param <T>
 */
public abstract class TimerHandler<T> extends Handler {
	/** weak reference to the owner */
	protected WeakReference<T> wInstance;
	/** msg.what of the timer message, msg.arg1 holds the count */
	private static final int WHAT_TIMER = 0x00;
	/** time interval, unit = ms */
	private long interval = 1000;
	/** start count */
	private int startCount = 0;
	/** is running */
	private boolean isRunning;

	/**
	 * The weak reference keeps pending messages from keeping the owner alive. Once the owner is
	 * collected, ticks stop without onStop.
	 */
	public TimerHandler(T t) {
		wInstance = new WeakReference<T>(t);
	}

	/**
	 * Set start count
	 * @param count
	 */
	public void setStartCount(int count) {
		startCount = count;
	}

	/** 开始定时处理 */
	public void start() {
		T t = wInstance.get();
		if (t != null) {
			isRunning = true;
			// The first tick arrives one interval after start. With startCount 5 and interval
			// 1000, onProcess gets 5 at 1 s, 6 at 2 s, and so on.
			Message msg = obtainMessage();
			msg.what = WHAT_TIMER;
			msg.arg1 = startCount;
			sendMessageDelayed(msg, interval);
			onStart(t);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		T t = wInstance.get();
		// A tick queued before stop() is ignored because isRunning is false.
		if (t != null && isRunning) {
			int timer = msg.arg1;
			onProcess(t, timer);

			// 延期处理
			msg.arg1++;
			// The incoming message is recycled after handleMessage, so a copy is queued instead.
			Message delay = obtainMessage();
			delay.copyFrom(msg);
			sendMessageDelayed(delay, interval);
		}
	}

	/** 开始定时时 */
	protected abstract void onStart(T t);

	/** 处理状态 */
	protected abstract void onProcess(T t, int timer);

	/** 停止定时时 */
	protected abstract void onStop(T t);

	/** 停止定时 */
	public void stop() {
		isRunning = false;
		// Also drops the next queued tick so no further onProcess runs.
		removeMessages(WHAT_TIMER);

		T t = wInstance.get();
		if (t != null) {
			onStop(t);
		}
	}

	/** 设置时间间隔(ms) */
	public void setInterval(long interval) {
		// Applies from the next scheduled tick. A tick already queued keeps its delay.
		this.interval = interval;
	}

	/** 是否正在运行 */
	public boolean isRunning() {
		return isRunning;
	}

}
