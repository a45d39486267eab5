/*
 * Downloads an APK with a progress dialog, then asks the user to install it, and reports each
 * outcome to a ResultCallback as an integer code. downloadAndInstall builds a download callback
 * and starts the request through AppDownloadRequest into a folder under external storage. It then
 * shows the progress dialog, whose cancel listener detaches the running request. The dialog and
 * its progress listener live in static fields, so a second call replaces the dialog that the first
 * call's callback will later close.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.nd.commplatform.ResultCallback;

import java.io.File;

public class ApkInstallHelper {

    private static DownloadProgressDialog progressDialogHelper;
    private static DownloadProgressListener progressListener;
    
    public interface DownloadProgressListener {
        void onProgress(int appId, long total, long dowloaded);

        void onStateChanged(int appId, int state);

        void onResult(int appId, int resultCode);
    }
    
	/**
	 * force only changes which code is reported when the user backs out: 2 or 11 when set, 3 or 9
	 * when not. A non-blank filePath is appended to the download folder; a blank one passes the
	 * folder alone.
	 */
	public static void downloadAndInstall(final boolean force, final boolean async,
			String downloadUrl, final Context context,
			String appName, final int appId, final String filePath,
			final ResultCallback listener) {
		
		// A null or blank name becomes the empty string, so the progress dialog and the
		// confirmation message show no name.
		String appNameToDisplay = (appName != null && !appName.trim().equals("".trim())) ? appName : "".trim();
		final String name = appNameToDisplay;
		AppDownloadRequest nqDownloadRequest = new AppDownloadRequest();
		ResultCallback callback = new ResultCallback() {
			
			public void onDownloadResult(int resultCode, final String fullPath) {
				
				// Code 0 means the download finished; any other code reports 8. After a success, 7
				// is reported as soon as the confirmation dialog is shown, before the user
				// answers, and also when fullPath is blank and no dialog appears.
				if (resultCode == 0) {
					try {
						if (fullPath == null || fullPath.trim().equals("".trim())) {
							
						} else {
							String confirmMessage = context.getString(ResourceIds.StringIds.installConfirmMessage);
							confirmMessage = String.format(confirmMessage, name);
							
							new AlertDialog.Builder(context)
							.setTitle(ResourceIds.StringIds.installConfirmTitle)
							.setMessage(confirmMessage)
							.setPositiveButton(ResourceIds.StringIds.installButton, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									try {
										// Hands the file to the system package installer as a new
										// task, because context need not be an Activity.
										Uri uri = Uri.fromFile(new File(fullPath));
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.setDataAndType(uri, "application/vnd.android.package-archive");
										context.startActivity(intent);
									} catch (Exception ex) {
											listener.callback(0, 10);							
									}
								}
							})
							.setNegativeButton(ResourceIds.StringIds.cancelButton, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									// The downloaded file is removed only when both the name and
									// the file path given to downloadAndInstall were null.
									if (appName == null && filePath == null) {
										File apk = new File(fullPath);
										if (apk.exists()) {
											apk.delete();
										}
									}
									if (listener != null) {
										if (force) {
											listener.callback(0, 11);
										} else {
											listener.callback(0, 9);
										}
									}
								}
							})
							.show().setCanceledOnTouchOutside(false);
						}
						
					} catch (Exception e) {
						
					}
					if (listener != null) {
						listener.callback(0, 7);
					}
				} else {
					if (listener != null) {
						listener.callback(0, 8);
					}
				}
				// The progress dialog is closed on both success and failure, after the listener
				// has been told.
				if (progressDialogHelper.isShowing()) {
					progressDialogHelper.cancel();
				}
			}
			
			// The download request delivers the saved file's path as data, so it is cast to String
			// here.
			public void callback(int resultCode, Object data) {
				String fullPath = (String)data;
				onDownloadResult(resultCode, fullPath);
			}
		};
		String baseDir = Environment.getExternalStorageDirectory().getPath();
		// Falls back to /sdcard when the storage path is empty; downloads go under
		// ndcommplatform/downapp/ inside it.
		baseDir = baseDir == null || baseDir.equals("") ? "/sdcard" : baseDir;
		baseDir += "/ndcommplatform/downapp/";
		progressDialogHelper = new DownloadProgressDialog(appNameToDisplay, context);
		progressListener = progressDialogHelper.getListener();
		final int requestId = (filePath == null || filePath.trim().equals("".trim())) ? 
				nqDownloadRequest.requestDownload(appId, downloadUrl, baseDir, context, callback, progressListener)
				: nqDownloadRequest.requestDownload(appId, downloadUrl, baseDir + filePath, context, callback, progressListener);
		
		progressDialogHelper.setCancelListener(new DownloadProgressDialog.CancelListener() {
			
			public void onCancel() {
				// Binds the running request id to an empty NetCallback through NetworkEngine
				// before the cancel code is reported.
				NetCallback stubCallback = new NetCallback();
				NetworkEngine.getInstance().attachHandler(requestId, stubCallback);
				
				if (listener != null) {
					if (force) {
						listener.callback(0, 2);
					} else {
						listener.callback(0, 3);
					}
				}
			}
		});
		progressDialogHelper.show();
	}
}
