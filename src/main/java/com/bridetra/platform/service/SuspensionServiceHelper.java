/*
 * Process-wide singleton for starting, stopping and checking SuspensionService. The service intent
 * is built from the first context passed and cached in a static field. Stopping acts only when
 * that intent exists and the service appears among the running services. The ServiceConnection
 * starts monitoring when it connects.
 */
package com.bridetra.platform.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.List;

public class SuspensionServiceHelper {

	private static SuspensionServiceHelper instance;
	private boolean connected = false;
	private ActivityManager activityManager;
	private static Intent serviceIntent;
	
	
	/**
	 * On connect, casts the binder to LocalBinder, calls startMonitoring on the service it
	 * returns, and records connected.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SuspensionService.LocalBinder binder = (SuspensionService.LocalBinder)service;
			SuspensionService _service = binder.getService();
			_service.startMonitoring();
			connected = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	};
	
	public static SuspensionServiceHelper getInstance() {
		if (instance == null) {
			instance = new SuspensionServiceHelper();
		}
		return instance;
	}
	
	/**
	 * Cached after the first call, so later context arguments are not used to build it.
	 */
	public Intent getServiceIntent(Context context) {
		if (serviceIntent == null) {
			serviceIntent =  new Intent(context, com.bridetra.platform.service.SuspensionService.class);
		}
		return serviceIntent;
	}
	
	public void startSuspensionService(Activity activity) {
		activity.startService(getServiceIntent(activity));
	}
	
	public void stopSuspensionService(Activity activity) {
		// A stop before any start or getServiceIntent call does nothing, because serviceIntent is
		// still null.
		if (serviceIntent != null && isServiceRunning(activity)) {
			activity.stopService(getServiceIntent(activity));
		}
	}
	
	
	/**
	 * Matches running services by SuspensionService's class name across all running services
	 * (limit Integer.MAX_VALUE).
	 */
	public boolean isServiceRunning(Context context) {
		activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : services) {
			if (SuspensionService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
