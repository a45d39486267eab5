/*
 * Every body starts with the same four device fields, appid, deviceid, version and channel, and
 * then adds the request fields given to build as alternating key and value arguments; the wrapper
 * methods only fix those pairs. The user id and session id are read from LoginServiceImpl at build
 * time, so they follow whatever account SessionManager holds as current.
 */
package com.bridetra.platform.protocol;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.login.LoginServiceImpl;
import com.bridetra.platform.p.DeviceInfo;
import com.bridetra.platform.p.SimInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the bodies of the account server's requests: a JSON object of the app id, the device,
 * the app version and channel, and the request's own fields.
 */
public class DeviceInfoProvider {
	private static DeviceInfoProvider instance;

	public static DeviceInfoProvider getInstance() {
		if (instance == null) {
			instance = new DeviceInfoProvider();
		}
		return instance;
	}

	/** The body of the device fields and the given key, value pairs. */
	public String build(String... keyValues) {
		JSONObject o = new JSONObject();
		try {
			o.put("appid", AppContext.getInstance().getConfig().getGameId());
			o.put("deviceid", SimInfo.getDeviceUniqueId());
			o.put("version", SimInfo.getAppVersion());
			o.put("channel", DeviceInfo.getChannelId());
			// Pairs are read two at a time. An odd last argument has no value and is skipped, and
			// a later duplicate key overwrites an earlier one, device fields included.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				// JSONObject.put with a null value removes the key, so a null argument, such as
				// the user id when no account is current, leaves that field out of the body.
				o.put(keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
		}
		return o.toString();
	}

	/** The SMS register poll: the text the phone sent. */
	public String encodeParams(String message) {
		return build("msg", message);
	}

	public String buildParams(String username, String password, String verifyCode, String authToken1,
			String authToken2, String authToken3) {
		return build("username", username, "password", password, "verifycode", verifyCode,
				"authtoken1", authToken1, "authtoken2", authToken2, "authtoken3", authToken3);
	}

	private String sessionMessage() {
		// Shared by the balance and recharge history requests, which send identical bodies.
		return build("userid", LoginServiceImpl.getInstance().getUserId(), "sessionid",
				LoginServiceImpl.getInstance().getSessionId());
	}

	public String getKubiBalanceMessage() {
		return sessionMessage();
	}

	public String getRechargeHistoryMessage() {
		return sessionMessage();
	}

	/** The pay channel query: pay type (1 pay, 0 exchange), amount and exchange ratio. */
	public String buildChannelQueryRequest(String payType, String amount, String exchangeRatio) {
		return build("userid", LoginServiceImpl.getInstance().getUserId(), "sessionid",
				LoginServiceImpl.getInstance().getSessionId(), "paytype", payType, "amount", amount,
				"exchangeratio", exchangeRatio);
	}

	/** A kubi pay or exchange of amount kubi for the order. */
	public String buildExchangeRequest(String orderId, String amount, String exchangeRatio, String payDesc) {
		return build("userid", LoginServiceImpl.getInstance().getUserId(), "sessionid",
				LoginServiceImpl.getInstance().getSessionId(), "orderid", orderId, "amount", amount,
				"exchangeratio", exchangeRatio, "paydesc", payDesc);
	}

	/** A card order: the card's channel, its face value, number and password. */
	public String buildGameOrderRequest(String orderId, String payType, String amount, String channel,
			String cardAmount, String cardNumber, String cardPassword, String payDesc) {
		return build("userid", LoginServiceImpl.getInstance().getUserId(), "sessionid",
				LoginServiceImpl.getInstance().getSessionId(), "orderid", orderId, "paytype", payType,
				"amount", amount, "channelid", channel, "cardamount", cardAmount, "cardnumber", cardNumber,
				"cardpassword", cardPassword, "paydesc", payDesc);
	}
}
