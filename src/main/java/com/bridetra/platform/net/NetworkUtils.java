/*
 * Asks the system connectivity service whether the active network is connected; a missing service
 * or no active network both count as offline, and isNetworkConnected gives the same answer.
 */
package com.bridetra.platform.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.AppContext;

public class NetworkUtils {

	/** Whether the device has a connected network. */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkConnected() {
		return isNetworkAvailable();
	}
}
