/*
 * Drives LKClientSFS against a local SfsGameServer that accepts one zone and one room name, and
 * checks the engine calls the client makes. EngineCalls records the client's native methods into a
 * static queue cleared before each test, and next polls it for up to five seconds. joinedClient
 * connects with pointer 77 to a server accepting zone TK and room The Lobby, and returns only
 * after the room join has reached the engine, so the other tests start from a joined client. The
 * server's received list shows the order of requests the client sent.
 */
package android.paw.appuser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.paw.PawAndroid;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.SfsGameServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LKClientSFSTest.EngineCalls.class)
public class LKClientSFSTest {

	/** Records the engine calls (natives) of LKClientSFS as they arrive on the GL thread. */
	@Implements(LKClientSFS.class)
	public static class EngineCalls {
		/**
		 * Each entry holds the call's name, the pointer as a boxed Long and, for messages, the
		 * bytes.
		 */
		static final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
		@Implementation protected void nativeRoomJoin(long p) { calls.add(new Object[] {"roomJoin", p}); }
		@Implementation protected void nativeOnObjectMessage(long p, byte[] m) { calls.add(new Object[] {"message", p, m}); }
		@Implementation protected void nativeConnectionLost(long p) { calls.add(new Object[] {"lost", p}); }
	}

	private SfsGameServer server;

	@Before
	public void startGame() {
		Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup();
		// The queue is static, so calls left from an earlier test are dropped.
		EngineCalls.calls.clear();
	}

	@After
	public void stopServer() throws Exception {
		if (server != null)
			server.close();
	}

	private LKClientSFS joinedClient() throws Exception {
		server = new SfsGameServer(0, "TK", "The Lobby");
		// 77 is the pointer the client passes back on every engine call.
		LKClientSFS client = new LKClientSFS(77);
		// The first argument, 3, is the server id, which ends up in PawAndroid.mPlatformConfig as
		// a later test checks.
		client.connectToServer(3, "localhost", server.getPort(), "liu", "pw");
		// 77L, not 77, because the pointer arrives boxed as a Long and assertArrayEquals compares
		// with equals.
		assertArrayEquals(new Object[] {"roomJoin", 77L}, next());
		return client;
	}

	private static Object[] next() throws InterruptedException {
		return EngineCalls.calls.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void connectLogsInToTKJoinsTheLobbyAndTellsTheEngine() throws Exception {
		joinedClient();
		// The client sends a handshake, logs in to zone TK and then asks to join The Lobby, in
		// that order.
		assertEquals("[handshake , login TK, joinRoom The Lobby]", server.received.toString());
		assertEquals(3, PawAndroid.mPlatformConfig.mServerId);
	}

	@Test
	public void requestGoesAsLKACTAndTheReplyReachesTheEngine() throws Exception {
		// The bytes go to the LK_ACT extension, and the server's answer reaches the engine as a
		// message.
		joinedClient().requestToServer(new byte[] {1, 2, 3});
		Object[] call = next();
		assertEquals("message", call[0]);
		assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) call[2]);
		assertTrue(server.received.contains("extension LK_ACT"));
	}

	@Test
	public void objectMessageReachesTheEngine() throws Exception {
		joinedClient();
		// A message the server sends unasked also reaches the engine, with the client's pointer
		// 77.
		server.sendObjectMessage(new byte[] {9});
		Object[] call = next();
		assertEquals(77L, call[1]);
		assertArrayEquals(new byte[] {9}, (byte[]) call[2]);
	}

	@Test
	public void droppedConnectionReachesTheEngine() throws Exception {
		joinedClient();
		// Dropping the connection on the server side gives one "lost" call with pointer 77.
		server.dropClients();
		assertArrayEquals(new Object[] {"lost", 77L}, next());
	}

	@Test
	public void refusedLoginOrJoinOrConnectionNeverJoins() throws Exception {
		// Zone mismatch: the server refuses the login to TK, so no joinRoom is sent and no engine
		// call comes within 500 ms.
		server = new SfsGameServer(0, "Other", "The Lobby");
		new LKClientSFS(1).connectToServer(1, "localhost", server.getPort(), "liu", "pw");
		assertNull(EngineCalls.calls.poll(500, TimeUnit.MILLISECONDS));
		assertEquals("[handshake , login TK]", server.received.toString());
		// Closing the server after a refused login is still reported as lost.
		server.close();
		assertEquals("lost", next()[0]);

		// Room mismatch: the login passes, the join of The Lobby is refused and roomJoin never
		// arrives.
		server = new SfsGameServer(0, "TK", "Other Room");
		new LKClientSFS(1).connectToServer(1, "localhost", server.getPort(), "liu", "pw");
		assertNull(EngineCalls.calls.poll(500, TimeUnit.MILLISECONDS));
		assertEquals("[handshake , login TK, joinRoom The Lobby]", server.received.toString());
		// The port is kept so the third case can connect to it after the server is gone.
		int port = server.getPort();
		server.close();
		assertEquals("lost", next()[0]);

		// Connecting to a closed port gives no engine call at all within 500 ms, not even "lost".
		new LKClientSFS(1).connectToServer(1, "localhost", port, "liu", "pw");
		assertNull(EngineCalls.calls.poll(500, TimeUnit.MILLISECONDS));
	}
}
