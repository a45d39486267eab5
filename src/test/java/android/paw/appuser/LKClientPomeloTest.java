/*
 * Connects an LKClientPomelo to a local PomeloGameServer and checks that both the handshake reply
 * and a later server push reach the client's listener methods. Recording overrides those methods
 * to put each JSON message into a blocking queue, so the test thread can wait for it with a
 * timeout. The server listens on a free port and is closed after each test.
 */
package android.paw.appuser;

import static org.junit.Assert.assertEquals;

import com.apk.callback.DataEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.PomeloGameServer;

@RunWith(RobolectricTestRunner.class)
public class LKClientPomeloTest {

	/** Records what reaches the client's (empty) listener methods. */
	static class Recording extends LKClientPomelo {
		/**
		 * Filled from whatever thread the client answers on and polled by the test for up to five
		 * seconds.
		 */
		final BlockingQueue<JSONObject> got = new LinkedBlockingQueue<JSONObject>();
		Recording() { super(5); }
		@Override public void responseData(JSONObject r) { got.add(r); }
		/**
		 * A push arrives as a DataEvent; only its JSON message is kept.
		 */
		@Override public void receiveData(DataEvent e) { got.add(e.getMessage()); }
	}

	private PomeloGameServer server;

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	@Test
	public void connectHandsRepliesAndPushesToItsListeners() throws Exception {
		server = new PomeloGameServer(0);
		Recording client = new Recording();
		client.connectToServer("localhost", server.getPort());
		// The first message is the reply to the handshake, with code 200.
		assertEquals(200, client.got.poll(5, TimeUnit.SECONDS).getInt("code"));
		// The server saw a handshake as the client's first message.
		assertEquals("handshake", server.received.get(0).getString("type"));
		// A push on route onChat reaches receiveData with its route intact.
		server.push(new JSONObject().put("route", "onChat"));
		assertEquals("onChat", client.got.poll(5, TimeUnit.SECONDS).getString("route"));
	}
}
