/*
 * Downloads a file through NetworkEngine and mirrors its progress in a notification. start records
 * the URL, target path, name, size and ids, then builds the RemoteViews, the main-looper handler
 * and the listeners before startTask sends the request. That order matters because the handler
 * uses remoteViews and every listener posts to the handler. Callbacks become messages whose arg1
 * is a status (1 progress, 2 finished, -1 failed) and arg2 a percentage, so notification updates
 * run on the main thread. When finished, the broadcast to UpdateNotifyReceiver carries the finish
 * flag and the file path.
 */
package com.nd.commplatform.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.nd.commplatform.download.UpdateNotifyReceiver;

import java.util.Date;

public class VersionUpdateNotifier {
	private final String tag = "ND2VersionUpdateAct";
	private NotificationManager notificationManager;
	/**
	 * Created once by buildRemoteViews and then updated in place by the handler. The notification
	 * holds it as its content view.
	 */
	private RemoteViews remoteViews;
	private NetCallback listener;
	private int requestId;
	private final short errorCode = -2099;
	private String url = null;
	private String fileName = null;
	/**
	 * Broadcast intent for UpdateNotifyReceiver. Being non-null marks the notification as built,
	 * so buildNotification sets it up only once.
	 */
	private Intent intent;
	private Context appContext;
	private String appName;
	private int totalSize;
	/**
	 * Derived from the percentage in progress messages rather than reported by the engine.
	 */
	private int downloadedSize;
	private Notification notification = new Notification();
	private Service service;
	private int notifyId;
	private Handler handler;
	private int serviceId;

	/**
	 * Fills the layout once: the downloading message with the app name (empty when null), the
	 * speed view hidden, progress at 0 of 100, and a timestamp. The timestamp is a time when it is
	 * today and a date otherwise. Later calls return the cached views unchanged.
	 */
	private RemoteViews buildRemoteViews(Context context) {
		if (this.remoteViews == null) {
			this.remoteViews = new RemoteViews(context.getPackageName(),
					ResourceIds.LayoutIds.download_notification);

			String downloadMessage = context.getString(
					ResourceIds.StringIds.downloading,
					new Object[] { this.appName == null ? "" : this.appName });

			this.remoteViews
					.setTextViewText(ResourceIds.ViewIds.pending_app_common_message, downloadMessage);
			this.remoteViews.setViewVisibility(ResourceIds.ViewIds.pending_app_speed, 8);
			this.remoteViews.setProgressBar(ResourceIds.ViewIds.pending_app_total_progress, 100, 0,
					false);

			long now = System.currentTimeMillis();
			Date date = new Date(now);
			String timeText;
			if (DateUtils.isToday(now))
				timeText = DateFormat.getTimeFormat(context).format(date);
			else {
				timeText = DateFormat.getDateFormat(context).format(date);
			}
			this.remoteViews.setTextViewText(ResourceIds.ViewIds.pending_app_time, timeText);
		}
		return this.remoteViews;
	}

