package com.vendor.runtime;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for an outside runtime that PawAndroid.initSystem starts with the application; the
 * runtime is defined nowhere and served by no registry. It only keeps the application it is
 * started with.
 */
public final class AppBootstrap {
	private static Application sApplication;

	private AppBootstrap() {
	}

	public static void init(Application application) {
		sApplication = application;
		Log.d("AppBootstrap", "init " + application);
	}
}
