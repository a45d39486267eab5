package com.nd.commplatform.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Plain stand-in for the 91 service's account-server login, update and address-book commands
 * (AccountService step). Command 3 registers a 91 account under a name no account has and signs it
 * in; command 4 signs an account in on the handshake's ticket by password, or by the auto-login sign
 * handed out last when AutoLogin is "1" (each login hands out a new one); command 15 names the
 * version a test published (with its package under /download/), or answers as before when none is;
 * command 33 keeps the phone lists uploaded. The field names are the hidden names the SDK sends.
 */
public class ServiceCommands {
	private final CommPlatformServer server;
	private final AccountCommands accounts;
	private final CommPlatformServer.Command noUpdate;
	private final Map<String, String> signs = new HashMap<String, String>();
	private final List<String> uploads = new ArrayList<String>();
	private String version;
	private boolean mustUpdate;
	private byte[] apk;

	private ServiceCommands(CommPlatformServer server, AccountCommands accounts) {
		this.server = server;
		this.accounts = accounts;
		this.noUpdate = server.handler(15);
	}

	public static ServiceCommands register(CommPlatformServer server, AccountCommands accounts) {
		ServiceCommands s = new ServiceCommands(server, accounts);
		server.command(3, s::register);
		server.command(4, s::login);
		server.command(15, s::checkUpdate);
		server.command(33, s::contacts);
		server.serve("/download/", s::download);
		return s;
	}

	/** Publishes version with its package; mustUpdate marks it as a forced update. */
	public synchronized void publishUpdate(String version, boolean mustUpdate, byte[] apk) {
		this.version = version;
		this.mustUpdate = mustUpdate;
		this.apk = apk;
	}

	public synchronized List<String> uploads() {
		return new ArrayList<String>(uploads);
	}

	private synchronized int checkUpdate(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (version == null || version.equals(body.optString("AppVersion")))
			return noUpdate.answer(ticket, body, reply);
		if (ticket.length() > 0 && !server.isTicket(ticket))
			return 2;
		String name = body.optString("AppIdentifier");
		reply.put("AppVersion", version);
		reply.put("AppName", name);
		reply.put("MustUpdate", mustUpdate ? "1" : "2");
		reply.put("UpdateUrl", server.url() + "/download/" + name + "_" + version + ".apk");
		reply.put("SoftSize", String.valueOf(apk.length));
		reply.put("UpdateLog", "");
		return 0;
	}

	// A taken name is refused (DONE_BEFORE); a free one becomes a 91 account with the secret as its password.
	private synchronized int register(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		String name = body.optString("AA8C9A8DB19E929A");
		if (accounts.uin(name) != null)
			return AccountCommands.DONE_BEFORE;
		accounts.addAccount("1", name, body.optString("AF5435817EC7C352"));
		return login(ticket, body, reply);
	}

	// The 91 account's login (37) checks the name and password; by sign only the sign handed out last counts.
	private synchronized int login(String ticket, JSONObject body, JSONObject reply) throws Exception {
		String name = body.optString("AA8C9A8DB19E929A");
		String secret = body.optString("AF5435817EC7C352");
		if (!server.isTicket(ticket))
			return 2;
		boolean bySign = "1".equals(body.optString("AutoLogin"));
		if (bySign && !secret.equals(signs.get(name)))
			return AccountCommands.WRONG_PASSWORD;
		JSONObject login = new JSONObject().put("AccountType", "1").put("AccountName", name);
		if (!bySign)
			login.put("AccountPass", secret);
		int result = server.handler(37).answer(ticket, login, new JSONObject());
		if (result != 0)
			return result;
		String sign = UUID.randomUUID().toString();
		signs.put(name, sign);
		reply.put("AA9691", accounts.uin(name));
		reply.put("AA8C9A8DB19E929A", name);
		reply.put("B1969C94B19E929A", body.optString("B1969C94B19E929A", name));
		reply.put("BE8A8B90B390989691AC969891", sign);
		reply.put("AC9A8C8C969091B69B", ticket);
		return 0;
	}

	private synchronized int contacts(String ticket, JSONObject body, JSONObject reply) {
		if (!server.isTicket(ticket))
			return 2;
		uploads.add(body.optString("PhoneList"));
		return 0;
	}

	private void download(HttpExchange ex) throws IOException {
		byte[] data;
		synchronized (this) {
			data = apk;
		}
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
