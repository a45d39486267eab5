/*
 * Runs license checks for the calling package by queuing one LicenseValidator per request and
 * handing it to every client that ClientFactory returns. checkAccess queues the validator and
 * drains the queue at once under the instance lock, and each client reports back through one
 * shared ResultListener. That listener posts every answer to a private HandlerThread, so answers
 * are handled one at a time. It counts down the clients still to answer and ends with allow() on
 * the first accepted response; otherwise, once all have answered, it calls dontAllow() or shows a
 * no-network dialog. onDestroy stops that thread and empties the in-progress set, after which late
 * answers are ignored.
 */
package net.peltarel.android.licensing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.peltarel.android.licensing.smart.ResourceFactory;
import net.peltarel.android.licensing.smart.SMartClientUtils;

/**
 * Checks whether the user is licensed to use this application by asking
 * every installed market client.
 */
public class LicenseChecker {

	  private static final String PREFS_FILE = "net.peltarel.android.licensing.LicenseChecker";
    private static final String KEY_FACTORY_ALGORITHM = "DSA";
    private final Context mContext;

    private final PublicKey mPublicKey;
    private final Handler mHandler;

    private final String mPackageName;
    private final String mVersionCode;
    private final String mAndroidId;
    private final PreferenceObfuscator mPreferences;

    /**
     * Callbacks whose checks still await client answers. ResultListener.result only handles a
     * response while its callback is in here, so removal by finishCheck or onDestroy turns later
     * answers for that check into no-ops.
     */
    private final Set mChecksInProgress = new HashSet();

    /**
     * Validators waiting to be sent to clients; checkAccess adds one and runChecks polls until the
     * queue is empty.
     */
    private final Queue mPendingChecks = new ConcurrentLinkedQueue();
    /**
     * Read by finishCheck: at 0, with no client recorded as managing the app, a no-network dialog
     * replaces dontAllow. The initial -1 leads to the dontAllow path.
     */
    public static int networkOpen = -1;
    /**
     * Reset to false each time a check ends in allow().
     */
    public static boolean sdkCancel = false;

    public LicenseChecker(Context context, Obfuscator obfuscator) {
        mContext = context;
        // The key is decoded once per checker; a decoding failure throws unchecked, so
        // construction fails.
        mPublicKey = generatePublicKey();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        mPreferences = new PreferenceObfuscator(prefs, obfuscator);
        
        mAndroidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
      
        // Find the package name and version code of this application
        mPackageName = mContext.getPackageName();
        // May be an empty string when the package lookup fails.
        mVersionCode = getVersionCode(context, mPackageName);

        // Start the background thread
        HandlerThread handlerThread = new HandlerThread("background thread");
        handlerThread.start();
        // The handler uses the new thread's looper, so posted client results run one after another
        // off the caller's thread; onDestroy quits this looper.
        mHandler = new Handler(handlerThread.getLooper());
    }

    private void broadcastAppUseAllow() {
        // The intent is only built, never sent
        Intent intent = new Intent("net.peltarel.android.licensing.ACTION.APP_USE_ALLOLW");
        intent.putExtra("package_name", mPackageName);
    }
    
    /**
     * Base64-decodes the embedded X.509 key and builds a DSA PublicKey from it. A bad encoding or
     * key spec is logged and rethrown as IllegalArgumentException; a missing algorithm is rethrown
     * as RuntimeException.
     */
    private static PublicKey generatePublicKey() {
        try {
    		String base64EncodedPublicKey = "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1AIlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwkyjMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1UlZAFMO/7PSSoDgYQAAoGAGTbwDdEu9Q10GecHCWCRyreJTvzBhF6W/RzWKG6OeRE/6Wg0apd1PDN58vNtF69n7XK2G7wTbE3w68d6xhck5h9hDkJ1gKk5kkx+8fCLZZmBfXUgo1oz8M3iYYCbAkieG4MUIxSZehFrjNljljdHrXBMdOJCgPDUzOocHy/IGgc=";
        	byte[] b = Base64.decode(base64EncodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(b));
        } catch (NoSuchAlgorithmException e) {
            // This won't happen in practice.
            throw new RuntimeException(e);
        } catch (Base64DecoderException e) {
            if(Logger.ERROR)Logger.e("Could not decode from Base64.", e, LicenseChecker.class);
            throw new IllegalArgumentException(e);
        } catch (InvalidKeySpecException e) {
        	if(Logger.ERROR)Logger.e("Invalid key specification.", e, LicenseChecker.class);
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the installed versionCode as a decimal string, so 42 becomes "42". An unknown
     * package is logged and yields an empty string instead of an exception.
     */
    static String getVersionCode(Context context, String packageName) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        	if(Logger.ERROR)Logger.e("Package not found. could not get version code.", e, LicenseChecker.class);
            return "";
        }
    }
    
