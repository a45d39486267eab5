package com.brarofen.payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in (README "Stand-ins") for the Wandoujia update server, on this machine (localhost, a
 * free port). POST /pay/config/update with resource=p3 or p4local answers the newest published
 * version of the Wandoujia app and where to download it: {"version", "url"}; GET /download serves
 * the published package bytes. Any other request gets 404.
 */
public class UpdateServer {

	private final HttpServer mServer;
	private final String mVersion;
	private final byte[] mPackage;

	public UpdateServer(String version, byte[] pkg) throws IOException {
		mVersion = version;
		mPackage = pkg;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
	}

	public String getUrl() {
		return "http://localhost:" + mServer.getAddress().getPort();
	}

	public String getUpdateCheckUrl() {
		return getUrl() + "/pay/config/update";
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		if ("POST".equals(exchange.getRequestMethod()) && "/pay/config/update".equals(path)) {
			String form = read(exchange.getRequestBody());
			if (("&" + form + "&").matches(".*&resource=(p3|p4local)&.*")) {
				body = ("{\"version\":\"" + mVersion + "\",\"url\":\"" + getUrl() + "/download\"}")
						.getBytes("UTF-8");
			}
		} else if ("GET".equals(exchange.getRequestMethod()) && "/download".equals(path)) {
			body = mPackage;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
		exchange.close();
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		return out.toString("UTF-8");
	}
}
