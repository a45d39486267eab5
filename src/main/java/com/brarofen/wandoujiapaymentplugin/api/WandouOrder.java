/*
 * Builds a payment request with setters that write outgoing parameters and sends it with pay.
 * Getters read a result object instead, which is attached with setObject, so a new order reads
 * null until a result is set.
 */
package com.brarofen.wandoujiapaymentplugin.api;

public class WandouOrder extends WandoujiaPaymentApiBase {

	public void pay(WandoujiaPaymentCallback callback) {
		setAction("pay");
		submit(callback);
	}

	public String getAppKey() {
		return get("appkey");
	}

	public String getBuyerEmail() {
		return get("buyer_email");
	}

	public String getDescription() {
		return get("desc");
	}

	public String getMessage() {
		return get("message");
	}

	public String getMoney() {
		return get("money");
	}

	public String getNotifyUrl() {
		return get("notify_url");
	}

	public String getOrderNo() {
		return get("order_no");
	}

	public String getOutTradeNo() {
		return get("out_trade_no");
	}

	public String getSign() {
		return get("sign");
	}

	public String getSignType() {
		return get("sign_type");
	}

	public String getStatus() {
		return get("order_status");
	}

	public String getSubject() {
		return get("subject");
	}

	public void setDescription(String description) {
		put("desc", description);
	}

	public void setMoney(String money) {
		put("money", money);
	}

	public void setOutTradeNo(String outTradeNo) {
		put("out_trade_no", outTradeNo);
	}

	public void setSubject(String subject) {
		put("subject", subject);
	}

	/**
	 * Returns the attached result's raw JSON, not the outgoing request parameters.
	 */
	public String toJsonString() {
		return mObject.toJsonString();
	}

	public static abstract class WandoujiaPaymentCallback implements
			WandoujiaCallback {

		@Override
		public final void done(WandouObject result, WandouException e) {
			// The order and the user both come from the same result: the user is parsed from its
			// nested "user" string. Both outcomes receive an order and a user.
			WandouOrder order = new WandouOrder();
			order.setObject(result);
			String userStr = result.get("user");
			WandouUser user = new WandouUser();
			user.setObject(new WandouObject(userStr));
			if (e == null) {
				onSuccess(user, order);
			} else {
				onFailure(user, order);
			}
		}

		public abstract void onFailure(WandouUser user, WandouOrder order);

		public abstract void onSuccess(WandouUser user, WandouOrder order);
	}

}
