/*
 * Lazily created singleton the game calls. Init stores the application context and the game's b_2
 * in AppContext, then sends the start-up request. Login and pay first store the game's listener,
 * activity and order values in LoginManager for the SDK's screens, then open a screen or send a
 * session login. d, e and f read the current user, and b stops the service, the requests and the
 * tracked screens.
 */
package com.bridetra.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bridetra.platform.account2.ActivityStack;
import com.bridetra.platform.account2.LoginActivity;
import com.bridetra.platform.api.AccountApi;
import com.bridetra.platform.api.LoginCallback;
import com.bridetra.platform.login.LoginManager;
import com.bridetra.platform.login.LoginServiceImpl;
import com.bridetra.platform.model.AccountInfo;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpClient;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.protocol.DeviceInfoProvider;
import com.bridetra.platform.result.BaseResult;
import com.bridetra.platform.result.InitResult;
import com.bridetra.platform.service.SuspensionServiceHelper;
import com.bridetra.platform.user.UserInfoHolder;

import java.util.List;

/**
 * The SDK's entry for the game: init, orientation, the logout listener, login (remembered
 * session or the login screen), pay (the pay centre), the logged-in user's ids and destroy.
 */
public class a_2 {
	private static a_2 instance;

	public static a_2 a() {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	/**
	 * Init with the game's settings; the app id is kept for the statistics events. The start-up
	 * request to the account server brings the SMS gateway settings of the one-key register.
	 */
	public void a(final Context context, b_2 config) {
		// The application context is kept instead of the caller's context, so the SDK holds no
		// reference to a particular screen.
		AppContext.getInstance().init(context.getApplicationContext());
		// This replaces AppContext's config object. An orientation set through a(int) before init
		// is therefore lost; call a(int) after init.
		AppContext.getInstance().setConfig(config);
		PreferenceStore.getInstance(context).putString("mAppid", config.getGameId());
		HttpClient.getInstance().sendRequest("http://sdk.example/gamesdk/init", HttpClient.INIT,
				DeviceInfoProvider.getInstance().build(), new HttpCallback() {
					// Only a success saves the InitResult into preferences. Errors and failures
					// are ignored, which leaves any previously saved settings in place.
					public void onSuccess(int requestId, BaseResult result, int count) {
						((InitResult) result).save(PreferenceStore.getInstance(context));
					}

					public void onProgress(long currentLength, long totalLength, int percent) {
					}

					public void onError(HttpErrorInfo errInfo, int count) {
					}

					public void onFailure(int requestId, int status, int errorCode, String errorMsg) {
					}
				});
	}

	/** b_2.a landscape, b_2.b portrait. */
	public void a(int orientation) {
		// Changes the config object init installed rather than storing a separate value.
		AppContext.getInstance().getConfig().setOrientation(orientation);
	}

	public void a(c_2.c logoutListener) {
		LoginManager.getInstance().setLogoutListener(logoutListener);
	}

	/**
	 * Logs in; listener hears the codes logged (ActionLogger). With the login state remembered
	 * the last account logs in again by its session, else (or when that fails) the login screen
	 * opens.
	 */
	public void a(final Activity activity, c_2.b listener) {
		// The listener and activity are stored before anything else, because both the login screen
		// and the session-login callback reach the game through LoginManager.
		LoginManager.getInstance().setLoginListener(listener);
		LoginManager.getInstance().setActivity(activity);
		List<AccountInfo> accounts = LoginServiceImpl.getInstance().listAccounts();
		// The login screen opens when the remember flag is off or no account is stored. Otherwise
		// the first listed account logs in again with its user and session ids.
		if (!PreferenceStore.getInstance(activity).getBoolean("dk_remember_login_state") || accounts.isEmpty()) {
			activity.startActivity(new Intent(activity, LoginActivity.class));
			return;
		}
		AccountApi.getInstance().login(new LoginCallback() {
			public void onSuccess(int requestId, Object result) {
				// 1021 is the logged-in code in c_2.b. The floating service starts only after a
				// successful login.
				ActionLogger.log(1021);
				SuspensionServiceHelper.getInstance().startSuspensionService(activity);
			}

			public void onFailure(int requestId, int error, String errorMsg) {
				// A failed session login is not reported to the listener; the login screen opens
				// instead.
				activity.startActivity(new Intent(activity, LoginActivity.class));
			}
		}, accounts.get(0).getUserId(), accounts.get(0).getSessionId());
	}

	/** Opens the pay centre for an order of amount at exchangeRatio game coins (gameBiName) a unit. */
	public void a(Activity activity, int exchangeRatio, String gameBiName, String orderId, int amount,
			String payDesc, c_2.a listener) {
		LoginManager m = LoginManager.getInstance();
		m.setPayListener(listener);
		m.setActivity(activity);
		// The order values are kept in LoginManager and also sent as intent extras. The numbers
		// become strings, so amount 6 and exchangeRatio 10 travel as "6" and "10".
		m.setOrderId(orderId);
		m.setAmount(String.valueOf(amount));
		m.setPayDesc(payDesc);
		m.setExchangeRatio(String.valueOf(exchangeRatio));
		m.setGameBiName(gameBiName);
		// The pay screen is found by class name, so it must be declared under exactly this name.
		Intent intent = new Intent().setClassName(activity, "com.bridetra.platform.account2.PaymentActivity");
		intent.putExtra("", orderId);
		intent.putExtra("cpPayDesc", payDesc);
		intent.putExtra("cpAmount", String.valueOf(amount));
		intent.putExtra("cpExchageRatio", String.valueOf(exchangeRatio));
		intent.putExtra("cpGameBiName", gameBiName);
		activity.startActivity(intent);
	}

	/** Ends the SDK's part: its service, requests and screens. */
	public void b(Activity activity) {
		// The service stops first, then pending requests are cancelled, then every tracked screen
		// is finished.
		SuspensionServiceHelper.getInstance().stopSuspensionService(activity);
		HttpClient.getInstance().cancelRequests();
		ActivityStack.getInstance().finishAll();
	}

	/** The session id of the logged-in user. */
	public String d() {
		return LoginServiceImpl.getInstance().getSessionId();
	}

	/** The user id of the logged-in user. */
	public String e() {
		return LoginServiceImpl.getInstance().getUserId();
	}

	/** The user name of the logged-in user. */
	public String f() {
		return UserInfoHolder.getInstance().getUserName();
	}
}
