/*
 * Installs a fake host app in Robolectric for the wdj tests. It starts an UpdateServer and
 * publishes its URL through a system property. It creates the payment service, and when installed,
 * it registers the package and its binder for the bind intent. awaitBound polls until the plugin
 * binds, and stop must run after each use to free the port and clear the global property.
 */
package com.brarofen.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Puts the stand-in Wandoujia app (stubs: WandoujiaPaymentService, UpdateServer) on the Robolectric
 * device, for the tests and Start: its update server on a free port of this machine as the update
 * check setting and, when installed, the package at a version and its payment service bindable.
 */
public class WandoujiaHost {
	public static final String PACKAGE = "com.brarofen.phoenix2";
	/**
	 * The same version string is served by the update server and set on the installed package.
	 */
	public static final String VERSION = "4.2.0";

	public final WandoujiaPaymentService service;
	public final UpdateServer updates;

	public static WandoujiaHost install() throws IOException {
		return new WandoujiaHost(true);
	}

	public WandoujiaHost(boolean installed) throws IOException {
		updates = new UpdateServer(VERSION, "placeholder package".getBytes("UTF-8"));
		// A JVM-wide property, so it outlives the test unless stop clears it.
		System.setProperty("wdj.update_check_url", updates.getUpdateCheckUrl());
		// Created in both cases, so tests can always reach its state through the service field.
		service = Robolectric.setupService(WandoujiaPaymentService.class);
		if (installed) {
			Application app = RuntimeEnvironment.getApplication();
			PackageInfo info = new PackageInfo();
			info.packageName = PACKAGE;
			info.versionName = VERSION;
			shadowOf(app.getPackageManager()).installPackage(info);
			// Binding with this action and package now returns the service's binder for the given
			// component.
			Intent bind = new Intent("com.brarofen.payment.IWandoujiaPaymentService").setPackage(PACKAGE);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName(PACKAGE, WandoujiaPaymentService.class.getName()), service.onBind(bind));
		}
	}

	/** Waits for the plugin's update check to bind the service and hands the connection on. */
	public void awaitBound() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Polls up to 500 times, 10 ms apart. On a timeout it returns without failing, and the
		// caller's assertions report it.
		for (int i = 0; i < 500 && shadowOf(app).getBoundServiceConnections().isEmpty(); i++)
			Thread.sleep(10);
		// The connection callback is posted to the main looper, so idling hands the binder to the
		// plugin.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void stop() {
		updates.stop();
		System.clearProperty("wdj.update_check_url");
	}
}
