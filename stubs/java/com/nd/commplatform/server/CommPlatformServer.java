package com.nd.commplatform.server;

import com.nd.commplatform.account.BitmapUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

/**
 * Plain stand-in for the 91 SDK's sign-in and billing service, listening on localhost. It is
 * pointed at by ServiceType's addresses (/account, /content/, /version).
 *
 * /account takes the SDK's request frame: a 64-byte header (session ticket at 0..31, sequence at
 * 32..33, body encryption flag at 34, command at 35..36, checksum offset at 37, four checksum
 * characters of the body's MD5 hex at 38..41, app id at 42..45, little-endian) and a JSON body,
 * 3DES-encrypted (key BitmapUtil.getKey()) when the flag asks for it. It answers with a 32-byte
 * header (flag at 0, version at 1..2, result code at 3..6, checksum offset at 7, checksum at 8..11)
 * and a JSON body. The JSON field names are the hidden names the SDK sends, as they stand.
 * Each command is a Command registered under its number; later parts add theirs. The server keeps
 * the user signed in on each ticket (signIn); logout (100) signs the ticket's user out.
 */
public class CommPlatformServer {
	/** Answers one command: fills reply and returns the result code. */
	public interface Command {
		int answer(String ticket, JSONObject body, JSONObject reply) throws Exception;
	}

	private static final String CLIENT_ID = "AF8A9DB49A86";

	private final HttpServer server;
	private final Random random = new Random();
	private final Map<Integer, Command> commands = new HashMap<Integer, Command>();
	private final Set<String> clientIds = new HashSet<String>();
	private final Set<String> tickets = new HashSet<String>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, String> contents = new HashMap<String, String>();
	private String version = "1";
	private int lastCommand = -1;
	/** The account commands registered here, where the social users are accounts too; null before. */
	AccountCommands accounts;

	public CommPlatformServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/account", this::account);
		server.createContext("/version", this::version);
		server.createContext("/content/", this::content);
		commands.put(1, this::handshake);
		commands.put(100, (ticket, body, reply) -> signIn(ticket, null) ? 0 : 2);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void command(int id, Command command) {
		commands.put(id, command);
	}
	public synchronized Command handler(int id) { return commands.get(id); }

	/** Serves path with handler (the parts that publish files). */
	public void serve(String path, com.sun.net.httpserver.HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** The value of the request's query parameter name, or "". */
	static String query(HttpExchange ex, String name) {
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.startsWith(name + "="))
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}

	/** Answers a web page request with html, or with 403 where it is null (no session). */
	static void page(HttpExchange ex, String html) throws IOException {
		readAll(ex.getRequestBody());
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		send(ex, html == null ? 403 : 200, (html == null ? "not signed in" : html).getBytes(StandardCharsets.UTF_8));
	}

	public synchronized int lastCommand() {
		return lastCommand;
	}

	/** Publishes an address list under name; /version then names it with its version. */
	public synchronized void publishAddresses(String ver, String name, String json) {
		version = ver;
		contents.put(name, json);
	}

	public synchronized boolean isTicket(String ticket) {
		return tickets.contains(ticket);
	}

	/** Signs the user uin in on ticket (null signs it out); false for a ticket not handed out. */
	public synchronized boolean signIn(String ticket, String uin) {
		if (uin == null)
			users.remove(ticket);
		else
			users.put(ticket, uin);
		return tickets.contains(ticket);
	}

