package com.norbera.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the Now screen's feeds: the handler to notify and a timer on the main thread.
 */
public abstract class NowFeedClass {

	protected Context context;
	protected NowFeedHandler nowFeedHandler;

	private final Handler timerHandler = new Handler(Looper.getMainLooper());
	private final Runnable timerTask = new Runnable() {
		public void run() {
			TimerUpdate();
		}
	};

	NowFeedClass(Context context, NowFeedHandler handler) {
		this.context = context;
		nowFeedHandler = handler;
	}

	protected void TimerStart(int ms) {
		timerHandler.removeCallbacks(timerTask);
		timerHandler.postDelayed(timerTask, ms);
	}

	protected abstract void TimerUpdate();

	public abstract int GetFirstTimerInterval();

	public abstract int GetTimerInterval();

	/**
	 * On the screen's resume the first update comes after GetFirstTimerInterval.
	 */
	public void Resume() {
		TimerStart(GetFirstTimerInterval());
	}
}
