/*
 * Forwards analytics calls to a delegate that is chosen at run time. The constructor stores the
 * config and context and clears the delegate. It then loads the class named in the config by
 * reflection and builds it through a (AnlyticsConfig, Context) constructor. Lookup or construction
 * failures are only logged, and only when debug is on, which leaves the delegate null.
 */
package android.paw.analytics;

import android.content.Context;
import android.util.Log;

public class AnlyticsService extends AnlyticsServiceBase{
	
	private String TAG = "AnlyticsService";
	
	private AnlyticsConfig mConfig;
	private Context mContext;
	private AnlyticsServiceBase mServiceImpl;
	
	public AnlyticsService(AnlyticsConfig config, Context context)
    {
		mConfig = config;
		mContext = context;
        initValue ();
        setupValue(context);
    }
	
	/**
	 * Writes to logcat only when debug is on; concatenating with an empty string lets a null
	 * message print as null.
	 */
	private void log(Object msg)
    {
    	if (mConfig.mIsDebug)
    	{
    		Log.d(TAG, ""+msg);
    	}
    }
	
	protected void initValue()
    {
    	mServiceImpl = null;
    }

	@Override
	public void sendMessage(String msg) 
	{
		mServiceImpl.sendMessage(msg);
	}
	
	@Override
	public void setParameter(String prop, String value)
	{
		mServiceImpl.setParameter(prop, value);
	}

	protected void setupValue(Context context)
    {
    	mContext = context;
    	try{
    		log("class name:"+mConfig.mAnlyticsMainClass);
	    	Class<?> serviceClass = Class.forName(mConfig.mAnlyticsMainClass);
	    	mServiceImpl = (AnlyticsServiceBase) serviceClass.getDeclaredConstructor(AnlyticsConfig.class, Context.class).newInstance(mConfig,mContext);
	    	if (mServiceImpl == null)
	    	{
	    		log("service imp null");
	    	}
    	}
    	catch(Exception e)
    	{
    		log(e.getMessage());
    	}
    }

    public void startAnlytics() 
    {
    	mServiceImpl.startAnlytics();
    }
    
    public void stopAnlytics()
    {
    	mServiceImpl.stopAnlytics();
    }
}
