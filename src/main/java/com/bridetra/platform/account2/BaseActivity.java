/*
 * Base Android activity that makes sure the shared AppContext singleton is initialised, applies
 * the orientation configured there, and can register itself with ActivityStack. onCreate
 * initialises AppContext from the application context when it has no context yet, caches the
 * instance, then calls adjustOrientation. Subclasses turn tracking on with setLifecycleTracking.
 * After that, each onResume registers the activity and onDestroy unregisters it.
 */
package com.bridetra.platform.account2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.OrientationType;

public class BaseActivity extends Activity {
    /**
     * Assigned in onCreate; adjustOrientation reads it, so calling that method earlier throws and
     * ends in its catch block.
     */
    private AppContext appContext;
    protected boolean lifecycleTracking = false;

    protected void setLifecycleTracking(boolean tracking) {
        this.lifecycleTracking = tracking;
    }

    /**
     * Requests a rotation only when the current orientation contradicts the configured one. A
     * LANDSCAPE config with the device in portrait requests landscape, any other config with the
     * device in landscape requests portrait, and matching cases leave the screen alone.
     */
    public void adjustOrientation(){
        try {
             
            if (appContext.getConfig().getOrientation() == OrientationType.LANDSCAPE){
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {                     
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);                                                                                         
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {                 
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } 
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns OrientationType.LANDSCAPE for a landscape config and OrientationType.PORTRAIT for
     * any other value. It reads the singleton directly instead of the cached field.
     */
    public int getScreenMode(){
        AppContext context= AppContext.getInstance();

        int rcode=0;
        if (context.getConfig().getOrientation() == OrientationType.LANDSCAPE) {
            rcode=OrientationType.LANDSCAPE;
        }  else {
            rcode=OrientationType.PORTRAIT;
        }
        return  rcode;
    }

    @Override
    protected void onCreate(Bundle bundle) {
      
        super.onCreate(bundle);
        // Initialises only when no context is set, so later activities reuse the first
        // initialisation.
        if (AppContext.getInstance().getContext() == null) {
            AppContext.getInstance().init(this.getApplicationContext());
        }
         
        appContext= AppContext.getInstance();  

        adjustOrientation();
    }

    @Override
    protected void onDestroy() {
        if (lifecycleTracking)
            ActivityStack.getInstance().unregisterActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
         
        super.onResume();
        if (lifecycleTracking)
            ActivityStack.getInstance().registerActivity(this);
    }
}
