/*
 * Acts only on broadcasts that carry a true finish flag. It then opens the saved package with the
 * system installer, when a path came with it, and stops DownloadService either way.
 */
package com.nd.commplatform.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Taps on the download notification: once the download has finished, the saved package goes to
 * the installer and the service stops.
 */
public class UpdateNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getBooleanExtra("nd2downfinishFlag", false)) {
			return;
		}
		String path = intent.getStringExtra("nd2appFilePath");
		if (path != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because a receiver's context is not an activity.
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			context.startActivity(install);
		}
		context.stopService(new Intent(context, DownloadService.class));
	}
}
