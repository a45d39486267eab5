/*
 * Wraps the Flurry analytics agent behind the common analytics service interface. The constructor
 * takes a generic config that must be a FlurryConfig. startAnlytics and stopAnlytics open and
 * close a Flurry session on the stored context, and each logs to logcat only when the config's
 * debug flag is set.
 */
package android.paw.analytics.a_flurry;

import android.content.Context;
import android.paw.analytics.AnlyticsConfig;
import android.paw.analytics.AnlyticsServiceBase;
import android.util.Log;

import com.flurry.android.FlurryAgent;

/**
 * @brief Flurry数据分析服务实现类
 *
 */
public class A_flurryServiceImpl extends AnlyticsServiceBase {
	
	final String TAG = "A_flurryServiceImpl";

	/**
	 * Held as the Flurry subtype so that startAnlytics can read the API key and log can read the
	 * debug flag.
	 */
	private FlurryConfig mAnlyticsConfig;
	private Context mContext;
	
	public A_flurryServiceImpl(AnlyticsConfig config, Context context){
		
		super();
		// Any config that is not a FlurryConfig makes this cast throw ClassCastException, so no
		// service object is built.
		mAnlyticsConfig = (FlurryConfig) config;
		mContext = context;
		
		log("A_flurryServiceImpl init finished");
		
	}
	
	private void log(String logInfo){
		
		if(mAnlyticsConfig.mIsDebug)
			Log.d(TAG, logInfo);
		
	}

	@Override
	public void startAnlytics() {

		// The session is opened with the context given at construction and must be matched by a
		// later stopAnlytics call on that same context.
		FlurryAgent.onStartSession(mContext, mAnlyticsConfig.flurryAPIKey);
		log("start anlytics");
	}

	@Override
	public void stopAnlytics() {
		
		FlurryAgent.onEndSession(mContext);
		log("end anlytics");
		
	}

	@Override
	public void sendMessage(String message) {

	}

	@Override
	public void setParameter(String string, String string2) {

	}

}
