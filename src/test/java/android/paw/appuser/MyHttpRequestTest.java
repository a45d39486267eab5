/*
 * Runs MyHttpRequest against a JDK HttpServer on a free local port and checks the native callbacks
 * it makes, which EngineCallbacks turns into lines of text in a static queue. The last two
 * constructor arguments, 7 and 8, come back unchanged as the two longs of every callback except
 * the size report. The handlers play the server: /api records method, content type, two headers
 * and body and answers with a ret_code, /list echoes its query, /pak answers a Range request from
 * a ten-digit text, and /short promises more bytes than it sends. seen carries what the server got
 * to the test thread, and next takes the callbacks in the order they came.
 */
package android.paw.appuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyrenor.lucku.AndroidThreeKingdomsActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyHttpRequestTest.EngineCallbacks.class)
public class MyHttpRequestTest {

	/** Records the engine callbacks (native methods of MyHttpRequest) as text. */
	@Implements(MyHttpRequest.class)
	public static class EngineCallbacks {
		/**
		 * Static, so setUp clears it before each test.
		 */
		static final BlockingQueue<String> calls = new LinkedBlockingQueue<String>();

		@Implementation
		public static void didDataRequestFinish(byte[] data, int dataLen, long d, long c) {
			// Only the first dataLen bytes are decoded, the length the request reports.
			calls.add("data " + new String(data, 0, dataLen, StandardCharsets.UTF_8) + " " + d + " " + c);
		}

		@Implementation
		public static void didJsonRequestFinish(String json, long d, long c) {
			calls.add("json " + json + " " + d + " " + c);
		}

		@Implementation
		public static void didRequestDataForSize(int size, int expectedSize, long d, long c) {
			// Records progress as bytes received over bytes expected; the two longs are left out.
			calls.add("size " + size + "/" + expectedSize);
		}

		@Implementation
		public static void didRequestFail(String error, long d, long c) {
			calls.add("fail " + error + " " + d + " " + c);
		}

		@Implementation
		public static void didFileDownloadFinish(long d, long c) {
			calls.add("done " + d + " " + c);
		}
	}

	private HttpServer server;
	private String url;
	/**
	 * Written from the server's handler threads and read by the test thread.
	 */
	private final Map<String, String> seen = new ConcurrentHashMap<String, String>();

