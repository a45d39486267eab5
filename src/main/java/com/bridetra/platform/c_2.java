/*
 * Groups the three listener types into one class; a_2 takes each of them and LoginManager stores
 * them.
 */
package com.bridetra.platform;

/**
 * The listeners the game hands to the SDK entry a_2.
 */
public class c_2 {

	/** Told when the pay centre closes: whether the order needs checking, and its id. */
	public interface a {
		void doOrderCheck(boolean isNeedCheck, String orderID);
	}

	/** Told each login result code the screens log (ActionLogger): 1021 logged in, 1106 back. */
	public interface b {
		void onLoginProcess(int callbackCode);
	}

	/** Told when the user leaves the account (switch account, expired session). */
	public interface c {
		void onUserLogout();
	}
}
