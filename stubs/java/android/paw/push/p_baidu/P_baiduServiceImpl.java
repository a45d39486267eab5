/*
 * Stand-in for the Baidu push service, whose SDK is not served: it registers this install under a
 * user id of its own and keeps the tags that messages are filtered by in the app's preferences.
 */
package android.paw.push.p_baidu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.paw.push.PushConfig;
import android.paw.push.PushDataStruct;
import android.paw.push.PushServiceBase;
import android.paw.push.PushServiceImplCallback;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class P_baiduServiceImpl extends PushServiceBase {
	private static final String TAG = "P_baiduServiceImpl";
	private static final String PREFS = "baidu_push";
	private BaiduPushConfig mConfig;
	private PushServiceImplCallback mCallback;
	private SharedPreferences mPrefs;

	public P_baiduServiceImpl(PushConfig config, Activity activity, PushServiceImplCallback callback) {
		mConfig = (BaiduPushConfig) config;
		mCallback = callback;
		mPrefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public void startWork() {
		String userId = mPrefs.getString("user_id", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			mPrefs.edit().putString("user_id", userId).commit();
		}
		if (mConfig.mIsDebug)
			Log.d(TAG, "start work with key " + mConfig.mAPIKey + ", user " + userId);
		PushDataStruct data = new PushDataStruct();
		data.mUserID = userId;
		mCallback.pushInitialFinished(data);
	}

	@Override
	public void setTags(String[] tags) {
		Set<String> all = new HashSet<String>(mPrefs.getStringSet("tags", new HashSet<String>()));
		for (String tag : tags)
			all.add(tag);
		mPrefs.edit().putStringSet("tags", all).commit();
	}

	@Override
	public void deleteTags(String[] tags) {
		Set<String> all = new HashSet<String>(mPrefs.getStringSet("tags", new HashSet<String>()));
		for (String tag : tags)
			all.remove(tag);
		mPrefs.edit().putStringSet("tags", all).commit();
	}
}
