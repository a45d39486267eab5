package com.bridetra.platform.alipay;

import android.app.Activity;

import com.bridetra.platform.ActionLogger;

/**
 * Stand-in for the SDK's third-party pay channel (Alipay; not served). There is no pay app here,
 * so no pay is ever made: each pay ends unpaid, the game's pay listener hearing
 * logPaymentResult(false, orderId).
 */
public class AlipayManager {
	private static AlipayManager instance;

	public static AlipayManager getInstance() {
		if (instance == null) {
			instance = new AlipayManager();
		}
		return instance;
	}

	/**
	 * Pays amount (userType "1" an order of the game, "0" gameCoin kubi bought for the account)
	 * for orderId of appName.
	 */
	public void startPay(Activity context, String orderId, String amount, String userType, String appName,
			String gameCoin) {
		ActionLogger.logPaymentResult(false, orderId);
	}
}
