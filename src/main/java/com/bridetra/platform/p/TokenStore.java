package com.bridetra.platform.p;

import android.content.Context;
import android.content.SharedPreferences;

import com.c.a.a.a_2;

public class TokenStore {
	
	/**
	 * Stores b() under token and d() under expiresTime in the bridetra_thirdwb file. The commit
	 * writes synchronously.
	 */
	public static void saveToken(Context context, a_2 token) {
		SharedPreferences sp = context.getSharedPreferences("bridetra_thirdwb", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("token", token.b());
		editor.putLong("expiresTime", token.d());
		editor.commit();
	}
	
	/**
	 * Uses the same bridetra_thirdwb file as saveToken and adds only the uid key.
	 */
	public static void saveUid(Context context, String uid) {
		SharedPreferences sp = context.getSharedPreferences("bridetra_thirdwb", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("uid", uid);
		editor.commit();
	}
	
}