    /**
     * Returns whether the subscription has to be checked again, i.e. no check
     * has passed within the last day.
     */
    private boolean needCheckSubscribe() {
        boolean need = true;
        // Stored as a decimal millisecond string by saveCheckSubscribePassTime; with no stored
        // value a check is always needed.
        String passTime = mPreferences.getString("checkSubscribePassTime", null);
        if(passTime != null){
        	long oneDay = 1000*60*60*24;
            // A pass counts while it lies within the last 86,400,000 ms. A pass stored 23 hours
            // ago gives need=false; one stored 25 hours ago leaves need=true.
            if(System.currentTimeMillis()-oneDay <= Long.parseLong(passTime)){
            	need = false;
            }
            
    		if(Logger.DEBUG){
    			Logger.d("Need Subscribe Check: " + need, LicenseChecker.class);
    		}
        }
        return need;
    }

    /**
     * Runs every pending {@link LicenseValidator} against all available
     * market clients.
     */
    private void runChecks() {
    	
        LicenseValidator validator;
        // Drains the queue completely, fetching the client list anew for each validator.
        while ((validator = (LicenseValidator) mPendingChecks.poll()) != null) {
            Client[] clients = ClientFactory.getClients(mContext);
            LicenseCheckerCallback callback = validator.mLicenseCheckerCallback;
            String inAppPurchaseId = validator.mInAppPurchaseId;
           
            // With no clients, the callback is refused at once on the caller's thread and is never
            // added to mChecksInProgress.
            if(clients.length < 1){
            	AcquireLicenseHelper wizardHelper = new AcquireLicenseHelper(
                    null, inAppPurchaseId);
                callback.dontAllow(LicenseCheckerCallback.DontAllowReason.MISSING_MARKET_CLIENT, wizardHelper);
            }else{
            	// This must happen before any client is called, because results posted for
            	// callbacks missing from the set are dropped.
            	mChecksInProgress.add(callback);
            	
            	// One listener is shared by all clients of this validator and starts with the
            	// client count, so it knows when the last one has answered.
            	ResultListener chainEndListener = new ResultListener(callback, clients.length, inAppPurchaseId);
            	for (Client client : clients){
            		if(Logger.INFO)Logger.i("Check license with client["+client.mPackageName+"]", LicenseChecker.class);
                	client.checkLicense(mContext, mPackageName, validator, chainEndListener);
                }
            }
        }
    }

    private void saveCheckSubscribePassTime(){
        String passTime = ""+System.currentTimeMillis();
        mPreferences.putString("checkSubscribePassTime", passTime);
        mPreferences.commit();
    }

    private void sendUserOpenLog(Client currentClient) {
        // send User Open App log
        currentClient.sendUserOpenAppLog(mContext, mPackageName, Integer.valueOf(mVersionCode));
    }

    /**
     * Check if the user should have access to the application.
     * 
     * @param inAppPurchaseId in-app purchase to verify, or null
     * @param callback
     */
    public synchronized void checkAccess(String inAppPurchaseId,LicenseCheckerCallback callback) {
    	// When this decides the app must close for an update, no validator is queued and no check
    	// starts.
    	if(SMartClientUtils.isNeedCloseAppToUpdate(mContext, callback)){
    		return;
    	}
        LicenseValidator validator = new LicenseValidator(mPublicKey,
                mAndroidId, mPackageName, mVersionCode, inAppPurchaseId, callback);

        mPendingChecks.offer(validator);
        runChecks();
    }
    