	/** The uin of the user signed in on ticket, or null. */
	public synchronized String user(String ticket) {
		return tickets.contains(ticket) ? users.get(ticket) : null;
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	// Command 1: a client without a client id this server handed out gets 1002 and a new id; a
	// stale session ticket gets 2; otherwise a new ticket and the session fields.
	private synchronized int handshake(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (ticket.length() > 0 && !tickets.contains(ticket))
			return 2;
		String clientId = body.optString(CLIENT_ID, null);
		if (clientId == null || !clientIds.contains(clientId)) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			clientIds.add(clientId);
			reply.put(CLIENT_ID, clientId);
			return 1002;
		}
		String newTicket = token();
		tickets.add(newTicket);
		reply.put("AC9A8C8C969091B69B", newTicket);
		reply.put("AC9A8D899A8DAB96929A", token());
		reply.put("AC9A8D89969C9AAF9790919A", token());
		reply.put("BE8F8FB19E929A", token());
		return 0;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static String md5Hex(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static int readInt(byte[] b, int at, int len) {
		int v = 0;
		for (int i = len - 1; i >= 0; i--)
			v = (v << 8) | (b[at + i] & 0xFF);
		return v;
	}

	// 3DES/CBC with the key zero-padded to 24 bytes and its first 8 bytes as IV, applied once for
	// flags 1, 2 and 4 and twice for flag 3.
	private static byte[] crypt(int mode, int flag, byte[] data) throws Exception {
		byte[] key = Arrays.copyOf(BitmapUtil.getKey().getBytes(StandardCharsets.UTF_8), 24);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)),
				new IvParameterSpec(Arrays.copyOf(key, 8)));
		int times = flag == 0 ? 0 : (flag == 3 ? 2 : 1);
		for (int i = 0; i < times; i++)
			data = cipher.doFinal(data);
		return data;
	}

	private void account(HttpExchange ex) throws IOException {
		byte[] frame = readAll(ex.getRequestBody());
		try {
			if (frame.length < 64)
				throw new IllegalArgumentException("short frame");
			int flag = frame[34];
			int command = readInt(frame, 35, 2);
			byte[] body = Arrays.copyOfRange(frame, 64, frame.length);
			JSONObject json = new JSONObject();
			if (body.length > 0) {
				int at = frame[37];
				String sum = new String(frame, 38, 4, StandardCharsets.US_ASCII);
				if (!md5Hex(body).substring(at, at + 4).equalsIgnoreCase(sum))
					throw new IllegalArgumentException("bad checksum");
				json = new JSONObject(new String(crypt(Cipher.DECRYPT_MODE, flag, body), StandardCharsets.UTF_8));
			}
			int end = 0;
			while (end < 32 && frame[end] != 0)
				end++;
			String ticket = new String(frame, 0, end, StandardCharsets.US_ASCII);
			Command handler;
			synchronized (this) {
				lastCommand = command;
				handler = commands.get(command);
			}
			if (handler == null)
				throw new IllegalArgumentException("unknown command " + command);
			JSONObject reply = new JSONObject();
			int result = handler.answer(ticket, json, reply);
			byte[] out = crypt(Cipher.ENCRYPT_MODE, flag, reply.toString().getBytes(StandardCharsets.UTF_8));
			byte[] head = new byte[32];
			head[0] = (byte) flag;
			head[1] = 1;
			for (int i = 0; i < 4; i++)
				head[3 + i] = (byte) (result >> (8 * i));
			int at = random.nextInt(29);
			head[7] = (byte) at;
			System.arraycopy(md5Hex(out).substring(at, at + 4).getBytes(StandardCharsets.US_ASCII), 0, head, 8, 4);
			byte[] data = Arrays.copyOf(head, 32 + out.length);
			System.arraycopy(out, 0, data, 32, out.length);
			send(ex, 200, data);
		} catch (Exception e) {
			send(ex, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void version(HttpExchange ex) throws IOException {
		readAll(ex.getRequestBody());
		StringBuilder json = new StringBuilder("{\"Ver\":").append(JSONObject.quote(version));
		synchronized (this) {
			if (!contents.isEmpty())
				json.append(",\"Data\":").append(JSONObject.quote(contents.keySet().iterator().next()));
		}
		send(ex, 200, json.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	private void content(HttpExchange ex) throws IOException {
		readAll(ex.getRequestBody());
		String name = ex.getRequestURI().getPath().substring("/content/".length());
		String json;
		synchronized (this) {
			json = contents.get(name);
		}
		if (json == null)
			send(ex, 404, new byte[0]);
		else
			send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
	}
}
