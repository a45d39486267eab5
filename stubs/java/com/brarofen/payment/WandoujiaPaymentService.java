package com.brarofen.payment;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in (README "Stand-ins") for the sign-in and billing service of the separate Wandoujia app
 * (package com.brarofen.phoenix2), bound by the payment plugin. submit(json) answers the callback
 * registered for the request's action with done(result, error), error being {"code", "info"}.
 * Apps register with "wandoujia_platform_init". "login" signs the device user in to the app (one
 * session an app, kept until "logout"). "pay" answers unpaid (USER_CANCEL_PAY) unless a test calls
 * setPaid(true). "create_role" is recorded. A test may also make the user cancel the sign-in.
 */
public class WandoujiaPaymentService extends Service {

	private final List<IWandoujiaCallback> mCallbacks = new ArrayList<IWandoujiaCallback>();
	private final Map<String, String> mApps = new HashMap<String, String>();
	private final Map<String, JSONObject> mSessions = new HashMap<String, JSONObject>();
	public final List<JSONObject> roles = new ArrayList<JSONObject>();
	public JSONObject lastOrder;
	private long mLastUid = 10000;
	private long mLastOrderNo = 0;
	private boolean mPaid;
	private boolean mUserCancels;

	private final IWandoujiaPaymentService.Stub mBinder = new IWandoujiaPaymentService.Stub() {
		@Override
		public void submit(String data) throws RemoteException {
			try {
				handle(new JSONObject(data));
			} catch (JSONException e) {
				throw new RemoteException(e.toString());
			}
		}

		@Override
		public void registerCallback(IWandoujiaCallback callback) {
			synchronized (mCallbacks) {
				mCallbacks.add(callback);
			}
		}

		@Override
		public void unregisterCallback(IWandoujiaCallback callback) {
			synchronized (mCallbacks) {
				for (int i = 0; i < mCallbacks.size(); i++) {
					if (mCallbacks.get(i).asBinder() == callback.asBinder()) {
						mCallbacks.remove(i);
						return;
					}
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** The user pays what is asked (true) or leaves the payment (false, the default). */
	public void setPaid(boolean paid) {
		mPaid = paid;
	}

	/** The user leaves the sign-in. */
	public void setUserCancels(boolean cancels) {
		mUserCancels = cancels;
	}

	public boolean isRegistered(String appId) {
		return mApps.containsKey(appId);
	}

	public JSONObject getSession(String appId) {
		return mSessions.get(appId);
	}

	private void handle(JSONObject request) throws JSONException, RemoteException {
		String action = request.optString("action");
		String appId = request.optString("appId");
		if ("wandoujia_platform_init".equals(action)) {
			mApps.put(appId, request.optString("secretKey"));
			return;
		}
		IWandoujiaCallback callback = callbackFor(action);
		if (appId.length() == 0 && callback != null) {
			appId = callback.getAppId();
		}
		String notRegistered = mApps.containsKey(appId) ? null
				: error(SERVER_ERROR, "ILLEGAL_APPKEY_NOTEXIST");
		JSONObject user = notRegistered == null ? mSessions.get(appId) : null;
		if ("login".equals(action)) {
			if (notRegistered != null || mUserCancels) {
				reply(callback, null, notRegistered != null ? notRegistered
						: error(CANCELED, "USER_CANCEL_LOGIN"));
				return;
			}
			if (user == null) {
				long uid = ++mLastUid;
				user = new JSONObject().put("uid", String.valueOf(uid)).put("nick", "player" + uid)
						.put("username", "user" + uid).put("token", UUID.randomUUID().toString());
				mSessions.put(appId, user);
			}
			reply(callback, user.toString(), null);
		} else if ("logout".equals(action)) {
			mSessions.remove(appId);
			reply(callback, "", notRegistered);
		} else if ("pay".equals(action)) {
			// the order goes back whatever the outcome; only a signed-in user who pays makes it paid
			String error = notRegistered != null ? notRegistered
					: user == null ? error(SERVER_ERROR, "AUTH_LOGIN_FAILED")
					: mPaid ? null : error(CANCELED, "USER_CANCEL_PAY");
			JSONObject order = new JSONObject().put("appkey", appId)
					.put("order_no", String.valueOf(++mLastOrderNo))
					.put("subject", request.optString("subject")).put("desc", request.optString("desc"))
					.put("money", request.optString("money"))
					.put("out_trade_no", request.optString("out_trade_no"))
					.put("order_status", String.valueOf(error == null ? TRADE_SUCCESS : TRADE_CANCELED))
					.put("user", user == null ? "" : user.toString());
			lastOrder = order;
			reply(callback, order.toString(), error);
		} else if ("create_role".equals(action) && notRegistered == null) {
			roles.add(request);
		}
	}

	private static final int CANCELED = 0;
	private static final int SERVER_ERROR = 2;
	private static final int TRADE_SUCCESS = 4;
	private static final int TRADE_CANCELED = 16;

	private static String error(int code, String info) throws JSONException {
		return new JSONObject().put("code", String.valueOf(code)).put("info", info).toString();
	}

	private IWandoujiaCallback callbackFor(String action) throws RemoteException {
		synchronized (mCallbacks) {
			for (IWandoujiaCallback callback : mCallbacks) {
				if (action.equals(callback.getActionType())) {
					return callback;
				}
			}
		}
		return null;
	}

	private static void reply(IWandoujiaCallback callback, String result, String error)
			throws RemoteException {
		if (callback != null) {
			callback.done(result, error);
		}
	}
}
