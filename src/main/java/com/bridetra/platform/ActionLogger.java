/*
 * Looks up the current listeners on the LoginManager singleton and passes codes to them. A missing
 * listener makes the call do nothing.
 */
package com.bridetra.platform;

import com.bridetra.platform.login.LoginManager;

/**
 * Hands the result codes the screens log to the game's listeners: login codes to the login
 * listener, the pay result to the pay listener.
 */
public class ActionLogger {
	/** The account's data changed in the account manager (phone bound or changed, new password). */
	public static final int ACCOUNT_CHANGED = 2001;

	public static void log(int code) {
		// The listener is read on every call, so codes go to whoever last called a_2's login.
		c_2.b listener = LoginManager.getInstance().getLoginListener();
		if (listener != null) {
			listener.onLoginProcess(code);
		}
	}

	/**
	 * The same as log.
	 */
	public static void logAction(int code) {
		log(code);
	}

	public static void logPaymentResult(boolean isSuccess, String orderId) {
		c_2.a listener = LoginManager.getInstance().getPayListener();
		if (listener != null) {
			listener.doOrderCheck(isSuccess, orderId);
		}
	}
}
