/*
 * Sends login and logout requests through the payment service and exposes the returned user fields
 * once a result is attached with setObject. Login and logout share one callback type, which turns
 * the service's error JSON into a numeric code and a message.
 */
package com.brarofen.wandoujiapaymentplugin.api;

import com.brarofen.wandoujiapaymentplugin.WandoujiaPayment;

/**
 * 登陆
 * 
 * 
 */
public class WandouUser extends WandoujiaPaymentApiBase {

	public void login(final WandouUserLoginCallback callback) {
		setAction("login");
		submit(callback);
	}

	public void logout(final WandouUserLogoutCallback callback) {
		setAction("logout");
		// The id is put here so it is in the request even when no callback is registered, as with
		// logoutInBackground.
		put("appId",WandoujiaPayment.getInstance().getAppKeyId());
		submit(callback);
	}
	
	/**
	 * 此方法不会回调结果通知。
	 */
	public void logoutInBackground() {
		logout(null);
	}

	private String getStatus() {
		return get("status");
	}

	public String getNickname() {
		return get("nick");
	}

	public String getToken() {
		return get("token");
	}

	public String getUid() {
		return get("uid");
	}

	public String getUserName() {
		return get("username");
	}

	public static abstract class WandouUserLoginCallback implements
			WandoujiaCallback {

		@Override
		public final void done(WandouObject result, WandouException e) {
			if (e == null) {
				if (result != null) {
					WandouUser user = new WandouUser();
					user.setObject(result);
					// Status is always reported as 0. A null result with no error calls neither
					// method.
					onSuccess(user, 0);
				}
			} else {
				String errorCode = e.get("code");
				int code = Integer.parseInt(errorCode);
				String message = e.get("info");
				onFailure(code, message);
			}
		}

		public abstract void onFailure(int errorCode, String error);

		public abstract void onSuccess(WandouUser user, int status);

	}

	public static abstract class WandouUserLogoutCallback extends WandouUserLoginCallback {
	}

	public String toJsonString() {
		return mObject.toJsonString();
	}

}
