/*
 * Starts DownloadService with an intent that carries the download URL, the display name, the size,
 * the current process id as notification id, and a target path on external storage. The path is
 * the storage root plus a fixed subfolder. When a name is given, the path becomes a full file path
 * built as name, underscore, icon value and an .apk extension.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.nd.commplatform.download.DownloadService;

public class DownloadLauncher {
	public static void startDownload(String downloadURL, String softwareName,
			String softwareIcon, int fileSize, Context context) {
		String defaultString;
		if ((softwareName == null)
				|| (softwareName.trim().equals("".trim())))
			defaultString = "".trim();
		String sDCardPath = Environment.getExternalStorageDirectory().getPath();
		if ((sDCardPath == null) || (sDCardPath.equals(""))) {
			sDCardPath = "/sdcard/ndcommplatform/downapp/";
		}
		String configDir = sDCardPath + "/ndcommplatform/downapp/";
		sDCardPath = configDir;
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("url", downloadURL);
		intent.putExtra("name", softwareName);
		intent.putExtra("size", fileSize);
		int notifyId = Process.myPid();
		intent.putExtra("notifyId", notifyId);
		if ((softwareName == null)
				|| (softwareName.trim().equals("".trim())))
			intent.putExtra("sdCardPath", sDCardPath);
		else {
			intent.putExtra("sdCardPath", sDCardPath + softwareName + "_"
					+ softwareIcon + ".apk");
		}

		context.startService(intent);
	}
}
