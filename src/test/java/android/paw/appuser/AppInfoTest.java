/*
 * Robolectric tests of AppInfo's account login over HTTP, run against a JDK HttpServer on a free
 * local port that AppInfo reaches through the system properties paw.auth.server and
 * paw.check.server. The server plays a login chain: /_ah/login sets an ACSID cookie and redirects
 * to /authcreate, whose reply feeds the query of /checkAuth, while /me echoes the Cookie header.
 * Handlers run on server threads and store what they saw in seen, and /checkAuth counts down
 * checked so the test thread can wait for the chain to end. tearDown stops the server and removes
 * both properties.
 */
package android.paw.appuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

	private HttpServer server;
	private String url;
	private Activity activity;
	/**
	 * A concurrent map, since handlers write it from the server's threads while the test thread
	 * reads it.
	 */
	private final Map<String, String> seen = new ConcurrentHashMap<String, String>();
	private final CountDownLatch checked = new CountDownLatch(1);

	@Before
	public void setUp() throws IOException {
		activity = Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup().get();
		// Port 0 lets the system pick a free port, read back below to build url; a backlog of 0
		// means the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/_ah/login", ex -> {
			seen.put("login", ex.getRequestURI().getQuery());
			// The 302 carries the ACSID cookie and a Location of /authcreate, so the client must
			// follow the redirect to reach the next step.
			ex.getResponseHeaders().add("Set-Cookie", "ACSID=abc; Path=/");
			ex.getResponseHeaders().add("Location", "/authcreate");
			reply(ex, 302, "");
		});
		// Of these 36 characters, 32 go on to /checkAuth and "TAIL" is dropped.
		server.createContext("/authcreate", ex -> reply(ex, 200, "0123456789abcdef0123456789abcdefTAIL"));
		server.createContext("/checkAuth", ex -> {
			// All Cookie header values are recorded as one list, which is how "[abc, ACSID=abc]"
			// appears.
			seen.put("check", ex.getRequestURI().getQuery() + " " + ex.getRequestHeaders().get("Cookie"));
			reply(ex, 200, "ok");
			checked.countDown();
		});
		server.createContext("/me", ex -> reply(ex, 200, "me " + ex.getRequestHeaders().getFirst("Cookie")));
		server.start();
		url = "http://localhost:" + server.getAddress().getPort();
		// These properties point AppInfo's requests at this server; tearDown clears them so later
		// tests see neither.
		System.setProperty("paw.auth.server", url);
		System.setProperty("paw.check.server", url);
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("paw.auth.server");
		System.clearProperty("paw.check.server");
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// A length of -1 tells HttpServer there is no body, which the empty redirect needs; 0
		// would mean a chunked body.
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@Test
	public void authTokenLogsInAndChecksWithTheCookie() throws Exception {
		// The bundle holds only the auth token.
		final Bundle bundle = new Bundle();
		bundle.putString(AccountManager.KEY_AUTHTOKEN, "tok");
		// The proxy answers every method with the bundle, so getResult, with or without a timeout,
		// yields the token without a real AccountManager.
		@SuppressWarnings("unchecked")
		AccountManagerFuture<Bundle> future = (AccountManagerFuture<Bundle>) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {AccountManagerFuture.class}, (p, m, a) -> bundle);
		AppInfo.setUIActivityAndChoiceGoogleAccount(activity, new Account("player@example.com", "com.google"));
		// Running the callback by hand starts the whole chain; it finishes on other threads, hence
		// the wait of up to ten seconds on checked.
		new AppInfo.GetAuthTokenCallback().run(future);
		assertTrue(checked.await(10, TimeUnit.SECONDS));
		// The login query carries the continue path and the token from the bundle.
		assertEquals("continue=/authcreate&auth=tok", seen.get("login"));
		// the first 32 characters of authcreate's reply, with the cookie set on the check request
		assertEquals("0123456789abcdef0123456789abcdef [abc, ACSID=abc]", seen.get("check"));
	}

	@Test
	public void cookieTaskWithoutServerTellsTheUser() {
		// Stopping the server first makes every request fail.
		server.stop(0);
		// doInBackground runs directly on the test thread and returns false when no cookie can be
		// got.
		assertFalse(new AppInfo.GetCookieTask().doInBackground("tok"));
		// Idling the main looper runs any UI work queued for it before the latest dialog is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
	}

	@Test
	public void authenticatedRequestSendsTheSessionCookie() throws Exception {
		BasicClientCookie cookie = new BasicClientCookie("ACSID", "xyz");
		// Domain localhost and path / make the cookie match requests to url + "/me".
		cookie.setDomain("localhost");
		cookie.setPath("/");
		AppInfo.mHttpClient.getCookieStore().addCookie(cookie);
		// The reply echoes the Cookie header, so "me ACSID=xyz" shows the stored cookie was sent.
		HttpResponse response = new AppInfo.AuthenticatedRequestTask().doInBackground(url + "/me");
		assertEquals("me ACSID=xyz", EntityUtils.toString(response.getEntity()));
		server.stop(0);
		// With the server gone, the task returns null instead of a response.
		assertNull(new AppInfo.AuthenticatedRequestTask().doInBackground(url + "/me"));
	}
}
