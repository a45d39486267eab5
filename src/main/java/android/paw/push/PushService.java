/*
 * Loads the push implementation by reflection in the constructor and forwards startWork, setTags
 * and deleteTags to it. When the config is null or loading fails, mServiceImpl stays null and each
 * call does nothing.
 */
package android.paw.push;

import android.app.Activity;
import android.util.Log;

/**
 * Forwards every call to the implementation class named by PushConfig.pushMainClass. With no
 * config there is no implementation and the calls do nothing.
 */
public class PushService extends PushServiceBase {
	private static final String TAG = "PushService";
	private PushConfig mConfig;
	private PushServiceBase mServiceImpl;

	public PushService(PushConfig config, Activity activity, PushServiceImplCallback callback) {
		mConfig = config;
		if (config == null)
			return;
		try {
			// The named class must extend PushServiceBase and declare a constructor taking exactly
			// (PushConfig, Activity, PushServiceImplCallback).
			mServiceImpl = (PushServiceBase) Class.forName(config.pushMainClass)
					.getDeclaredConstructor(PushConfig.class, Activity.class, PushServiceImplCallback.class)
					.newInstance(config, activity, callback);
		} catch (Exception e) {
			// Any failure is only logged when debug is on: a missing class, no matching
			// constructor, a throwing constructor or a failed cast.
			log(e.getMessage());
		}
	}

	private void log(Object msg) {
		// Reached only after the null check on config in the constructor, so mConfig is set
		// whenever this runs.
		if (mConfig.mIsDebug)
			Log.d(TAG, "" + msg);
	}

	@Override
	public void startWork() {
		if (mServiceImpl != null)
			mServiceImpl.startWork();
	}

	@Override
	public void setTags(String[] tags) {
		if (mServiceImpl != null)
			mServiceImpl.setTags(tags);
	}

	@Override
	public void deleteTags(String[] tags) {
		if (mServiceImpl != null)
			mServiceImpl.deleteTags(tags);
	}
}
