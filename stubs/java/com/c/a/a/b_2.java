package com.c.a.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the outside OAuth SDK (com.c.a.a, not served): a sign-in that asks nothing and
 * grants at once. The device's user id is made once and kept (oauth_standin preferences); each
 * sign-in gets a fresh token valid a day.
 */
public class b_2 {
	private final String appKey;

	private b_2(String appKey) {
		this.appKey = appKey;
	}

	public static b_2 a(String appKey, String redirectUrl) {
		return new b_2(appKey);
	}

	/** Signs in and tells listener: access_token, expires_in (seconds) and uid. */
	public void a(Context context, c listener) {
		SharedPreferences sp = context.getSharedPreferences("oauth_standin", Context.MODE_PRIVATE);
		String uid = sp.getString(appKey, null);
		if (uid == null) {
			uid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
			sp.edit().putString(appKey, uid).commit();
		}
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "86400");
		values.putString("uid", uid);
		listener.a(values);
	}
}
