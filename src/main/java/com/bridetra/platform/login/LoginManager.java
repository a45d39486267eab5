/*
 * Keeps the listeners and the pay order the game handed over in one process-wide instance, so
 * later code reads them back with the getters instead of passing them along. Nothing here checks
 * values, and each setter replaces the previous value. The login listener is used once, because
 * removeCallback delivers a code and then clears it. The logout listener stays set and hears every
 * notifyLogout.
 */
package com.bridetra.platform.login;

import android.app.Activity;

import com.bridetra.platform.c_2;

/**
 * Holds what the game handed a_2: the login, logout and pay listeners, the activity it called
 * from, and the current order (id, amount, description, exchange ratio, game coin name).
 */
public class LoginManager {
	private static LoginManager instance;
	private c_2.b loginListener;
	private c_2.c logoutListener;
	private c_2.a payListener;
	private Activity activity;
	private String orderId;
	private String amount;
	private String payDesc;
	private String exchangeRatio;
	private String gameBiName;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public c_2.b getLoginListener() {
		return loginListener;
	}

	public void setLoginListener(c_2.b listener) {
		loginListener = listener;
	}

	public void setLogoutListener(c_2.c listener) {
		logoutListener = listener;
	}

	/**
	 * Does nothing when no logout listener was set.
	 */
	public void notifyLogout() {
		if (logoutListener != null) {
			logoutListener.onUserLogout();
		}
	}

	public c_2.a getPayListener() {
		return payListener;
	}

	public void setPayListener(c_2.a listener) {
		payListener = listener;
	}

	/**
	 * The account manager's last word on a login: the login listener hears code and is then
	 * dropped, so later codes wait for the next a_2 login.
	 */
	public void removeCallback(int code) {
		c_2.b listener = loginListener;
		// The field is cleared before the call, so a listener that starts a new login inside
		// onLoginProcess and sets a new listener keeps that new one.
		loginListener = null;
		if (listener != null) {
			listener.onLoginProcess(code);
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getOrderId() {
		return orderId;
	}

	/**
	 * The order fields are set one by one, so a field the next pay does not set keeps its old
	 * value.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPayDesc() {
		return payDesc;
	}

	public void setPayDesc(String payDesc) {
		this.payDesc = payDesc;
	}

	public String getExchangeRatio() {
		return exchangeRatio;
	}

	public void setExchangeRatio(String exchangeRatio) {
		this.exchangeRatio = exchangeRatio;
	}

	public String getGameBiName() {
		return gameBiName;
	}

	public void setGameBiName(String gameBiName) {
		this.gameBiName = gameBiName;
	}
}
