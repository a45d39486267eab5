/*
 * A generation counter, read again on the main thread, drops the replies to requests sent before
 * the latest cancel. Every finished request ends in exactly one callback: onSuccess when the
 * server's errcode is 0, otherwise onFailure with a single error code taken from the failure path.
 * Each request gets its own pooled thread, and results are handed back through a main-looper
 * Handler.
 */
package com.bridetra.platform.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.entity.ChannelDetailResult;
import com.bridetra.platform.entity.ExchangeResult;
import com.bridetra.platform.entity.OrderResult;
import com.bridetra.platform.model.PhoneVerifyResult;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.result.BaseResult;
import com.bridetra.platform.result.CheckPhoneCodeResult;
import com.bridetra.platform.result.InitResult;
import com.bridetra.platform.result.KubiBalanceResult;
import com.bridetra.platform.result.LoginResponse;
import com.bridetra.platform.result.RechargeHistoryResult;
import com.bridetra.platform.result.VerifyCodeResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a JSON body (DeviceInfoProvider) to the account server on a worker thread and parses the
 * JSON reply into the result class of the request code. The server's address is the setting
 * bridetra_server (string resource; the system property bridetra.server wins): it takes the place
 * of the scheme and host of the url the caller names, whose path is kept.
 */
public class HttpClient {
	/**
	 * Request codes only choose the result class and are handed back to the callback; sendRequest
	 * does not put them in the body.
	 */
	public static final int INIT = 0, LOGIN = 1, REGISTER = 2, LOGIN_THIRD_PARTY = 3, FIND_PASSWORD = 4,
			VERIFY_CODE = 5, BIND_PHONE = 6, BOUND_PHONE_CODE = 7, CHECK_CODE = 8,
			MODIFY_PHONE = 9, MODIFY_PASSWORD = 10, REGISTER_LOGIN = 13, RECHARGE_HISTORY = 34,
			BAIDU_LOGIN = 40, KUBI_BALANCE = 103,
			KUBI_TO_GAME_MONEY = 30, PAY_CHANNEL_DETAIL = 31, GAME_ORDER = 32;

	private static HttpClient instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Raised by each cancel: replies to requests sent before it are dropped. */
	private volatile int generation;

	public static HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * Codes not listed, such as BIND_PHONE or MODIFY_PASSWORD, get a plain BaseResult holding only
	 * errcode and errmsg.
	 */
	static BaseResult newResult(int requestCode) {
		switch (requestCode) {
		case LOGIN: case REGISTER: case LOGIN_THIRD_PARTY: case REGISTER_LOGIN: case BAIDU_LOGIN:
			return new LoginResponse();
		case INIT: return new InitResult();
		case FIND_PASSWORD: return new PhoneVerifyResult();
		case VERIFY_CODE: return new VerifyCodeResult();
		case BOUND_PHONE_CODE: return new CheckPhoneCodeResult();
		case KUBI_BALANCE: return new KubiBalanceResult();
		case RECHARGE_HISTORY: return new RechargeHistoryResult();
		case KUBI_TO_GAME_MONEY: return new ExchangeResult();
		case PAY_CHANNEL_DETAIL: return new ChannelDetailResult();
		case GAME_ORDER: return new OrderResult();
		default: return new BaseResult();
		}
	}

	public static String serverUrl(String url) {
		String base = System.getProperty("bridetra.server");
		if (base == null) {
			Context context = AppContext.getInstance().getContext();
			base = context.getString(ResourceUtil.getStringId(context, "bridetra_server"));
		}
		return url.replaceFirst("^[a-z]+://[^/]+", base);
	}

	public void sendRequest(final String url, final int requestCode, final String body,
			final HttpCallback callback) {
		// Captured before the worker starts, so a cancel made while this request is in flight
		// makes the main-thread check fail.
		final int sent = generation;
		final String target = serverUrl(url);
		executor.execute(new Runnable() {
			public void run() {
				int status = 0;
				int error;
				String message;
				BaseResult result = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					// Any status other than 200 becomes error 1000 and the body is not read, so no
					// result is passed on.
					if (status != HttpURLConnection.HTTP_OK) {
						error = 1000;
						message = "HTTP " + status;
					} else {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream buf = new ByteArrayOutputStream();
						byte[] b = new byte[4096];
						for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
						in.close();
						result = newResult(requestCode);
						result.parse(new JSONObject(buf.toString("UTF-8")));
						// The server's errcode decides the outcome, and a reply without errcode
						// reads as 0 and counts as success.
						error = result.getErrorCode();
						message = result.getErrorMessage();
					}
				} catch (SocketTimeoutException e) {
					error = 504;
					message = e.toString();
				} catch (JSONException e) {
					error = 1017;
					message = e.toString();
				} catch (Exception e) {
					error = 1001;
					message = e.toString();
				}
				final int s = status, err = error;
				final String msg = message;
				final BaseResult r = result;
				handler.post(new Runnable() {
					public void run() {
						if (sent != generation) {
							return;
						}
						if (err == 0) {
							callback.onSuccess(requestCode, r, 0);
						} else {
							// The parsed result is not passed to onFailure even when the server
							// sent other fields with its errcode. status is still 0 if no response
							// arrived.
							callback.onFailure(requestCode, s, err, msg);
						}
					}
				});
			}
		});
	}

	public void request(String url, int requestCode, String body, HttpCallback callback) {
		sendRequest(url, requestCode, body, callback);
	}

	public void send(String url, int requestCode, String body, HttpCallback callback) {
		sendRequest(url, requestCode, body, callback);
	}

	/** Drops the replies of every request sent so far. */
	public void cancelRequests() {
		// Stops nothing in flight: those requests still run to the end, and only their callbacks
		// are skipped.
		generation++;
	}

	public void cancelAll() {
		cancelRequests();
	}
}
