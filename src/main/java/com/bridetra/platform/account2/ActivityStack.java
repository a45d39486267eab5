/*
 * Lazily created singleton holding a list of SDK screens that registered themselves. finishAll
 * closes every one in a single call, which is how a_2.b ends the SDK's UI.
 */
package com.bridetra.platform.account2;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK screens that asked to be tracked, so a flow can close them all at once.
 */
public class ActivityStack {
	private static ActivityStack instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void registerActivity(Activity activity) {
		// A screen registered twice is kept once, so a single unregister removes it.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void unregisterActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishActivity(Activity activity) {
		activities.remove(activity);
		activity.finish();
	}

	public void finishAll() {
		// Loops over a copy so the list can change while screens finish without breaking the loop.
		// The list is cleared afterwards whatever the screens did.
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
	}
}
