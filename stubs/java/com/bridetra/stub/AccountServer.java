package com.bridetra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the bridetra SDK's account server (a sign-in service), on this machine only.
 * Takes the SDK's requests (a JSON body, DeviceInfoProvider) at /gamesdk/<request> and answers
 * in JSON with errcode 0 and the fields of the SDK's result classes, or the error codes the
 * screens handle: 1003 wrong password, 1004 session invalid, 1008 verify code wrong or expired,
 * 1010 name taken, 1011 no such user, 1012 phone bound to another user, 1013 the SMS register
 * text has not reached the gateway yet, 1005 kubi balance too low, 1006 card not taken. The
 * start-up request (init) answers the gateway numbers and the register text's format; a text
 * handed to the gateway (receiveSms, as a phone's SMS would come) lets registerLogin with that
 * text create a user with a name and password of the server's own. Users
 * live in memory; no money is ever paid in, a recharge record comes only from a caller's own
 * credit(). Pay requests: the channel list, kubi spent on a game order or exchanged for game coins
 * (from credited kubi only), card orders (kept as pending, never paid) and the bank card page
 * (GET /gamesdk/bankCardPay, which takes no payment).
 * Run alone: java com.bridetra.stub.AccountServer [port] (default 8460, the bridetra_server setting).
 */
public class AccountServer implements HttpHandler {
	private static final long CODE_LIFETIME = 10 * 60 * 1000;

	private static class User {
		String userId, name, password, phone = "";
		int loginType = 1;
		long balance;
		List<JSONObject> records = new ArrayList<JSONObject>();
	}

	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** phone to {code, access time} */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	/** The SMS gateway: its numbers (China Mobile, Unicom, Telecom, any) and the texts it has. */
	private static final String[] GATEWAYS = { "1065800001", "1065500001", "1065900001", "1065700001" };
	private static final String SMS_FORMAT = "REG#%s#%s#%s";
	private final List<String> smsTexts = new ArrayList<String>();
	private final Random random = new Random();
	private HttpServer server;
	private int lastUserId = 10000;

	/** Listens on 127.0.0.1:port (0: a free port). */
	public AccountServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A recharge of amount for the named user, with its record. */
	public synchronized void credit(String name, long amount) throws JSONException {
		User u = users.get(name);
		u.balance += amount;
		u.records.add(new JSONObject().put("time", String.valueOf(System.currentTimeMillis()))
				.put("amount", String.valueOf(amount)).put("type", "recharge"));
	}

	/** An SMS to the gateway number to; a register text in the format is kept for registerLogin. */
	public synchronized void receiveSms(String to, String text) {
		if (Arrays.asList(GATEWAYS).contains(to) && text.matches(SMS_FORMAT.replace("%s", "[^#]*"))) {
			smsTexts.add(text);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().endsWith("/bankCardPay")) {
			bankCardPage(exchange);
			return;
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) buf.write(b, 0, n);
		String path = exchange.getRequestURI().getPath();
		JSONObject reply;
		try {
			reply = answer(path.substring(path.lastIndexOf('/') + 1), new JSONObject(buf.toString("UTF-8")));
		} catch (JSONException e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] out = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The bank card page for an order: it shows the order; no card is ever charged here. */
	private void bankCardPage(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String html = "<html><body><p>" + (query == null ? "" : query.replace("<", "&lt;").replace("&", "<br>"))
				+ "</p><p>Bank card payment is not available on this stand-in server.</p></body></html>";
		byte[] out = html.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** A channel: id, the amounts it takes, the card number and password lengths (cards only). */
	private static JSONObject channel(String id, String amounts, String numberRule, String passwordRule)
			throws JSONException {
		JSONObject c = new JSONObject().put("channelid", id).put("amounts", new JSONArray(amounts.split(" ")));
		if (numberRule != null) {
			c.put("cardrules", new JSONArray().put(numberRule).put(passwordRule));
		}
		return c;
	}

	private JSONObject channels(User u, JSONObject req) throws JSONException {
		JSONArray list = new JSONArray().put(channel("1", "10 20 30 50 100", "17,15", "18,19"))
				.put(channel("4", "5 10 15 30", "15", "8")).put(channel("101", "0", null, null))
				.put(channel("103", "0", null, null)).put(channel("106", "0", null, null));
		return new JSONObject().put("errcode", 0).put("balance", String.valueOf(u.balance)).put("coinname", "")
				.put("exchangeratio", req.optString("exchangeratio")).put("defaultchannel", "").put("notice", "")
				.put("channels", list);
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("errcode", code).put("errmsg", message);
	}

	private JSONObject login(User u, String flag) throws JSONException {
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, u.userId);
		return new JSONObject().put("errcode", 0).put("userid", u.userId).put("username", u.name)
				.put("sessionid", session).put("token", UUID.randomUUID().toString().replace("-", ""))
				.put("time", String.valueOf(System.currentTimeMillis())).put("phone", u.phone).put("flag", flag)
				.put("verifyimageurl", "");
	}

	private User byId(String userId) {
		for (User u : users.values()) {
			if (u.userId.equals(userId)) return u;
		}
		return null;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (phone.length() > 0 && phone.equals(u.phone)) return u;
		}
		return null;
	}

	private JSONObject newCode(String phone) throws JSONException {
		String code = String.valueOf(100000 + random.nextInt(900000));
		String time = String.valueOf(System.currentTimeMillis());
		codes.put(phone, new String[] { code, time });
		return new JSONObject().put("errcode", 0).put("verifycode", code).put("phone", phone).put("accesstime", time);
	}

	private boolean codeValid(String phone, JSONObject req) {
		String[] c = codes.get(phone);
		return c != null && c[0].equals(req.optString("verifycode")) && c[1].equals(req.optString("accesstime"))
				&& System.currentTimeMillis() - Long.parseLong(c[1]) < CODE_LIFETIME;
	}

	private synchronized JSONObject answer(String request, JSONObject req) throws JSONException {
		String name = req.optString("username");
		if (request.equals("login") || request.equals("baiduLogin")) {
			User u = users.get(name);
			if (u == null) return error(1011, "no such user");
			if (!u.password.equals(req.optString("password"))) return error(1003, "wrong password");
			return login(u, "1");
		}
		if (request.equals("register")) {
			if (users.containsKey(name)) return error(1010, "name taken");
			User u = new User();
			u.userId = String.valueOf(++lastUserId);
			u.name = name;
			u.password = req.optString("password");
			users.put(name, u);
			return login(u, "0");
		}
		if (request.equals("thirdLogin")) {
			if (req.optString("accesstoken").length() == 0) return error(1003, "no token");
			String key = req.optString("logintype") + ":" + req.optString("uid");
			User u = users.get(key);
			if (u == null) {
				u = new User();
				u.userId = String.valueOf(++lastUserId);
				u.name = key;
				u.password = UUID.randomUUID().toString();
				u.loginType = Integer.parseInt(req.optString("logintype"));
				users.put(key, u);
			}
			return login(u, "1");
		}
		if (request.equals("findPassword")) {
			User u = users.get(name);
			if (u == null) return error(1011, "no such user");
			return new JSONObject().put("errcode", 0).put("status", u.phone.length() > 0 ? 1 : 2).put("phone", u.phone);
		}
		if (request.equals("init")) {
			return new JSONObject().put("errcode", 0).put("strategy", "0").put("cmcc", GATEWAYS[0])
					.put("cucc", GATEWAYS[1]).put("ctcc", GATEWAYS[2]).put("all", GATEWAYS[3]).put("format", SMS_FORMAT);
		}
		if (request.equals("registerLogin")) {
			if (!smsTexts.remove(req.optString("msg"))) return error(1013, "not registered yet");
			User u = new User();
			u.userId = String.valueOf(++lastUserId);
			u.name = "sms" + u.userId;
			u.password = String.valueOf(100000 + random.nextInt(900000));
			users.put(u.name, u);
			return login(u, "0").put("account", u.name).put("password", u.password);
		}
		User u = byId(req.optString("userid"));
		if (u == null || !u.userId.equals(sessions.get(req.optString("sessionid")))) {
			return error(1004, "session invalid");
		}
		String phone = req.optString("phone");
		if (request.equals("sessionLogin")) {
			return login(u, "1");
		}
		if (request.equals("getVerifyCode")) {
			User owner = byPhone(phone);
			if (owner != null && owner != u) return error(1012, "phone bound");
			return newCode(phone);
		}
		if (request.equals("getBoundPhoneCode")) {
			if (!phone.equals(u.phone)) return error(1011, "not the bound phone");
			return newCode(phone);
		}
		if (request.equals("checkVerifyCode")) {
			return codeValid(u.phone, req) ? new JSONObject().put("errcode", 0) : error(1008, "code invalid");
		}
		if (request.equals("bindPhone") || request.equals("modifyBindPhone")) {
			if (!codeValid(phone, req)) return error(1008, "code invalid");
			User owner = byPhone(phone);
			if (owner != null && owner != u) return error(1012, "phone bound");
			u.phone = phone;
			codes.remove(phone);
			return new JSONObject().put("errcode", 0);
		}
		if (request.equals("modifyPassword")) {
			if (!u.password.equals(req.optString("oldpassword"))) return error(1003, "wrong password");
			u.password = req.optString("newpassword");
			return new JSONObject().put("errcode", 0);
		}
		if (request.equals("checkKubiRemain")) {
			return new JSONObject().put("errcode", 0).put("kubibalance", String.valueOf(u.balance));
		}
		if (request.equals("askRechargeLog")) {
			return new JSONObject().put("errcode", 0).put("username", u.name)
					.put("kubibalance", String.valueOf(u.balance)).put("records", new JSONArray(u.records));
		}
		if (request.equals("queryPayChannelDetail")) {
			return channels(u, req);
		}
		if (request.equals("kubiToGameMoney")) {
			long amount = Math.round(Double.parseDouble(req.optString("amount", "0")));
			if (amount <= 0 || amount > u.balance) return error(1005, "kubi balance too low");
			u.balance -= amount;
			u.records.add(new JSONObject().put("time", String.valueOf(System.currentTimeMillis()))
					.put("amount", String.valueOf(-amount)).put("type", "pay").put("orderid", req.optString("orderid")));
			return new JSONObject().put("errcode", 0).put("sessionid", req.optString("sessionid"));
		}
		if (request.equals("gameOrder")) {
			if (req.optString("cardnumber").length() == 0 || req.optString("cardpassword").length() == 0) {
				return error(1006, "card not taken");
			}
			u.records.add(new JSONObject().put("time", String.valueOf(System.currentTimeMillis()))
					.put("amount", req.optString("cardamount")).put("type", "card").put("status", "pending")
					.put("orderid", req.optString("orderid")));
			return new JSONObject().put("errcode", 0).put("orderid", req.optString("orderid"));
		}
		return error(1000, "unknown request " + request);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8460;
		new AccountServer().start(port);
		System.out.println("bridetra account server on 127.0.0.1:" + port);
	}
}
