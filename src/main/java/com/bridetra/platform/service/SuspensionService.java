/*
 * Foreground service that keeps a floating view in step with whether the app is in front.
 * startMonitoring, called from onStart and onStartCommand, shows the foreground notification. It
 * creates the floating view only when AppContext has a context and the login service has a session
 * id, and schedules ProcessCheckTask every 800 ms on a Timer. Each tick hides the view when a home
 * launcher is on top or the app is not foreground, and shows it otherwise. If AppContext has lost
 * its context, the tick relaunches the app and stops the service instead. onDestroy removes the
 * view and cancels the task and timer.
 */
package com.bridetra.platform.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.account2.PrefectureWebActivity;
import com.bridetra.platform.login.LoginServiceImpl;
import com.bridetra.platform.p.DeviceInfo;
import com.bridetra.platform.view.FloatingViewManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SuspensionService extends Service {

	/**
	 * Runs on the Timer's own background thread, not the UI thread.
	 */
	private class ProcessCheckTask extends TimerTask {

		public ProcessCheckTask() {
			destroyed = false;
		}

		@Override
		public void run() {
			if (isHomeOnTop() || !isAppInForeground()) {
				if (floatingView != null)
					floatingView.hide();
			} else {
				if (AppContext.getInstance().getContext() == null) {
					bringAppToFront();
				} else {
					if (floatingView != null)
						floatingView.show();
				}
			}
		}
	}

	public class LocalBinder extends Binder {
		SuspensionService service;

		public SuspensionService getService() {
			return service;
		}
	}
	/**
	 * Fetched lazily by whichever method needs it first.
	 */
	private ActivityManager activityManager;
	private FloatingViewManager floatingView;
	private ProcessCheckTask checkTask;
	private boolean destroyed = false;
	
	/**
	 * Created once by startMonitoring; the null check keeps repeated start commands from
	 * scheduling the task again.
	 */
	private Timer timer = null;
	 
	private void initFloatingView() {
		floatingView = FloatingViewManager.create(this);
		floatingView.init();
	}
	
	
	private void showForegroundNotification() {
		// Reuses notification id 1, so repeated startForeground calls from startMonitoring replace
		// the same notification.
		Notification nf = new Notification(0, null, System.currentTimeMillis());
        nf.setLatestEventInfo(this, null, null,
                PendingIntent.getActivity(this, 0, new Intent(this, PrefectureWebActivity.class), 0));
        startForeground(1, nf);	
	}
	
	 /**
	  * Scans running processes for one named after this app's package with foreground importance.
	  * A null process list counts as not in foreground.
	  */
	 private boolean isAppInForeground() {
		 if (activityManager == null) {
			 activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		 }
		 final List<ActivityManager.RunningAppProcessInfo> procInfos =
				 activityManager.getRunningAppProcesses();
		 if (procInfos != null) {
			 for (final ActivityManager.RunningAppProcessInfo appProc : procInfos) {
				 if (appProc.processName.equals(DeviceInfo.getPackageName(this))
						 && appProc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					 return true;
				 }
			 }
		 }
		 return false;
	 }
	 
	 /**
	  * Compares the package of the top activity in the most recent task against the home
	  * launchers' packages.
	  */
	 private boolean isHomeOnTop() {
		 if (activityManager == null) {
			 activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		 }
		 List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
		 return getHomePackages().contains(rti.get(0).topActivity.getPackageName());
	 }

	 /**
	  * Collects the package of each activity that resolves the MAIN/HOME intent; duplicates are
	  * kept.
	  */
	 private List getHomePackages()
	    {
	        List names = new ArrayList();
	        PackageManager pm = getPackageManager();
	        Intent in = new Intent("android.intent.action.MAIN");
	        in.addCategory("android.intent.category.HOME");
	        Iterator iterator = pm.queryIntentActivities(in, 0x10000).iterator();
	        // Plain iteration that stops once the iterator is exhausted.
	        do
	        {
	            if(!iterator.hasNext())
	                break;
	            ResolveInfo ri = (ResolveInfo)iterator.next();
	            names.add(ri.activityInfo.packageName);
	        } while(true);
	        return names;
	    }

	    /**
	     * Launches the app's own launch intent and then stops this service, whose onDestroy
	     * cancels the timer.
	     */
	    private void bringAppToFront()
	    {
	        PackageManager pm = getPackageManager();
	        Intent in = pm.getLaunchIntentForPackage(DeviceInfo.getPackageName(this));
	        in.addFlags(0x4000000);
	        startActivity(in);
	        stopSelf();
	    }
	
	public void startMonitoring() {
		showForegroundNotification();
		
		if (activityManager == null) {
			activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		}
		
		// The view is built at most once and only for a logged-in session. If either check fails,
		// a later start command tries again.
		if (floatingView == null) {
			if (AppContext.getInstance().getContext() != null) {
				String sessionid = LoginServiceImpl.getInstance().getSessionId();
				if (sessionid != null) {
					initFloatingView();
				}
			}
			
		}
		
		if (checkTask == null) {
			checkTask = new ProcessCheckTask();
		}
		
		if (timer == null) {
			timer = new Timer();		
			// The first run happens immediately (delay 0), then every 800 ms.
			timer.scheduleAtFixedRate(checkTask, 0, 800);
		}
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		showForegroundNotification();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		
		if (floatingView != null) {
			floatingView.dismiss();
			floatingView.remove();
			floatingView = null;
		}
		
		if (checkTask != null) {
			checkTask.cancel();
			checkTask = null;
		}
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		// Passing true also removes the notification.
		stopForeground(true);
		System.gc();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		startMonitoring();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startMonitoring();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// startMonitoring again.
		return Service.START_STICKY;
	}

}
