/*
 * Implements the platform service on top of CommPlatformManager. SDK calls are posted to a Handler
 * on the context's main looper, so they run on that thread in posting order. The constructor posts
 * setup, which obtains the manager, sets the mode in debug, and sends launch params built from the
 * app id and key. platformLogin posts an update check; when the check succeeds it starts the
 * login, whose outcome goes to the callback and is toasted. mNdCommplatform is assigned inside the
 * posted setup task, so login and logout, which are also posted, run after it. platformDestroy, by
 * contrast, calls the manager directly.
 */
package android.paw.platform.p_91;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformServiceBase;
import android.paw.platform.PlatformServiceImplCallback;
import android.util.Log;
import android.widget.Toast;

import com.nd.commplatform.CommListeners;
import com.nd.commplatform.CommPlatformManager;
import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.LaunchParams;
import com.nd.commplatform.entry.LoginType;

public class P_91ServiceImpl extends PlatformServiceBase {

	private P91PlatformConfig mConfig;
	private Context mContext;
	private CommPlatformManager mNdCommplatform;
	
	private Handler mHandler;
	private String TAG = "P_91Service";
	private PlatformServiceImplCallback mCallbackImpl;
	/**
	 * Clears the fields before setup assigns them.
	 */
	protected void init() {

		mContext = null;
		mNdCommplatform = null;
	}
	private void log(Object str){
		Log.d(TAG, ""+str);
	}
	public P_91ServiceImpl(PlatformConfig config, Context context,
			PlatformServiceImplCallback callback) {
		// The config must be a P91PlatformConfig. A ClassCastException here fails the constructor,
		// which PlatformService catches and logs.
		this.mConfig = (P91PlatformConfig) config;
		this.mCallbackImpl = callback;
		init();
		setup(context);
	}

	// Runs the platform update check; on success continues with the login.
	protected void platformCheckUpdate() {
		ResultCallback update = new ResultCallback() {

			@Override
			public void callback(int arg0, Object arg1) {
				// The SDK hands the flag over as an Object. This overload casts it to Integer and
				// dispatches to the typed method, and unboxing for the switch requires it to be
				// non-null.
				callback(arg0, (Integer) arg1);
			}

			public void callback(int result, Integer flag) {
				// A result of 0 means the check completed. After any flag, including 5, which
				// first asks the game to close, the code goes on to platformLoginImpl.
				if (result == 0) {
					switch (flag) {
					case -1:
						break;
					case 5:
						mCallbackImpl.closeApp();
						break;
					}
					platformLoginImpl();
				} else {
					// A nonzero result only shows the network text. No callback is made, so no
					// login is attempted.
					Toast.makeText(mContext, mConfig.mTextNetException,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		mNdCommplatform.initialize(mContext, update);

	}

	@Override
	public void platformDestroy() {
		mNdCommplatform.release();
	}

	@Override
	public void platformInAppPurchase(String orderInfo) {

	}

	@Override
	public void platformLogin() {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				platformCheckUpdate();
			}
		});
	}

	protected void platformLoginImpl() {
		mHandler.post(new Runnable(){
			@Override
			public void run() {				
	    		// Each call registers a fresh listener, and the listener may call
	    		// platformLoginImpl again.
	    		mNdCommplatform.login(mContext, new CommListeners.LoginFinishedListener() { 
	    			@Override
	    			public void finishLoginProcess(int code) {
	    				
	    				String tip = null;
	    				if (code == 0) {
	    					// A successful code with an account login reports the session id. Any
	    					// other successful login type toasts the logging-in text and posts a
	    					// new login request.
	    					if (mNdCommplatform.getInfo() == LoginType.AccountLogin)
	    					{
	    						tip = mConfig.mTextLoginSuccess;
	    						PlatformDataStruct dataStruct = new PlatformDataStruct();
	    						dataStruct.mPlatformName = mNdCommplatform.getSessionId();
	    						mCallbackImpl.loginPlatformFinish(dataStruct);
	    					}
	    					else {
	    						tip = mConfig.mTextLogining;
	    						platformLoginImpl();
	    					}
	    				} else {    					
	    					// -12 shows the cancel text and closes the app. Other codes append the
	    					// numeric code to the failure text and tell the game the login failed.
	    					if (code == -12)
	    					{
	    						tip = mConfig.mTextCancelLogin;
	    						mCallbackImpl.closeApp();
	    					}
	    					else
	    					{
	    						tip = mConfig.mTextLoginFialedInfo + code;
	    						mCallbackImpl.loginPlatformFailed(PlatformConfig.ERRORCODE_ERROR, tip);
	    					}
	    					
	    				} 
	    				// The inner Runnable captures the tip through a final copy, and the toast
	    				// is posted back to the main-thread handler.
	    				final String fin_tip = tip;

	    				mHandler.post(new Runnable() {
	    					public void run() {
	    						Toast.makeText(mContext, fin_tip,
	    								Toast.LENGTH_LONG).show();
	    					}
	    				});
	    			} 
	    		});
			}
		});
	}
	
	@Override
	public void platformLogout() {
		mHandler.post(new Runnable(){
			@Override
			public void run() {
				// logoutPlatformFinish is reported as soon as start returns, without waiting for
				// any SDK result.
				mNdCommplatform.start(1, mContext);
				mCallbackImpl.logoutPlatformFinish();
			}
		});
	}

	protected  void setup(Context context) {
		this.mContext = context;
		// Binding the Handler to the main looper makes every posted SDK call run on the UI thread.
		mHandler = new Handler(mContext.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				try {
					mNdCommplatform = CommPlatformManager.getInstance();
					ApplicationInfo appInfo = mContext.getPackageManager()
							.getApplicationInfo(mContext.getPackageName(),
									PackageManager.GET_META_DATA);
					// getApplicationInfo throws rather than returning null when the package is
					// missing, and the catch below handles that case.
					if (appInfo != null) {
						if (mConfig.mIsDebug)
							mNdCommplatform.setMode(0);
					}
					LaunchParams params = new LaunchParams();
					params.setContext(mContext);
					// mAppId must be a decimal integer string. A NumberFormatException skips the
					// request and stop calls and is only logged.
					params.setRequestCode( Integer.valueOf(mConfig.mAppId).intValue());
					params.setTag(mConfig.mAppKey);
					mNdCommplatform.request(0, params);
					mNdCommplatform.stop(1);
				} catch (Exception e) {
					log(e.getMessage());
				}
			}
		});
	}
}
