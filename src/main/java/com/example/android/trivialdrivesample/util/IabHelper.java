/*
 * Runs one purchase at a time. startSetup checks that some app handles the purchase action.
 * launchPurchaseFlow starts it for a result and remembers the request code, item type and
 * listener. handleActivityResult matches the returned result against these, parses it into a
 * Purchase and verifies the signature before reporting. The listener is cleared before any
 * callback, so each launch gets exactly one answer and a repeated result is ignored. dispose drops
 * setup and any pending listener, after which launches report billing unavailable.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * In-app billing helper: starts the billing app's purchase screen and reads its answer, which
 * reaches it through the Activity's onActivityResult (handleActivityResult). A purchase counts
 * only when its data verifies against the app's public key (Security).
 */
public class IabHelper {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String ITEM_ID = "ITEM_ID";
	public static final String ITEM_TYPE = "ITEM_TYPE";
	public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/**
	 * Zero and the positive codes are the billing app's; the negative IABHELPER codes are produced
	 * only by this class.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_BAD_RESPONSE = -1002;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static final String TAG = "IabHelper";
	private Context mContext;
	private String mSignatureBase64;
	/**
	 * True only after startSetup found a handler; launchPurchaseFlow refuses to start without it.
	 */
	private boolean mSetupDone;
	/**
	 * The request code, item type and listener of the pending purchase; a new launch overwrites
	 * all three.
	 */
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// Keeps the application context so the helper holds no reference to an activity.
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/** Billing is there when an app answers the purchase action. */
	public void startSetup(OnIabSetupFinishedListener listener) {
		PackageManager pm = mContext.getPackageManager();
		// Lists the activities that can take the purchase action; an empty list makes setup fail.
		mSetupDone = !pm.queryIntentActivities(new Intent(ACTION_PURCHASE), 0).isEmpty();
		// The listener is called on the calling thread before startSetup returns.
		listener.onIabSetupFinished(mSetupDone
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
				: new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Without setup, the listener gets billing-unavailable at once and no screen starts.
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."), null);
			return;
		}
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra(ITEM_ID, sku);
		intent.putExtra(ITEM_TYPE, itemType);
		intent.putExtra(DEVELOPER_PAYLOAD, extraData);
		// Stored before starting, because the answer comes back later only through
		// handleActivityResult.
		mRequestCode = requestCode;
		mPurchasingItemType = itemType;
		mPurchaseListener = listener;
		act.startActivityForResult(intent, requestCode);
	}

	/** @return whether the result was the purchase this helper started. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no purchase pending, return false for the
		// caller to handle.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback so that the listener runs once per launch.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as OK, which leaves the outcome to resultCode and the
		// signature.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// A cancelled activity that still carries code 0 reports USER_CANCELED; any other code
			// passes through. For example, RESULT_CANCELED with response 0 gives response 1.
			listener.onIabPurchaseFinished(new IabResult(
					response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED : response,
					"Purchase not made"), null);
			return true;
		}
		try {
			// Parsed before verifying so that the failure message can name the sku. Null or
			// malformed data throws and ends in the catch as BAD_RESPONSE.
			Purchase purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
			if (!Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
				// A purchase that fails verification is still passed on, with result -1003, so
				// callers must check isSuccess before using it.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} catch (Exception e) {
			// Any exception while parsing or verifying is logged and reported as a bad response
			// with no purchase.
			Log.e(TAG, "Failed to parse purchase data.", e);
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	public void dispose() {
		// A result that arrives after dispose no longer matches, because the listener is null.
		mSetupDone = false;
		mPurchaseListener = null;
	}
}