	/**
	 * Completion posts status 2 at 100% and then hands the listener back to the engine. Status and
	 * error callbacks with a nonzero HTTP status post -1. Progress callbacks post 1 with the
	 * reported percentage. Callbacks for other ids are ignored.
	 */
	private void setupListeners() {
		this.listener = new NetCallback();
		this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int respId, int resultCode) {
				if (respId == VersionUpdateNotifier.this.requestId) {
					Log.d("ND2VersionUpdateAct",
							"finish loaded");
					sendStatus(2, 100);
					Log.d("ND2VersionUpdateAct",
							"request close");

					closeDownload(respId);
					Log.d("ND2VersionUpdateAct",
							"request closed");
				}
			}
		});
		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int respId, int httpStatus) {
				if ((httpStatus != 0)
						&& (respId == VersionUpdateNotifier.this.requestId)) {
					sendStatus(-1, 0);
				}
			}
		});
		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int respId, int httpStatus, Exception exc) {
				if ((respId == VersionUpdateNotifier.this.requestId)
						&& (httpStatus != 0)) {
					sendStatus(-1, 0);
				}
			}
		});
		this.listener.setResultListener(new NetCallback.ResultListener() {
			@Override
			public void onResult(int respId, int progress) {
				if (respId == VersionUpdateNotifier.this.requestId)
					sendStatus(1,
							progress);
			}
		});
	}

	private void closeDownload(int respId) {
		cancelTask();
	}

	/**
	 * Messages carry the status in arg1 and the percentage in arg2, which the main-looper handler
	 * switches on.
	 */
	private void sendStatus(int statusCode, int progress) {
		Message msg = this.handler.obtainMessage();
		msg.arg1 = statusCode;
		msg.arg2 = progress;
		this.handler.sendMessage(msg);
	}

	private void cancelTask() {
		try {
			NetworkEngine.getInstance().attachHandler(this.requestId,
					(NetCallback) this.listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With an unknown total (0), the format gets only the downloaded size; otherwise it gets the
	 * downloaded and total sizes, both formatted by DateUtils.formatFileSize. The speed view is
	 * made visible to show the text.
	 */
	private void updateProgressText(Context context) {
		int textResId = this.totalSize == 0 ? ResourceIds.StringIds.download_progress
				: ResourceIds.StringIds.download_progress_total;
		Object[] args = null;
		if (this.totalSize == 0) {
			args = new Object[] { com.nd.commplatform.account.DateUtils
					.formatFileSize((long) this.downloadedSize) };
		} else {
			args = new Object[] { com.nd.commplatform.account.DateUtils
					.formatFileSize((long) this.downloadedSize),
					com.nd.commplatform.account.DateUtils.formatFileSize((long) this.totalSize) };
		}

		String progressText = String.format(context.getString(textResId), args);

		this.remoteViews.setViewVisibility(ResourceIds.ViewIds.pending_app_speed, 0);
		this.remoteViews.setTextViewText(ResourceIds.ViewIds.pending_app_speed, progressText);
	}

	/**
	 * Posts a 0% progress message right after sending, so the notification appears before the
	 * first progress callback.
	 */
	private int startTask() {
		this.requestId = NetworkEngine.getInstance().sendFileRequest(this.url,
				this.fileName, false, null, this.listener, this.appContext);

		sendStatus(1, 0);
		return this.requestId;
	}

	private Handler createHandler() {
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case -1:
					VersionUpdateNotifier.this.notificationManager
							.cancel(VersionUpdateNotifier.this.notifyId);
					Log.d("ND2VersionUpdateAct", "stop service");
					break;
				case 1:
					// Multiplies in long so large sizes don't overflow int. With totalSize
					// 50,000,000 at 60%, the product 3,000,000,000 exceeds int but is computed in
					// long and divided down to 30,000,000.
					VersionUpdateNotifier.this.downloadedSize = (int) ((long) VersionUpdateNotifier.this.totalSize
							* msg.arg2 / 100);
					VersionUpdateNotifier.this
							.updateProgressText(VersionUpdateNotifier.this.appContext);
					VersionUpdateNotifier.this.remoteViews.setProgressBar(
							ResourceIds.ViewIds.pending_app_total_progress, 100, msg.arg2,
							false);
					VersionUpdateNotifier.this.buildNotification();
					// If the engine no longer has a connection for this request, the notification
					// is removed instead of updated.
					if (NetworkEngine.getInstance().getConnection(
							VersionUpdateNotifier.this.requestId) == null)
						VersionUpdateNotifier.this.notificationManager
								.cancel(VersionUpdateNotifier.this.notifyId);
					else {
						VersionUpdateNotifier.this.notificationManager.notify(
								VersionUpdateNotifier.this.notifyId,
								VersionUpdateNotifier.this.notification);
					}
					break;
				case 2:
					VersionUpdateNotifier.this.remoteViews
							.setTextViewText(
									ResourceIds.ViewIds.pending_app_common_message,
									VersionUpdateNotifier.this.appContext
											.getString(
													ResourceIds.StringIds.downfinish,
													new Object[] { VersionUpdateNotifier.this.appName == null ? ""
															: VersionUpdateNotifier.this.appName }));
					VersionUpdateNotifier.this.remoteViews.setProgressBar(
							ResourceIds.ViewIds.pending_app_total_progress, 100, 100, false);
					VersionUpdateNotifier.this.remoteViews.setViewVisibility(
							ResourceIds.ViewIds.pending_app_speed, 8);
					VersionUpdateNotifier.this.buildNotification();
					// These extras overwrite the ones set by buildNotification.
					// FLAG_UPDATE_CURRENT makes the existing PendingIntent with request code
					// notifyId carry the new values, including the file path from getResponseText.
					VersionUpdateNotifier.this.intent.putExtra(
							"nd2snsNotifyId",
							VersionUpdateNotifier.this.notifyId);
					VersionUpdateNotifier.this.intent.putExtra(
							"nd2snsSessionid",
							VersionUpdateNotifier.this.requestId);
					VersionUpdateNotifier.this.intent.putExtra(
							"nd2downfinishFlag", true);
					VersionUpdateNotifier.this.intent.putExtra(
							"nd2startId",
							VersionUpdateNotifier.this.serviceId);
					VersionUpdateNotifier.this.intent
							.putExtra(
									"nd2appFilePath",
									NetworkEngine
											.getInstance()
											.getResponseText(
													VersionUpdateNotifier.this.requestId));

					VersionUpdateNotifier.this.notification.contentIntent = PendingIntent
							.getBroadcast(
									VersionUpdateNotifier.this.appContext,
									VersionUpdateNotifier.this.notifyId,
									VersionUpdateNotifier.this.intent,
									PendingIntent.FLAG_UPDATE_CURRENT);
					VersionUpdateNotifier.this.notification.icon = android.R.drawable.stat_sys_download_done;
					// Flag 16 is Notification.FLAG_AUTO_CANCEL, so tapping the notification
					// removes it.
					VersionUpdateNotifier.this.notification.flags = 16;
					VersionUpdateNotifier.this.notificationManager.notify(
							VersionUpdateNotifier.this.notifyId,
							VersionUpdateNotifier.this.notification);
				}
			}
		};

		return this.handler;
	}

	private void buildNotification() {
		// Runs only while intent is null, so the extras captured here, including requestId, are
		// those of the first call.
		if (this.intent != null)
			return;
		this.intent = new Intent(this.appContext, UpdateNotifyReceiver.class);
		this.intent.setAction("android.intent.nd.sns.commplatform.versionupdate.notify");
		this.intent.putExtra("nd2snsNotifyId", this.notifyId);
		this.intent.putExtra("nd2snsSessionid", this.requestId);
		this.intent.putExtra("nd2downfinishFlag", false);
		this.intent.putExtra("nd2startId", this.serviceId);
		this.notification.contentIntent = PendingIntent.getBroadcast(
				this.appContext, this.notifyId, this.intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		this.notification.contentView = this.remoteViews;
		this.notification.icon = android.R.drawable.stat_sys_download;
		this.notification.flags = 16;
	}

	/**
	 * Returns -1 without touching any state when the URL is null; otherwise returns the engine's
	 * request id.
	 */
	public int start(String newUrl, String filePath, String appName,
			int totalSize, int notifyId, int startId, Service service) {
		if (newUrl == null) {
			return -1;
		}

		this.url = newUrl;
		this.fileName = filePath;
		this.appName = appName;
		this.totalSize = totalSize;
		this.appContext = service.getApplicationContext();

		this.notifyId = notifyId;
		this.serviceId = startId;
		Log.d("ND2VersionUpdateAct's serviceId",
				String.valueOf(startId));

		this.service = service;

		this.notificationManager = ((NotificationManager) this.appContext
				.getSystemService("notification"));
		// Removes any notification already shown under this id before the new download starts.
		this.notificationManager.cancel(notifyId);

		buildRemoteViews(this.appContext);
		createHandler();

		setupListeners();

		Log.d("ND2VersionUpdateAct",
				"begins request data!");
		return startTask();
	}
}
