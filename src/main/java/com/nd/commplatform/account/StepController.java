/*
 * Keeps one process-wide active controller in a static field, so the static handleIntent, called
 * with no instance at hand, can reach it. start makes this controller the active one, replacing
 * any other. stop clears the field only while this one is still active, so an earlier controller's
 * stop cannot undo a later one's start.
 */
package com.nd.commplatform.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Carries the pay web page through the step an outside app hands back: while a controller is
 * started, an intent that reaches the control centre (onNewIntent) with an address in its data is
 * handed to the listener, which loads it in its web view.
 */
public class StepController {

	public interface Listener {
		void loadUrl(String javascriptScheme);
	}

	private static StepController current;

	private Listener listener;

	public StepController(Context context) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void start() {
		current = this;
	}

	public void stop() {
		if (current == this) {
			current = null;
		}
	}

	public static void handleIntent(Activity activity, Intent intent) {
		// Read once into a local so the checks and the call below all use the same controller,
		// even if stop runs in between.
		StepController controller = current;
		if (controller != null && controller.listener != null && intent != null
				&& intent.getDataString() != null) {
			controller.listener.loadUrl(intent.getDataString());
		}
	}
}
