/*
 * Starts one VersionUpdateNotifier per start command, fed by the intent's url, save path, name,
 * size and notification id extras. Each notifier also gets the start id and the service itself.
 */
package com.nd.commplatform.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nd.commplatform.account.VersionUpdateNotifier;

/**
 * Runs the downloads DownloadLauncher asks for: one VersionUpdateNotifier each, saving to the
 * path in the intent.
 */
public class DownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is ignored; with START_NOT_STICKY the system will not recreate a killed
		// service just to pass it one.
		if (intent != null) {
			new VersionUpdateNotifier().start(intent.getStringExtra("url"), intent.getStringExtra("sdCardPath"),
					intent.getStringExtra("name"), intent.getIntExtra("size", 0), intent.getIntExtra("notifyId", 0),
					startId, this);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is only started.
		return null;
	}
}
