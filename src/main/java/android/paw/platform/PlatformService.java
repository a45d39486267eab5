/*
 * Loads a platform implementation by reflection and forwards every call to it. The constructor
 * stores the config and callback, then setupValue instantiates platformMainClass with the same
 * config, context and callback. The implementation therefore reports results directly through the
 * caller's callback. Any failure while loading is only logged and leaves mServiceImpl null.
 */
package android.paw.platform;

import android.content.Context;
import android.util.Log;

public class PlatformService extends PlatformServiceBase {
	private PlatformConfig mPlatformConfig;
	private Context mContext;
	private PlatformServiceImplCallback mCallbackImpl;
	private PlatformServiceBase mServiceImpl;
	private String TAG = "PlatformService";

	private void log(Object str) {
		// Logs only in debug mode and relies on mPlatformConfig having been set, which the
		// constructor does first.
		if (mPlatformConfig.mIsDebug)
			Log.d(TAG, "" + str);
	}

	public PlatformService(final PlatformConfig config, Context context,
			PlatformServiceImplCallback callback) {
		mPlatformConfig = config;
		mCallbackImpl = callback;

		// setupValue reads mPlatformConfig and mCallbackImpl, so both must be assigned before it
		// runs.
		initValue();
		setupValue(context);
	}

	protected void initValue() {
		mContext = null;
		mServiceImpl = null;
	}

	// Instantiates the platform implementation named in the config.
	protected void setupValue(Context context) {
		mContext = context;
		try {
			log("class name:" + mPlatformConfig.platformMainClass);
			// The named class must extend PlatformServiceBase and declare a (PlatformConfig,
			// Context, PlatformServiceImplCallback) constructor. A missing class, a missing
			// constructor, a failing constructor or a failed cast all land in the catch below.
			mServiceImpl = (PlatformServiceBase) Class
					.forName(mPlatformConfig.platformMainClass)
					.getDeclaredConstructor(new Class[] { PlatformConfig.class,
							Context.class, PlatformServiceImplCallback.class })
					.newInstance(
							new Object[] { mPlatformConfig, mContext,mCallbackImpl });
		} catch (Exception e) {
			log(e.getMessage());
		}
	}

	@Override
	public void askForExit() {
		mServiceImpl.askForExit();
	}

	@Override
	public void platformDestroy() {
		mServiceImpl.platformDestroy();
	}

	@Override
	public void platformInAppPurchase(String orderInfo) {
		mServiceImpl.platformInAppPurchase(orderInfo);
	}

	@Override
	public void platformLogin() {
		mServiceImpl.platformLogin();
	}

	@Override
	public void platformLogout() {
		mServiceImpl.platformLogout();
	}

	@Override
	public boolean platformMusicEnable() {
		return mServiceImpl.platformMusicEnable();
	}

	@Override
	public void setPlatformParas(String[] params) {
		mServiceImpl.setPlatformParas(params);
	}

	@Override
	public void share(String[] shareParas) {
		mServiceImpl.share(shareParas);
	}

	@Override
	public void viewMoreGame() {
		mServiceImpl.viewMoreGame();
	}
}
