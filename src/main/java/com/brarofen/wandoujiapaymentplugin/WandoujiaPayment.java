/*
 * Keeps one process-wide connection to the Wandoujia payment service, bound by intent action
 * inside the Wandoujia package. init checks its arguments, starts logging, stores the app key,
 * secret and login mode, then asks PackageUpdateManager to verify the client version; only a
 * successful check binds the service. When the connection arrives, the service receives a JSON
 * init message and any request queued through reConnect runs once and is cleared. The login mode
 * also picks the resource name that getDownloadResourceName reports.
 */
package com.brarofen.wandoujiapaymentplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.brarofen.payment.IWandoujiaPaymentService;
import com.brarofen.wandoujiapaymentplugin.utils.LogInfo;
import com.brarofen.wandoujiapaymentplugin.utils.PackageUpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WandoujiaPayment {

    private static final String TAG = "wandoujiaPayment";

    /**
     * Guards creation of the singleton in getInstance.
     */
    static private Object lock = new Object();
    private static WandoujiaPayment sInstance = null;

    private static final String WANDOUJIA_PAYMENT_REMOTE_SERVICE_ACTION = "com.brarofen.payment.IWandoujiaPaymentService";
    private static final String RESOUCE_NAME_P3_NORMAL = "p3";
    private static final String RESOUCE_NAME_P3_FOR_LOCAL_GAMES = "p4local";
    /**
     * Changed only in initInternal: p3 when login is mandatory, p4local otherwise.
     */
    private String mResourceName = RESOUCE_NAME_P3_NORMAL;

    private String mAppKeyId;
    private String mSecretKey;
    private boolean mMandatoryLogin;
    /**
     * Work to run right after the next connection; set by reConnect and cleared after every
     * onServiceConnected.
     */
    private Runnable mPendingRequest;
    private Context mContext;

    /**
     * Null until connected and again after a disconnect; getService returns it as is, so callers
     * must handle null.
     */
    private IWandoujiaPaymentService mWandoujiaPaymentService;

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mWandoujiaPaymentService = IWandoujiaPaymentService.Stub.asInterface(service);
            Log.i(TAG, "WandoujiaPaymentService connected.");
            // Register the app with the service, then run any request that waited for the connection.
            JSONObject object = new JSONObject();
            try {
                object.put("action", "wandoujia_platform_init");
                object.put("appId", mAppKeyId);
                object.put("secretKey", mSecretKey);
                object.put("package_name", mContext.getApplicationInfo().packageName);
                object.put("need_login", mMandatoryLogin);
                // The init message is sent on every connection, so a rebind through reConnect
                // registers the app again.
                mWandoujiaPaymentService.submit(object.toString());
                if (mPendingRequest != null) {
                    mPendingRequest.run();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so a queued request runs at most once; if building the JSON
                // or submit throws, the request is dropped without running.
                mPendingRequest = null;
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Clearing the reference makes getService return null until onServiceConnected runs
            // again.
            mWandoujiaPaymentService = null;
            Log.w(TAG, "WandoujiaPaymentService disconnected.");
        }
    };

    private WandoujiaPayment() {
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static WandoujiaPayment getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new WandoujiaPayment();
                }
            }
        }
        return sInstance;
    }

    public static IWandoujiaPaymentService getService() {
        return getInstance().mWandoujiaPaymentService;
    }
    
    public static String getDownloadResourceName() {
        return getInstance().mResourceName;
    }

    public static void init(Context context, String appKeyId, String secretKey) {
        init(context, appKeyId, secretKey, true);
    }

    public static void init(Context context, String appKeyId, String secretKey, boolean needLogin) {
        // A missing argument only logs and returns, leaving all state untouched, so no service is
        // bound.
        if (context == null || TextUtils.isEmpty(appKeyId) || TextUtils.isEmpty(secretKey)) {
            Log.e(TAG, "init error: params missed.");
            // The secret is printed only when empty; a non-empty secret shows as ***.
            Log.e(TAG, "context is:" + context + "; appKeyId: " + appKeyId + ": secretKey: "
                    + (TextUtils.isEmpty(secretKey) ? secretKey : "***"));
            return;
        }

        LogInfo.init(context, appKeyId);
        LogInfo.send("plugin.init");

        getInstance().initInternal(context, appKeyId, secretKey, needLogin);

    }

    private void initInternal(Context context, String appKeyId, String secretKey, boolean mandatoryLogin) {
        // The application context is kept, so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
        mAppKeyId = appKeyId;
        mSecretKey = secretKey;
        mMandatoryLogin = mandatoryLogin;
        
        if(mMandatoryLogin) {
            mResourceName = RESOUCE_NAME_P3_NORMAL;
        } else {
            mResourceName = RESOUCE_NAME_P3_FOR_LOCAL_GAMES;
        }

        // Binding waits for the version check; on failure nothing is bound and only a log line is
        // written.
        PackageUpdateManager.getInstance(context).verifyVersion(new PackageUpdateManager.PackageUpdateListener() {

            @Override
            public void onSuccess() {
                bindRemoteService();
            }

            @Override
            public void onFailure() {
                Log.i(TAG, "Wandoujia has not been update to the right version!");
            }
        }, mResourceName, false);
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; the binder arrives later through mConnection,
     * and mContext must already be set by initInternal.
     */
    private synchronized void bindRemoteService() {
        Intent i = new Intent(WANDOUJIA_PAYMENT_REMOTE_SERVICE_ACTION);
        i.setPackage(PackageUpdateManager.WANDOUJIA_PACKAGE_NAME);
        mContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    public String getAppKeyId() {
        return mAppKeyId;
    }

    /**
     * Queues pendingRequest and rebinds. If a request is already waiting, the two are chained so
     * the earlier runs first: reConnect(a) then reConnect(b) before connecting runs a, then b. A
     * null pendingRequest adds nothing to the queue.
     */
    public void reConnect(Runnable pendingRequest) {
        final Runnable previous = mPendingRequest;
        final Runnable next = pendingRequest;
        if (previous == null) {
            mPendingRequest = next;
        } else {
            mPendingRequest = new Runnable() {
                @Override
                public void run() {
                    previous.run();
                    if (next != null) {
                        next.run();
                    }
                }
            };
        }
        bindRemoteService();
    }

    /**
     * Relies on mContext, so it only works after a successful init.
     */
    public void unbindRemoteService() {
        Log.w(TAG, "unbindRemoteService");
        mContext.unbindService(mConnection);
    }

}
