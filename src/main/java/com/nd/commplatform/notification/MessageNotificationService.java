package com.nd.commplatform.notification;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.MessageBus;
import com.nd.commplatform.account.PaymentManager;
import com.nd.commplatform.account.PeriodicTimer;
import com.nd.commplatform.core.account.ResourceIds;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 留言服务
 */
public class MessageNotificationService extends Service{

	private static int[] lastMessage = null;
	private ResultCallback messageCallback;
	private PeriodicTimer poller;

	private int unreadCount = 0;
	private WindowManager windowManager;
	private View notificationView = null;
	private WindowManager.LayoutParams layoutParams;
	private boolean viewShown = false;
	private Handler handler = new Handler();

	private boolean enabled = false;
	
	public static int[] getLastMessage(){
		return lastMessage;
	}

	/** The new messages of one kind (0 or 1, as the counts come) have been seen. */
	public static void clearUnread(int kind){
		if(lastMessage!=null){
			lastMessage[kind] = 0;
		}
	}
	
	private boolean isEnabled(){
		return enabled;
	}
	
	private static boolean isSessionClosed(){
		return MessageBus.getCurrentActivity()==null;
	}

	private void startPolling(){
		if(messageCallback==null){
			messageCallback = new ResultCallback(){
				public void handleMessage(int rc, int[] value){
					if (!isAppForeground()) {
                        PaymentManager.getInstance().stopBackgroundService();
                    } else if (!PaymentManager.getInstance().isLoggedIn()) {
                        PaymentManager.getInstance().stopBackgroundService();
                    } else if (rc==0 && value!=null && value.length>=2) {
    					Log.d("NdNewMessageNotification", "Receive message:"+value[0]+","+value[1]);
    					lastMessage = value;
    					if(isTopTaskOurs() && isSessionClosed()){
    						int countNew = value[0] + value[1];
    						boolean changed = false;
    						if(countNew!=unreadCount){
    							changed = true;
    						}
    						unreadCount = countNew;
    						if(changed) notifyNewMessage();
    					}
                    } 
				}
				@Override
				public void callback(int error, Object result){
					handleMessage(error, (int[])result);
				}
			};
		}
		if(poller==null){
			poller = new PeriodicTimer(this, messageCallback);
			poller.setStopCondition(new PeriodicTimer.StopCondition(){
				@Override
				public boolean shouldStop() {
					return !isSessionClosed() || !isTopTaskOurs();
				}
			});
		}
		unreadCount = 0;
		poller.start(5*60*1000, 5000);
	}
	
	private boolean isAppForeground(){
		boolean ret = false;
		String pkg = getPackageName();
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > runningTasks = activityManager.getRunningTasks( 100 ); 
        for ( ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks )
        {

            if ( runningTaskInfo.baseActivity.getPackageName().equals(pkg) )
            {
            	ret = true;
                break;
            }
 
        }
        return ret;
	}
	
	private boolean isTopTaskOurs(){
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List< ActivityManager.RunningTaskInfo > runningTasks = activityManager.getRunningTasks( 1 );           
        if( runningTasks.size() > 0 ){
        	String pkg = getPackageName();
			if(runningTasks.get( 0 ).baseActivity.getPackageName().equals(pkg)){
				return true;
			}
 		}
		return false;
	}
	
	private void stopPolling(){
		if(poller!=null){
			poller.stop();
			poller = null;
		}
		messageCallback = null;
		lastMessage = null;
		handler.post(hideRunnable);
	}

	private void notifyNewMessage(){
		if (unreadCount > 0) {
            showView();
			Log.d("NdNewMessageNotification", "New Message Count:" + String.valueOf(unreadCount));
        }
	}
	
	private void showView(){
        TextView tv = (TextView) notificationView.findViewById(ResourceIds.ViewIds.messageText);
		String txt = getString(ResourceIds.StringIds.newMessageCount, new Object[] {unreadCount});
    	tv.setText(txt);
		handler.post(showRunnable);
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				handler.post(hideRunnable);
			}
		}, 4000);
	}
	final Runnable showRunnable = new Runnable(){
		@Override
		public void run() {
			addView();
		}
	};
	private void addView(){
		if(!viewShown){
			windowManager.addView(notificationView, layoutParams);
			viewShown = true;
		}
	}
	final Runnable hideRunnable = new Runnable(){
		@Override
		public void run() {
			removeView();
		}
	};
	private void removeView(){
		if(viewShown){
			windowManager.removeView(notificationView);
			notificationView.invalidate();
			viewShown = false;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("NdNewMessageNotification", "onCreate");
		if(ResourceIds.LayoutIds.messageNotification!=0){
			enabled = true;
		}

		if(isEnabled()){
			windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
			notificationView = LayoutInflater.from(this).inflate(ResourceIds.LayoutIds.messageNotification, null);
			notificationView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					removeView();
					unreadCount = 0;
					PaymentManager.getInstance().openRecharge(MessageNotificationService.this);
				}
			});
			layoutParams = new WindowManager.LayoutParams();
			layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.format = PixelFormat.TRANSLUCENT;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopPolling();
	}
	
	@Override
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		if(isEnabled()){
			startPolling();
		}
	}
	
	@Override
	 public boolean onUnbind(Intent intent) {
		 return super.onUnbind(intent);
	}
}
