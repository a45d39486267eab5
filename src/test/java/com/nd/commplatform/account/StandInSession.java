/*
 * Base class for the account request tests. Before each test it starts a local CommPlatformServer
 * with the account commands and points the account service address at it. It then runs the
 * LoginRequest2 handshake so that later requests have a login ticket. Tests start requests with a
 * Result callback and block in await, which pumps the main looper until the callback has run.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.server.AccountCommands;
import com.nd.commplatform.server.CommPlatformServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Base of the account request tests: the stand-in service on localhost and a handshake done. */
public abstract class StandInSession {
	/**
	 * A new server is started for each test and stopped after it.
	 */
	protected CommPlatformServer server;
	protected AccountCommands service;
	protected Context context;

	/** Keeps what a request's callback got. */
	protected static class Result extends ResultCallback {
		/**
		 * Stays null until the callback runs, which is how await knows the request has finished.
		 */
		public Integer code;
		public Object arg;

		@Override
		public void callback(int resultCode, Object arg) {
			// arg is stored before code, so once await sees the code the arg is already there.
			this.arg = arg;
			code = resultCode;
		}
	}

	@Before
	public void startService() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID keeps the device identity the same in every test.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// The session fields are static, so one test's login would otherwise carry into the next.
		SessionState2.loginTicket = null;
		SessionState2.sessionActive = false;
		ReflectionHelpers.setStaticField(PortraitManager.class, "instance", null); // drops portrait fetches an earlier test left pending
		server = new CommPlatformServer();
		// The commands are registered before start, so the server answers them from its first
		// request on.
		service = AccountCommands.register(server);
		server.start();
		ServiceType.serviceTokenA = server.url() + "/account";
		ServerConfig.defaultServer = ServiceType.serviceTokenA;
		// The handshake must succeed (code 0) before any test request, since it sets the login
		// ticket.
		Result handshake = new Result();
		new LoginRequest2().start(context, handshake);
		assertEquals(0, await(handshake));
	}

	@After
	public void stopService() {
		server.stop();
	}

	/** Waits for result's callback and returns its code. */
	protected static int await(Result result) throws InterruptedException {
		// Waits at most 500 × 10 ms. If the callback never runs, code stays null and unboxing it
		// on return throws a NullPointerException.
		for (int i = 0; i < 500 && result.code == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result.code;
	}

	/** Logs in the account name of type 1 (a 91 account) the way the account list does. */
	protected int login(String name) throws InterruptedException {
		Result result = new Result();
		// The "1" is the account type passed to AccountLogin.
		new AccountLogin().start("1", name, context, result);
		return await(result);
	}
}
