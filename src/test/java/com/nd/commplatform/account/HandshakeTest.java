/*
 * Runs LoginRequest2 against a local CommPlatformServer and against bare HttpServer instances to
 * check each code its callback can get. setUp gives the device an ANDROID_ID, clears the static
 * login state and points ServiceType.serviceTokenA at the server; tests that need another endpoint
 * repoint that same static field. The codes seen are 0 on success, -2 and -1002 for service
 * results 2 and 1002, -2 for a refused connection or HTTP error, -3 for an empty or bad reply and
 * -7 when there is no device id.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.server.CommPlatformServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The handshake request (LoginRequest2, command 1) against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {
	private CommPlatformServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// Static session state outlives a test, so it is reset to start each test with no ticket
		// and no active session.
		SessionState2.loginTicket = null;
		SessionState2.sessionActive = false;
		server = new CommPlatformServer();
		server.start();
		ServiceType.serviceTokenA = server.url() + "/account";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the handshake and returns the code its callback got. */
	private int handshake() throws Exception {
		// A one-slot array lets the anonymous callback store the code, and null means no answer
		// yet.
		final Integer[] code = new Integer[1];
		new LoginRequest2().start(context, new ResultCallback() {
			@Override
			public void callback(int resultCode, Object arg) {
				code[0] = resultCode;
			}
		});
		// Polls up to about 5 s, idling the main looper so a callback posted there can run.
		for (int i = 0; i < 500 && code[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If no callback arrived, code[0] is null and unboxing it throws, which fails the test.
		return code[0];
	}

	@Test
	public void handshakeGetsClientIdOn1002ThenStoresSessionFields() throws Exception {
		assertEquals(0, handshake());
		// The server saw command 1, and the stored ticket is one it issued.
		assertEquals(1, server.lastCommand());
		assertTrue(server.isTicket(SessionState2.loginTicket));
		assertTrue(SessionState2.channelId.length() > 0);
		assertTrue(SessionState2.appSecret.length() > 0);
		// the client id from the 1002 answer was kept: the next handshake is answered at once
		String ticket = SessionState2.loginTicket;
		assertEquals(0, handshake());
		// A second handshake stores a ticket different from the first.
		assertTrue(!ticket.equals(SessionState2.loginTicket));
	}

	@Test
	public void resultCodes2And1002AreHandedOn() throws Exception {
		// An unknown login ticket gets result 2, handed on as -2, and the user's session ticket is
		// cleared.
		SessionState2.loginTicket = "stale";
		SessionState2.sessionTicket = "user";
		assertEquals(-2, handshake());
		assertNull(SessionState2.sessionTicket);
		// From here the server answers every command 1 with 1002, which the callback receives as
		// -1002.
		server.command(1, (ticket, body, reply) -> 1002);
		SessionState2.loginTicket = null;
		assertEquals(-1002, handshake());
	}

	/** A plain HTTP server on localhost answering every request with status and body. */
	private static HttpServer rawServer(final int status, final byte[] body) throws Exception {
		// Port 0 takes a free loopback port; for an empty body, -1 tells HttpServer to send no
		// body.
		HttpServer raw = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		raw.createContext("/", ex -> {
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		raw.start();
		// Repoints the handshake endpoint at this server; callers stop it in finally.
		ServiceType.serviceTokenA = "http://localhost:" + raw.getAddress().getPort() + "/";
		return raw;
	}

	@Test
	public void transportFailureAndHttpErrorAreMinus2() throws Exception {
		// A free port is taken and then closed, so the request finds nothing listening there.
		ServerSocket socket = new ServerSocket(0);
		ServiceType.serviceTokenA = "http://localhost:" + socket.getLocalPort() + "/account";
		socket.close();
		assertEquals(-2, handshake());
		// A 500 status with no body also gives -2.
		HttpServer raw = rawServer(500, new byte[0]);
		try {
			assertEquals(-2, handshake());
		} finally {
			raw.stop(0);
		}
	}

	@Test
	public void emptyOrBadReplyIsMinus3() throws Exception {
		// A 200 status with an empty body gives -3.
		HttpServer raw = rawServer(200, new byte[0]);
		try {
			assertEquals(-3, handshake());
		} finally {
			raw.stop(0);
		}
		byte[] bad = new byte[40]; // a header whose checksum does not match the body
		// The offset byte stays 0, and bytes 8-11 hold x and three zero bytes, which cannot equal
		// four hex digest characters.
		bad[8] = 'x';
		raw = rawServer(200, bad);
		try {
			assertEquals(-3, handshake());
		} finally {
			raw.stop(0);
		}
	}

	@Test
	public void noDeviceIdIsMinus7WithoutRequest() throws Exception {
		// Without an ANDROID_ID the handshake fails with -7, and a lastCommand of -1 shows the
		// server got no request.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals(-7, handshake());
		assertEquals(-1, server.lastCommand());
	}
}
