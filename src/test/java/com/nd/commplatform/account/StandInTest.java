/*
 * Base class for the pay and social request tests. Before each test it starts a local server with
 * pay and social commands for user 100 and points every service address at it. It then runs the
 * LoginRequest2 handshake and tells the server that the new login ticket belongs to user 100. call
 * runs a request and blocks until its callback has been pumped through the main looper. open and
 * submit drive a page the way its host would.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.server.CommPlatformServer;
import com.nd.commplatform.server.PayCommands;
import com.nd.commplatform.server.SocialCommands;
import com.nd.commplatform.widget.BasePage;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Base of the request tests: the stand-in service with its pay and social commands, user 100 signed in. */
abstract class StandInTest {
	protected Context context;
	protected CommPlatformServer server;
	protected PayCommands pay;
	protected SocialCommands social;

	/** The code and result one callback got. */
	static class Reply {
		/**
		 * code is null until the callback runs, and call polls on it.
		 */
		Integer code;
		Object result;
	}

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		SessionState2.loginTicket = null;
		SessionState2.sessionActive = false;
		// userId is cleared too, because some tests set it and the field is static.
		SessionState2.userId = null;
		server = new CommPlatformServer();
		server.start();
		pay = PayCommands.register(server);
		// The social commands are registered for user 100, the user signed in below.
		social = SocialCommands.register(server, "100");
		String url = server.url() + "/account";
		// Every service address points at the same local URL, so pay, social and account requests
		// all reach this server.
		ServiceType.serviceTokenA = ServiceType.serviceTokenB = ServiceType.serviceTokenD = url;
		ServiceType.serviceTokenE = ServiceType.serviceTokenF = ServiceType.serviceTokenG = url;
		ServiceType.serviceTokenJ = url;
		assertEquals(0, (int) call(cb -> new LoginRequest2().start(context, cb)).code);
		// The server links the handshake's ticket to user 100, which makes the requests that
		// follow act as that user.
		server.signIn(SessionState2.loginTicket, "100");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts a request with a new callback and waits for what the callback gets. */
	protected Reply call(Consumer<ResultCallback> start) throws Exception {
		final Reply reply = new Reply();
		start.accept(new ResultCallback() {
			@Override
			public void callback(int resultCode, Object arg) {
				reply.code = resultCode;
				reply.result = arg;
			}
		});
		// Gives up after about 5 s and returns the reply anyway. A caller that unboxes a
		// still-null code then gets a NullPointerException.
		for (int i = 0; i < 500 && reply.code == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return reply;
	}

	/** Builds a page with the bundle it reads and loads it as the host does. */
	protected static <T extends BasePage> T open(T page, int slot, String key, Object value) {
		// The page reads its bundle when it is built, so registerPage must come before buildLayout
		// and reload(true, 0).
		DataBundle bundle = new DataBundle(slot);
		bundle.setAttribute(key, value);
		MessageBus.registerPage(bundle);
		page.buildLayout();
		page.reload(true, 0);
		return page;
	}

	/** Taps the page's header button (its subtitle action). */
	protected static void submit(BasePage page) {
		((View.OnClickListener) ReflectionHelpers.getField(page, "clickListener")).onClick(page);
	}
}
