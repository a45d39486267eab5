/*
 * Logs in by opening the active Facebook session and turning its status changes into calls on
 * PlatformServiceImplCallback. A purchase goes through the billing helper's purchase flow. A
 * successful flow is then posted to the receipt URL on a worker thread, and the game gets a single
 * purchaseFinish with code 0, cancel or error. The constructor starts the billing setup, and
 * platformDestroy disposes of the helper.
 */
package android.paw.platform.p_fb;

import android.app.Activity;
import android.content.Context;
import android.paw.PawAndroid;
import android.paw.platform.PlatformConfig;
import android.paw.platform.PlatformDataStruct;
import android.paw.platform.PlatformServiceBase;
import android.paw.platform.PlatformServiceImplCallback;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Purchase;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Facebook platform: login through a Facebook session, in-app purchase through the billing
 * helper, whose result the Activity hands on to mHelper; a verified purchase is checked once more
 * at the receipt URL before the game is told.
 */
public class P_fbServiceImpl extends PlatformServiceBase {
	private static final String TAG = "P_fbServiceImpl";
	/**
	 * Static and public so code outside this instance can reach the helper. The constructor
	 * replaces it and platformDestroy sets it to null.
	 */
	public static IabHelper mHelper;
	private PFBPlatformConfig mConfig;
	private Context mContext;
	private PlatformServiceImplCallback mCallbackImpl;
	private Session.StatusCallback mLoginCallback;

	public P_fbServiceImpl(PlatformConfig config, Context context, PlatformServiceImplCallback callback) {
		mConfig = (PFBPlatformConfig) config;
		mContext = context;
		mCallbackImpl = callback;
		mHelper = new IabHelper(context, mConfig.base64EncodedPublicKey);
		// Setup runs asynchronously, and its result is only logged. Nothing here waits for it
		// before a purchase starts.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				log("billing setup: " + result.getMessage());
			}
		});
	}

	private void log(String msg) {
		if (mConfig.mIsDebug)
			Log.d(TAG, msg);
	}

	@Override
	public void platformLogin() {
		// The session can call back several times. Only an opened session, a cancel exception or a
		// closed state reach the game; other states, such as opening, are ignored.
		mLoginCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (session.isOpened()) {
					PlatformDataStruct pds = new PlatformDataStruct();
					// The access token is what the game receives, carried in mPlatformName.
					pds.mPlatformName = session.getAccessToken();
					mCallbackImpl.loginPlatformFinish(pds);
				} else if (exception instanceof FacebookOperationCanceledException) {
					mCallbackImpl.loginPlatformFailed(PlatformConfig.ERRORCODE_CANCEL, "");
				} else if (state.isClosed()) {
					mCallbackImpl.loginPlatformFailed(PlatformConfig.ERRORCODE_ERROR, "" + exception);
				}
			}
		};
		// Passing true lets the session show the Facebook login UI when there is no cached token.
		Session.openActiveSession((Activity) mContext, true, mLoginCallback);
	}

	@Override
	public void platformLogout() {
		Session session = Session.getActiveSession();
		if (session != null) {
			// The callback is removed before closing, so the close does not reach the isClosed
			// branch and send a login failure during logout.
			session.removeCallback(mLoginCallback);
			session.closeAndClearTokenInformation();
		}
		// Logout is reported even when no active session existed.
		mCallbackImpl.logoutPlatformFinish();
	}

	@Override
	public void platformInAppPurchase(final String productID) {
		// The last argument passes accessKey to the helper as the purchase's extra data.
		mHelper.launchPurchaseFlow((Activity) mContext, productID, mConfig.purchaseType,
				PawAndroid.IN_APP_PURCHASE_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult result, final Purchase info) {
						log("purchase: " + result.getMessage());
						// A user cancel is checked first because the helper also counts a cancel
						// as a failure, so the next branch would report it as an error.
						if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
							mCallbackImpl.purchaseFinish(PlatformConfig.ERRORCODE_CANCEL, productID, "");
						} else if (result.isFailure()) {
							mCallbackImpl.purchaseFinish(PlatformConfig.ERRORCODE_ERROR, productID, "");
						} else {
							// The receipt check does network I/O, which Android does not allow on
							// the main thread. As a result, this purchaseFinish is called from the
							// worker thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									mCallbackImpl.purchaseFinish(checkReceipt(info)
											? 0 : PlatformConfig.ERRORCODE_ERROR, productID, "");
								}
							}).start();
						}
					}
				}, mConfig.accessKey);
	}

	/** Posts the purchase and its signature to the receipt URL; "ok" in the answer accepts it. */
	private boolean checkReceipt(Purchase purchase) {
		try {
			// Posts accesskey, data (the purchase's original JSON) and signature, each URL-encoded
			// as UTF-8, with 15-second connect and read timeouts.
			HttpURLConnection conn = (HttpURLConnection) new URL(mConfig.checkRecieptURL).openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			String body = "accesskey=" + URLEncoder.encode(mConfig.accessKey, "UTF-8")
					+ "&data=" + URLEncoder.encode(purchase.getOriginalJson(), "UTF-8")
					+ "&signature=" + URLEncoder.encode(purchase.getSignature(), "UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[256];
			// Only a single read of at most 256 bytes is examined. A reply such as "OK\n" trims to
			// "OK" and matches, while a non-200 status, an empty reply or any exception gives
			// false.
			int n = in.read(buf);
			in.close();
			return n > 0 && new String(buf, 0, n, "UTF-8").trim().equalsIgnoreCase("ok");
		} catch (Exception e) {
			log("receipt check failed: " + e);
			return false;
		}
	}

	@Override
	public void platformDestroy() {
		// After this mHelper is null, so no purchase can start until a new instance builds another
		// helper.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
}