	@Before
	public void setUp() throws IOException {
		Robolectric.buildActivity(AndroidThreeKingdomsActivity.class).setup();
		EngineCallbacks.calls.clear();
		// Port 0 lets the system pick a free port, used in url below.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/api", ex -> {
			seen.put("method", ex.getRequestMethod());
			seen.put("type", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
			// Both header values are joined, so "12" shows X-A was 1 and X-B was 2.
			seen.put("headers", ex.getRequestHeaders().getFirst("X-A") + ex.getRequestHeaders().getFirst("X-B"));
			seen.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// A body containing "bad" gets ret_code 0101 with ret_msg "refused"; any other body
			// gets 0000.
			reply(ex, 200, seen.get("body").contains("bad") ? "{\"ret_code\":\"0101\",\"ret_msg\":\"refused\"}"
					: "{\"ret_code\":\"0000\"}");
		});
		server.createContext("/list", ex -> reply(ex, 200, "list?" + ex.getRequestURI().getQuery()));
		server.createContext("/pak", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			seen.put("range", String.valueOf(range));
			// "bytes=4-" is cut from index 6 to one before the end, leaving "4", and the reply is
			// the text from there, "456789", with status 206.
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			reply(ex, 206, "0123456789".substring(from));
		});
		server.createContext("/short", ex -> {
			// The headers promise 90001 bytes, only 30000 zero bytes are written and the exchange
			// is closed, so the client sees the reply end early.
			ex.sendResponseHeaders(200, 90001);
			ex.getResponseBody().write(new byte[30000]);
			ex.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The exact length is sent, so the client knows where each body ends.
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String next() throws InterruptedException {
		// Fails the test if no callback arrives within ten seconds, so a missing call cannot hang
		// the run.
		String call = EngineCallbacks.calls.poll(10, TimeUnit.SECONDS);
		assertTrue("engine callback", call != null);
		return call;
	}

	@Test
	public void jsonRequestSendsBodyAndAllHeaders() throws Exception {
		MyHttpRequest request = new MyHttpRequest(url + "/api", "{\"user\":\"a\"}", 1, 7, 8);
		request.addHeadParameter("X-A", "1");
		request.addHeadParameter("X-B", "2");
		request.execute();
		// A ret_code of 0000 brings the whole JSON reply back through didJsonRequestFinish.
		assertEquals("json {\"ret_code\":\"0000\"} 7 8", next());
		assertEquals("POST", seen.get("method"));
		assertEquals("application/json", seen.get("type"));
		// Both added headers reached the server.
		assertEquals("12", seen.get("headers"));
		assertEquals("{\"user\":\"a\"}", seen.get("body"));
	}

	@Test
	public void jsonReplyWithAnErrorCodeFails() throws Exception {
		new MyHttpRequest(url + "/api", "{\"user\":\"bad\"}", 1, 7, 8).execute();
		// A ret_code other than 0000 becomes a failure whose text is ret_msg.
		assertEquals("fail refused 7 8", next());
	}

	@Test
	public void dataRequestSendsAllParameters() throws Exception {
		MyHttpRequest request = new MyHttpRequest(url + "/list", 1, 7, 8);
		// In GET mode the parameters go into the query in the order they were added, giving
		// a=1&b=2.
		request.setHttpMethodGet();
		request.addParameter("a", "1");
		request.addParameter("b", "2");
		request.execute();
		// The /list reply "list?a=1&b=2" comes back through didDataRequestFinish.
		assertEquals("data list?a=1&b=2 7 8", next());
	}

	@Test
	public void downloadResumesAfterTheBytesOnDisk() throws Exception {
		File pak = File.createTempFile("res", ".pak");
		FileOutputStream out = new FileOutputStream(pak);
		out.write("0123".getBytes(StandardCharsets.UTF_8));
		out.close();
		// The JSON body names the target file and how many bytes it already holds; now_size 4
		// matches the "0123" written above.
		MyHttpRequest request = new MyHttpRequest(url + "/pak",
				"{\"pack_name\":\"" + pak.getAbsolutePath() + "\",\"now_size\":4}", 0, 7, 8);
		request.setIsWriteResponseToFile(true);
		request.execute();
		// The server sends the remaining "456789", six of six expected: the size report counts
		// this reply only, not the file's total of ten.
		assertEquals("size 6/6", next());
		assertEquals("done 7 8", next());
		// The Range header starts at now_size, so the download resumes at byte 4.
		assertEquals("bytes=4-", seen.get("range"));
		// The new bytes are appended after those already in the file.
		assertEquals("0123456789", new String(Files.readAllBytes(pak.toPath()), StandardCharsets.UTF_8));
		pak.delete();
	}

	@Test
	public void addFileSendsTheFileAndAFileThatCannotBeReadFails() throws Exception {
		File file = File.createTempFile("upload", ".bin");
		Files.write(file.toPath(), "file bytes".getBytes(StandardCharsets.UTF_8));
		MyHttpRequest request = new MyHttpRequest(url + "/api", 1, 7, 8);
		// addFile sends the file's bytes as the body, typed application/octet-stream.
		request.addFile("file", file.getAbsolutePath());
		request.execute();
		assertEquals("json {\"ret_code\":\"0000\"} 7 8", next());
		assertEquals("application/octet-stream", seen.get("type"));
		assertEquals("file bytes", seen.get("body"));
		// Deleting the file makes the second request's addFile point at a missing path.
		file.delete();
		seen.clear();
		MyHttpRequest missing = new MyHttpRequest(url + "/api", 1, 7, 8);
		missing.addFile("file", file.getAbsolutePath());
		missing.execute();
		// The failure text is the file's path, and no request reached the server, so seen stays
		// empty.
		assertEquals("fail " + file.getAbsolutePath() + " 7 8", next());
		assertTrue(seen.isEmpty());
	}

	@Test
	public void replyCutShortFailsForDownloadsAndData() throws Exception {
		File pak = File.createTempFile("res", ".pak");
		MyHttpRequest download = new MyHttpRequest(url + "/short",
				"{\"pack_name\":\"" + pak.getAbsolutePath() + "\",\"now_size\":0}", 0, 7, 8);
		download.setIsWriteResponseToFile(true);
		download.execute();
		String call;
		// A download reports size progress while bytes arrive; those lines are skipped until the
		// next callback of another kind.
		while ((call = next()).startsWith("size "))
			;
		// The failure names the bytes received, 30000, against the 90001 promised.
		assertEquals("fail reply cut short: 30000 of 90001 bytes 7 8", call);
		// A plain data request to /short fails with the same text.
		new MyHttpRequest(url + "/short", 0, 7, 8).execute();
		assertEquals("fail reply cut short: 30000 of 90001 bytes 7 8", next());
		pak.delete();
	}

	@Test
	public void failedRequestReachesTheEngine() throws Exception {
		new MyHttpRequest(url + "/missing", 0, 7, 8).execute();
		// A 404 fails with the status code and its reason phrase.
		assertEquals("fail HTTP 404 Not Found 7 8", next());
	}
}
