/*
 * Streams an HTTP response body into a file in 4 KB chunks with 15-second timeouts. The done flag
 * tracks whether the whole body was written, so a failed or partial download leaves no file
 * behind.
 */
package com.brarofen.wandoujiapaymentplugin.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file, used for a newer Wandoujia package than the one bundled in the assets.
 */
public class NetworkManager {

	private static final int TIMEOUT = 15000;

	private Context mContext;

	public NetworkManager(Context context) {
		mContext = context;
	}

	/**
	 * Saves the body of url to path. Returns false when the server does not answer 200; a partly
	 * written file is then deleted.
	 */
	public boolean urlDownloadToFile(Context context, String url, String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		File file = new File(path);
		// Set only after the copy loop ends. Any exception or early return leaves it false.
		boolean done = false;
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// On a non-200 status the file has not been created yet, so the delete in finally has
			// nothing to remove.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
				done = true;
			} finally {
				// Both streams close even when a write or read throws.
				fos.close();
				is.close();
			}
		} finally {
			conn.disconnect();
			if (!done) {
				// Removes a partly written file after an exception while copying.
				file.delete();
			}
		}
		return done;
	}
}
