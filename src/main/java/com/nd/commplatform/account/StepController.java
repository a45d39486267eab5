package com.nd.commplatform.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Step of the web pay pages: while a pay page runs (start to stop), an intent that comes back to
 * the control center (an outside pay app returning with a URL as its data) is loaded in that page.
 */
public class StepController {

	public interface Listener {
		void loadUrl(String url);
	}

	private static StepController running;
	private Listener listener;

	public StepController(Context context) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void start() {
		running = this;
	}

	public void stop() {
		if (running == this) {
			running = null;
		}
	}

	public static void handleIntent(Activity activity, Intent intent) {
		activity.setIntent(intent);
		StepController step = running;
		if (step != null && step.listener != null && intent.getDataString() != null) {
			step.listener.loadUrl(intent.getDataString());
		}
	}
}
