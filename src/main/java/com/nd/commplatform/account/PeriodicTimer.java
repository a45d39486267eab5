/*
 * A Runnable posted to a Handler on the main looper posts itself again after each request, so
 * requests run on the main thread spaced period apart. Each spacing is counted from when the tick
 * posts, not from when a reply arrives. start always removes any pending tick first, and stop only
 * removes the pending tick.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.ResultCallback;

/**
 * Asks for the new-message counts (an int[] of two) every period on the main looper and hands
 * each answer to the callback, until stopped or until the stop condition says so.
 */
public class PeriodicTimer {

	public interface StopCondition {
		boolean shouldStop();
	}

	private final Context context;
	private final ResultCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private StopCondition stopCondition;
	private long period;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Checked before the request, so a condition that is already true stops the timer
			// without sending one more.
			if (stopCondition != null && stopCondition.shouldStop()) {
				stop();
				return;
			}
			AccountService.getInstance().requestPayment(context, callback);
			// period is read at each re-post, so a later start with a new period takes effect from
			// its first tick.
			handler.postDelayed(this, period);
		}
	};

	public PeriodicTimer(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void setStopCondition(StopCondition stopCondition) {
		this.stopCondition = stopCondition;
	}

	public void start(long period) {
		start(period, 0);
	}

	public void start(long period, long delay) {
		// Removes any pending tick so that a restart replaces the schedule instead of running two
		// side by side.
		stop();
		this.period = period;
		// A delay of 0 runs the first tick on the next pass of the main looper.
		handler.postDelayed(tick, delay);
	}

	public void stop() {
		handler.removeCallbacks(tick);
	}
}
