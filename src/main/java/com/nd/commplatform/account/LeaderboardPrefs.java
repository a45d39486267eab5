/*
 * Reads the digest string stored under key nd_md5 in the nd_leaderboard preferences, returning
 * null when none is stored.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.SharedPreferences;

public class LeaderboardPrefs {
	
    public static String getMd5(Context context) {
    	SharedPreferences prefs = getPrefs(context);
        return prefs.getString("nd_md5", null);
    }
    
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("nd_leaderboard", 32768);
    }
}
