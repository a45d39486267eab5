/*
 * Runs a local HTTP server that answers the sign-in and billing requests of the UC, China Mobile
 * and apk.tw SDK classes; start() sets each SDK's server property to a prefix on this server.
 * handle merges every request's query and body into one form, stores it per path for last(), and
 * answers according to the path. UC sign-ins open sessions, and apk.tw sign-ins get numeric uids
 * that stay the same for an account. Tests set paid to switch the billing answers, use post to
 * play a browser, and use waitFor to pump the main looper.
 */
package android.paw.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;
import cn.uc.gamesdk.UCGameSDK;

import com.apk.tw.util.UrlUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the sign-in and billing servers of the UC, China Mobile and apk.tw SDKs, on
 * localhost at a free port; start() points the SDK stand-ins' settings at it. Any account signs
 * in with a non-empty password. Billing answers unpaid (402) unless a test sets paid.
 */
public class SdkServer {
	/**
	 * Written by the test and read on the server's thread, hence volatile.
	 */
	public volatile boolean paid;
	/** UC sessions: sid to account. */
	public final Map<String, String> sessions = new ConcurrentHashMap<>();
	/**
	 * Maps an account to its apk.tw uid, which is 1000 plus the map's size at first sign-in: the
	 * first account gets 1000, the next 1001, and repeat sign-ins keep theirs.
	 */
	private final Map<String, String> mUids = new ConcurrentHashMap<>();
	/**
	 * Keeps only the latest form per path, so a second request to a path replaces the first one.
	 */
	private final Map<String, Map<String, String>> mLast = new ConcurrentHashMap<>();
	private HttpServer mServer;

	public static SdkServer start() throws IOException {
		SdkServer s = new SdkServer();
		// Port 0 lets the system pick a free port, the server listens on loopback only, and a
		// backlog of 0 means the system default.
		s.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A single context takes every path; handle does all the routing.
		s.mServer.createContext("/", s::handle);
		s.mServer.start();
		// Each prefix matches a group of cases in handle.
		System.setProperty(UCGameSDK.SERVER_PROPERTY, s.url("/uc"));
		System.setProperty(GameInterface.SERVER_PROPERTY, s.url("/cmcc"));
		System.setProperty(UrlUtil.SERVER_PROPERTY, s.url("/apktw"));
		return s;
	}

	public void stop() {
		mServer.stop(0);
	}

	public String url(String path) {
		// The port is the one actually bound, so the URL is valid only after start.
		return "http://localhost:" + mServer.getAddress().getPort() + path;
	}

	/** The form of the last request to path, or null. */
	public Map<String, String> last(String path) {
		return mLast.get(path);
	}

	/** Posts a form as a browser would and returns the page. */
	public String post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url(path)).openConnection();
		// Enabling output makes this a POST, and the form is sent as raw UTF-8.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// At 400 and above the error stream is read, so a 403 page comes back as text instead of
		// an exception.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until the condition holds (at most 5 s). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Every 10 ms the loop idles the looper and then tests the condition, for at most 5000 ms.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
		}
		throw new AssertionError("timed out");
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> form = parse(x.getRequestURI().getRawQuery());
		// Body fields are added after query fields, so a body value wins when both have the same
		// key.
		form.putAll(parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		mLast.put(path, form);
		String account = form.get("account");
		// Signing in needs a non-empty account and a password that is present and non-empty; a
		// missing password counts as empty.
		boolean signIn = account != null && !account.isEmpty() && !"".equals(form.getOrDefault("password", ""));
		int status = 200;
		String body;
		switch (path) {
		case "/uc/login":
			// A successful UC sign-in returns a random sid and maps it to the account; a failed
			// one gets 403.
			body = signIn ? UUID.randomUUID().toString() : "wrong account or password";
			if (signIn)
				sessions.put(body, account);
			else
				status = 403;
			break;
		case "/uc/logout":
			// Logout always answers 200, and the body tells whether the sid was known.
			body = sessions.remove(form.get("sid")) != null ? "logged out" : "no session";
			break;
		case "/cmcc/login":
			// The literal text "null" as the imsi is refused with 403; any other imsi signs in as
			// "cm" followed by that imsi.
			body = "null".equals(form.get("imsi")) ? "no SIM" : "cm" + form.get("imsi");
			status = "null".equals(form.get("imsi")) ? 403 : 200;
			break;
		case "/uc/pay":
		case "/cmcc/bill":
			// Paid requests get 200 with a fresh order id; otherwise the answer is 402 "unpaid".
			body = paid ? "order-" + UUID.randomUUID() : "unpaid";
			status = paid ? 200 : 402;
			break;
		case "/apktw/login":
			// The form posts to a relative action, which resolves to /apktw/sdk/login_callback.
			body = "<html><body><form method=\"post\" action=\"sdk/login_callback\"><input name=\"account\">"
					+ "<input name=\"password\" type=\"password\"><input type=\"submit\"></form></body></html>";
			break;
		case "/apktw/sdk/login_callback":
			// The body is "uid<br>token", for example "1000<br>" followed by a random UUID for the
			// first account.
			body = signIn ? mUids.computeIfAbsent(account, a -> String.valueOf(1000 + mUids.size())) + "<br>"
					+ UUID.randomUUID() : "wrong account or password";
			status = signIn ? 200 : 403;
			break;
		case "/apktw/purchase":
			// This page always answers 200 and only its text shows whether the order is paid.
			body = "<html><body>order " + form.get("serialNo") + ": " + (paid ? "paid" : "unpaid") + "</body></html>";
			break;
		default:
			// Any other path, such as /apktw/loginrecord, answers "ok", and its form is still kept
			// for last().
			body = "ok";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * A pair without "=" maps to "", a null or empty input gives an empty map, and for a repeated
	 * key the last value wins; the map is mutable so handle can merge into it.
	 */
	private static Map<String, String> parse(String form) {
		Map<String, String> map = new HashMap<>();
		if (form != null && !form.isEmpty())
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}
}
