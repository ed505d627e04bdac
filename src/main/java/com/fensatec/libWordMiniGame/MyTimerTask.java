package com.fensatec.libWordMiniGame;

import com.fensatec.FNContext;

import java.util.TimerTask;

/**
 * A TimerTask that calls its handler when it runs. Handlers change views, so the call is posted
 * from the Timer's thread to the main thread.
 */
public class MyTimerTask extends TimerTask {
	/**
	 * Read each time the task runs; while it is null, a run does nothing.
	 */
	public IWordMiniGameHandler handler;

	@Override
	public void run() {
		if (handler != null) {
			FNContext.getInstance().getUiThreadHandler().post(() -> handler.onCallBack(true));
		}
	}
}
