/*
 * Pins down the byte layout of request frames built by RequestEncoder and of reply frames read by
 * ResponseParser. A request starts with the login ticket, holds numeric fields and a body checksum
 * in bytes 32 to 45, and carries the 3DES-encrypted JSON of its parameters from byte 64 on. A
 * reply has a 32-byte header with the result code, a checksum offset and four checksum characters,
 * then the body.
 */
package com.nd.commplatform.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FramingTest {

	@Test
	public void requestHeaderCarriesTicketCommandAppIdAndBodyChecksum() throws Exception {
		// The encoder reads these static SessionState2 fields, so they are set before the frame is
		// built.
		SessionState2.sessionActive = false;
		SessionState2.loginTicket = "T1234";
		SessionState2.appId = 100010;
		HashMap params = new HashMap();
		params.put("AA8C9A8DB19E929A", "name");
		byte[] frame = new RequestEncoder((byte) 2, (short) 3, RuntimeEnvironment.getApplication())
				.buildWithParams(params);

		assertEquals("T1234", new String(frame, 0, 5));
		// The ticket text is followed by a zero byte.
		assertEquals(0, frame[5]);
		// Bytes 32-33 hold 1 as a short, byte 34 the first constructor argument, bytes 35-36 the
		// second and bytes 42-45 the app id as an int.
		assertEquals(1, ByteConverter.bytesToShort(new byte[] { frame[32], frame[33] }));
		assertEquals(2, frame[34]);
		assertEquals(3, ByteConverter.bytesToShort(new byte[] { frame[35], frame[36] }));
		assertEquals(100010, ByteConverter.bytesToInt(Arrays.copyOfRange(frame, 42, 46)));
		byte[] body = Arrays.copyOfRange(frame, 64, frame.length);
		// Byte 37 is an offset into the hex digest of the body, and the four digest characters
		// from that offset are copied into bytes 38-41; the test expects the offset within 0 to
		// 28.
		int at = frame[37];
		assertTrue(at >= 0 && at < 29);
		assertEquals(DigestUtil.digestHex(body).substring(at, at + 4), new String(frame, 38, 4));
		// the body is the 3DES-encrypted JSON of the parameters
		JSONObject json = new JSONObject(new TripleDesCipher(BitmapUtil.getKey()).decryptToString(body));
		assertEquals("name", json.getString("AA8C9A8DB19E929A"));
	}

	/**
	 * Builds a reply: result code at bytes 3-6, offset 5 at byte 7, the four digest characters
	 * from offset 5 (or zzzz when goodSum is false) at bytes 8-11 and the body from byte 32, with
	 * the header left zero elsewhere.
	 */
	private static byte[] reply(int result, byte[] body, boolean goodSum) {
		byte[] frame = Arrays.copyOf(new byte[32], 32 + body.length);
		System.arraycopy(ByteConverter.intToBytes(result), 0, frame, 3, 4);
		frame[7] = 5;
		String sum = DigestUtil.digestHex(body).substring(5, 9);
		System.arraycopy((goodSum ? sum : "zzzz").getBytes(), 0, frame, 8, 4);
		System.arraycopy(body, 0, frame, 32, body.length);
		return frame;
	}

	@Test
	public void replyHeaderGivesResultCodeAndChecksCheckSum() {
		byte[] body = "{\"X\":\"y\"}".getBytes();
		ResponseParser ok = new ResponseParser(reply(1002, body, true));
		assertTrue(ok.isValid());
		// getSessionId returns the int at bytes 3-6, here the result code 1002.
		assertEquals(1002, ok.getSessionId());
		assertEquals("y", ok.getField("X"));
		// The same body with a checksum that does not match makes isValid false.
		assertFalse(new ResponseParser(reply(0, body, false)).isValid());
	}
}