    /**
     * Check if the user should have access to the application.
     * 
     * @param callback
     */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
    	// A null purchase id makes LicenseValidator skip the in-app purchase checks.
    	checkAccess(null,callback);
    }

    /**
     * Inform the library that the context is about to be destroyed, so that the
     * background thread is stopped and pending checks are dropped.
     */
    public synchronized void onDestroy() {
        // Quitting the looper drops posted results that have not run yet. Clearing the set makes
        // any result still handled afterwards skip handleResponse.
        mHandler.getLooper().quit();
        mChecksInProgress.clear();
        mPendingChecks.clear();
    }

    /**
     * Collects the results of all clients and finishes the check.
     */
    private class ResultListener implements Client.CheckLicenseListener {
        private final LicenseCheckerCallback mCallback;
        private final String mInAppPurchaseId;
        /**
         * Clients that have not yet given a deciding answer; handleResponse decrements it and
         * calls finishCheck when it reaches zero.
         */
        private int mCheckClientSize;
        /**
         * Client of the most recent response; finishCheck sends the open-app log through it.
         */
        private Client currentClient;
        
        /**
         * Clients that answered 16, or that failed to confirm a monthly subscription. When
         * non-empty, a failed check becomes NO_LICENSE with these clients passed to the helper.
         */
        private final ArrayList mAppManagedClients;
        /**
         * Set only when a response is accepted; finishCheck calls allow() exactly when this is
         * non-null.
         */
        private SignedData mSignedData; 
        
        public ResultListener(LicenseCheckerCallback callback,int checkClientSize,String inAppPurchaseId) {
            mCallback = callback;
            mCheckClientSize = checkClientSize;
            mInAppPurchaseId = inAppPurchaseId;
            
            mAppManagedClients = new ArrayList();
        }

        private synchronized void finishCheck(){
        	mChecksInProgress.remove(mCallback);
        	if(mSignedData != null){
        		broadcastAppUseAllow();
        		sendUserOpenLog(currentClient);
        		Logger.d("sdkCancel=false", this.getClass());
            	sdkCancel = false;
                mCallback.allow();
        	}else{
        		// check manged clients ,if they has managed app then doNoAllow,
        		// else display no license choice.
            	  Client[] clients = null;
        		// Copies the list under its own lock into an array for AcquireLicenseHelper;
        		// clients stays null when the list is empty.
        		synchronized (mAppManagedClients) {
        			int clientSize = mAppManagedClients.size();
        	        if(clientSize > 0){
        	            clients = (Client[]) mAppManagedClients.toArray(new Client[clientSize]);
        	        }
                 }
        		if(null != clients && clients.length > 0 ){
        			// client has managed app , show proivde account
	                AcquireLicenseHelper wizardHelper = new AcquireLicenseHelper(
	                        clients, mInAppPurchaseId);
	                mCallback.dontAllow(LicenseCheckerCallback.DontAllowReason.NO_LICENSE, wizardHelper);
	            }else{
		        	if(networkOpen == 0){
		        		AlertDialog.Builder builder = 
				 				  new AlertDialog.Builder(mContext);
	 					  // The dialog text comes from the ResourceFactory bundle and is shown on
	 					  // mContext. On this path the callback is not notified at all.
	 					  ResourceBundle resourceBundle = ResourceFactory.getResourceBundle();
	 					  builder.setTitle(resourceBundle.getString("S_Club_Message"))
	 					  .setMessage(resourceBundle.getString("DIALOG_NO_NETWORK"))
	 					  .setPositiveButton(resourceBundle.getString("FET_BT_CLOSE"), null).show();
		        	}else{
		                AcquireLicenseHelper wizardHelper = new AcquireLicenseHelper(
		                        null, mInAppPurchaseId);
		                mCallback.dontAllow(LicenseCheckerCallback.DontAllowReason.MISSING_MARKET_CLIENT, wizardHelper);
		        	}
	            }
        	}
        }

        private void handleResponse(int responseCode, Client client, SignedData data){
           	currentClient = client;
        	if(null == client){
            	throw new NullPointerException("Client cant be null at check license response.");
            }
            boolean needToNext = true;
           
            // Code 1 with data is accepted unless a subscription check is due and fails. Code 16
            // records the client as managing the app. Any other code just counts as one more
            // finished client.
            switch (responseCode) {
            case 1:
            	if(null == data){
            		throw new NullPointerException("SignedData cant be null when response code is LICENSED.");
            	}else{
                    // Example: a monthly license last passed 30 hours ago asks the client. If the
                    // client confirms the subscription, the response is accepted and now is stored
                    // as the pass time; otherwise the client is recorded and counting continues. A
                    // non-monthly license is accepted at once, as is a monthly one that passed
                    // within the last day.
                    if(data.isMonthlyApp() && needCheckSubscribe()){
                    	if(client.isSubscribe(mContext, mPackageName)){
                    		needToNext = false;
                    		saveCheckSubscribePassTime();
                    	}else{
                    		mAppManagedClients.add(client);
                    	}
                    }else{
                    	needToNext = false;
                    }
                    if(needToNext == false){
                    	mSignedData = data;
                    	finishCheck();
                    	// Returning skips the countdown, so the first accepted response ends the
                    	// check. Because finishCheck removed the callback, result() drops later
                    	// answers for this check.
                    	return ;
                    }
                    
            	}
            	break;
            case 16:
            	mAppManagedClients.add(client);
            	break;
            default:
            	break;
            }
   
            
            if(needToNext){
            	mCheckClientSize--;
                // Example: three clients answering 0, 16 and 0 take the counter 3→2→1→0. The third
                // answer calls finishCheck, which refuses with NO_LICENSE because one client was
                // recorded.
                if(mCheckClientSize ==0 ){
                	finishCheck();
                }
            }
        }

        public void result(final int responseCode,final Client client, final SignedData data) {
            // Results can arrive on any thread; posting serialises them on the handler thread,
            // where the counter and managed list are updated.
            mHandler.post(new Runnable() {
                public void run() {
                	if(Logger.INFO)Logger.i("Client["+client.mPackageName+"] resp code: "+responseCode, ResultListener.class);
                	// Check if context in valid, i.e. it has not been cleaned up
                	// after the last service
                    // call on the other thread.
                    if (mChecksInProgress.contains(mCallback)) {
                        handleResponse(responseCode, client, data);
                    }	
                }
            });
        }
    }

}
