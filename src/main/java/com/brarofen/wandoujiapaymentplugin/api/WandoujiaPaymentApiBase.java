/*
 * Collects request parameters into a JSON object and sends them as one string to the bound payment
 * service, registering a remote callback first if one is given. The service calls that callback
 * with result and error strings, and the callback unregisters itself, wraps both strings and
 * passes them to the caller's WandoujiaCallback. Results are stored separately through setObject
 * and read with get.
 */
package com.brarofen.wandoujiapaymentplugin.api;

import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.brarofen.payment.IWandoujiaCallback;
import com.brarofen.payment.IWandoujiaPaymentService;
import com.brarofen.wandoujiapaymentplugin.WandoujiaPayment;

import org.json.JSONException;
import org.json.JSONObject;

public class WandoujiaPaymentApiBase {

	private static String TAG = WandoujiaPaymentApiBase.class.getSimpleName();

	protected WandouObject mObject;

	private JSONObject mJsonParams;

	public WandoujiaPaymentApiBase() {
		mJsonParams = new JSONObject();
	}

	public String get(String key) {
		return mObject == null ? null : mObject.get(key);
	}

	protected WandoujiaCallbackBase getRemoteCallback(
			final WandoujiaCallback callback) {
		return new WandoujiaCallbackBase(callback);
	}

	public void put(String key, String value) {
		try {
			mJsonParams.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void setAction(String string) {
		put("action", string);
	}

	public void setObject(WandouObject obj) {
		mObject = obj;
	}

	public void submit(final WandoujiaCallback callback) {
		IWandoujiaPaymentService service = WandoujiaPayment.getService();
		// 如果微支付服务挂了
		if (service == null) {
			Log.e(TAG, "service has not been initialized.");
			// With no service bound, it reconnects and runs submit again from the runnable, so the
			// same parameters and callback are sent once binding succeeds.
			WandoujiaPayment.getInstance().reConnect(new Runnable() {
				@Override
				public void run() {
					// Rebind service then submit again
					WandoujiaPaymentApiBase.this.submit(callback);
				}
			});
			Log.i(TAG, "Rebind service again.");
		} else {
			// The callback is registered before the request is sent. A null callback skips
			// registration, so no result reaches the caller.
			if (callback != null) {
				try {
					service.registerCallback(getRemoteCallback(callback));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			try {
				service.submit(mJsonParams.toString());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	protected class WandoujiaCallbackBase extends IWandoujiaCallback.Stub {

		private WandoujiaCallback mCallback;

		protected WandoujiaCallbackBase(WandoujiaCallback callback) {
			mCallback = callback;
		}

		@Override
		public void done(String result, String error) throws RemoteException {
			WandouException exception = null;
			if (!TextUtils.isEmpty(error)) {
				exception = new WandouException(error);
			}
			IWandoujiaPaymentService service = WandoujiaPayment.getService();
			// It unregisters before dispatching, so each callback handles only one response.
			service.unregisterCallback(this);
			mCallback.done(new WandouObject(result), exception);
		}

		@Override
		public String getActionType() {
			String action = null;
			try {
				// Null if setAction was never called.
				action = mJsonParams.getString("action");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return action;
		}

		@Override
		public String getAppId() {
			// 先从json request中取，如果获取不到则从WandoujiaPayment中获取。
			String appId = mJsonParams.optString("appId");
			if (TextUtils.isEmpty(appId)) {
				appId = WandoujiaPayment.getInstance().getAppKeyId();
				try {
					mJsonParams.put("appId", appId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return appId;
		}

	}
}
