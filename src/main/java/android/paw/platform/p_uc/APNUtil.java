/*
 * Reports whether a default network exists and is connected, using the ConnectivityManager system
 * service.
 */
package android.paw.platform.p_uc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the UC SDK's start-up check.
 */
public class APNUtil
{
	/**
	 * True when the device has a connected network.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network. A network that is
		// still connecting also gives false.
		return info != null && info.isConnected();
	}
}
