package com.nd.commplatform.server;

import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain stand-in for the 91 service's account and session commands (below 100), registered on a
 * CommPlatformServer by register(). It keeps accounts, the account logged in on each session
 * ticket, the accounts used on each device, profiles, portraits, icons and phone bindings in
 * memory, and answers each command from what the request sends, with the fields the SDK's parsers
 * read. A ticket the handshake did not hand out gets 2 (session lost), while the update check (15),
 * which comes before the handshake, also takes none; a command that needs a
 * user on a ticket where none is logged in gets NOT_LOGGED_IN. The users of the social commands are
 * accounts here too (under their uin, with their nickname and sex). /web/usercenter serves the user
 * center of a session: a plain page with its user's nickname, name and uin.
 */
public class AccountCommands {
	public static final int NOT_LOGGED_IN = 3;
	public static final int NO_ACCOUNT = 10;
	public static final int WRONG_PASSWORD = 11;
	public static final int WRONG_CODE = 12;
	public static final int NO_PHONE = 13;
	public static final int DONE_BEFORE = 14;
	static final String NO_PICTURE = "ffffffffffffffffffffffffffffffff";
	private static final String SMS_NUMBER = "1065800091";
	private static final String DEVICE_KEY = "B6B2BAB6";
	private static final String TICKET_KEY = "AC9A8C8C969091B69B";
	private static final String ACCOUNT_LIST_KEY = "BE9C9C908A918BB3968C8B";
	/** The third platforms this service logs in through: type and name. */
	private static final String[][] PLATFORMS = { { "3", "sina" }, { "4", "qq" }, { "5", "renren" } };
	/** The modules this service offers each app. */
	private static final int[] MODULES = { 1, 2, 3, 4 };

	/** One account of the service. */
	public static class Account {
		final String uin;
		final String type;
		final String name;
		String password;
		String phone;
		byte[] portrait;
		boolean drew;
		final JSONObject profile = new JSONObject();
		final JSONObject settings = new JSONObject();

		Account(String uin, String type, String name, String password) throws org.json.JSONException {
			this.uin = uin;
			this.type = type;
			this.name = name;
			this.password = password;
			born(null);
		}

		/** The birth date of the profile: year, month and day, each "0" while it is not known. */
		void born(LocalDate date) throws org.json.JSONException {
			profile.put("BornYear", date == null ? "0" : String.valueOf(date.getYear()))
					.put("BornMonth", date == null ? "0" : String.valueOf(date.getMonthValue()))
					.put("BornDay", date == null ? "0" : String.valueOf(date.getDayOfMonth()));
		}
	}

	private final CommPlatformServer server;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> loggedIn = new HashMap<String, Account>();
	private final Map<String, String> ticketDevices = new HashMap<String, String>();
	private final Map<String, List<Account>> deviceAccounts = new HashMap<String, List<Account>>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> icons = new HashMap<String, byte[]>();

	private AccountCommands(CommPlatformServer server) {
		this.server = server;
	}

	/** Registers the account commands on server and returns the state they share. */
	public static AccountCommands register(CommPlatformServer server) {
		final AccountCommands a = new AccountCommands(server);
		server.accounts = a;
		server.serve("/web/usercenter", ex -> {
			String page = null;
			synchronized (a) {
				Account user = a.user(CommPlatformServer.query(ex, "SessionId"));
				if (user != null)
					page = "<html><body><h1>" + user.profile.optString("NickName") + "</h1><p>" + user.name + " ("
							+ user.uin + ")</p></body></html>";
			}
			CommPlatformServer.page(ex, page);
		});
		final CommPlatformServer.Command handshake = server.handler(1);
		server.command(1, (ticket, body, reply) -> {
			int result = handshake.answer(ticket, body, reply);
			if (result == 0)
				a.remember(reply.getString(TICKET_KEY), body.optString(DEVICE_KEY));
			return result;
		});
		server.command(5, a::changePassword);
		server.command(7, a::phoneInfo);
		server.command(8, a::updateUserInfo);
		server.command(9, a::emotion);
		server.command(10, a::userSetting);
		server.command(11, a::userInfo);
		server.command(12, a::uploadPortrait);
		server.command(13, a::photo);
		server.command(14, (t, body, reply) -> a.icon(t, body.optString("AppId"), body, reply, "IconData"));
		server.command(15, a::checkUpdate);
		server.command(18, a::userName);
		server.command(19, a::info);
		server.command(20, a::userList);
		server.command(21, a::passwordLogin);
		server.command(24, a::platformUsers);
		server.command(32, a::oauthUrl);
		server.command(34, a::bindDefault91);
		server.command(37, a::login);
		server.command(38, a::accountList);
		server.command(39, a::platformList);
		server.command(40, (t, body, reply) -> a.user(t) != null ? 0 : a.check(t));
		server.command(42, a::bind);
		server.command(43, a::platformLogin);
		server.command(52, (t, body, reply) -> a.icon(t, body.optString("Id"), body, reply, "IconData"));
		server.command(53, a::modules);
		server.command(54, a::productNum);
		server.command(55, a::bindStatus);
		server.command(56, (t, body, reply) -> {
			if (!server.isTicket(t))
				return 2;
			a.sendSms(body.optString("PhoneNo"));
			return 0;
		});
		server.command(59, a::verifyCode);
		server.command(60, a::phoneReset);
		server.command(61, a::bindPhone);
		server.command(62, a::resetPassword);
		server.command(63, a::lottery);
		server.command(64, a::accountInfo);
		server.command(65, a::bindCode);
		server.command(92, a::deviceAccounts);
		return a;
	}

	/** Adds an account and returns its uin. */
	public synchronized String addAccount(String type, String name, String password) throws Exception {
		Account account = new Account(String.valueOf(10001 + accounts.size()), type, name, password);
		account.profile.put("NickName", name);
		accounts.put(name, account);
		return account.uin;
	}

	/** Makes a user of the social commands an account of its own uin (named so) with that profile. */
	synchronized void addUser(String uin, String nick, int gender, LocalDate born) {
		if (byUin(uin) != null)
			return;
		Account account;
		try {
			account = new Account(uin, "1", uin, null);
			account.profile.put("NickName", nick).put("Sex", String.valueOf(gender));
			account.born(born);
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
		accounts.put(uin, account);
	}

	/** Publishes an image under an icon or app id. */
	public synchronized void putIcon(String id, byte[] png) {
		icons.put(id, png);
	}

	/** Sends phone a new verify code by SMS, and returns it (the text the phone receives). */
	public synchronized String sendSms(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		return code;
	}

	/** The code last sent to phone and not used yet, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	public synchronized String password(String name) {
		return accounts.containsKey(name) ? accounts.get(name).password : null;
	}

	public synchronized String uin(String name) {
		return accounts.containsKey(name) ? accounts.get(name).uin : null;
	}

	public synchronized String phone(String name) {
		return accounts.get(name).phone;
	}

	private synchronized void remember(String ticket, String device) {
		ticketDevices.put(ticket, device);
	}

	private int check(String ticket) {
		return server.isTicket(ticket) ? NOT_LOGGED_IN : 2;
	}

	private Account user(String ticket) {
		Account user = loggedIn.get(ticket);
		return user != null && user.uin.equals(server.user(ticket)) ? user : null;
	}

	private Account byUin(String uin) {
		for (Account account : accounts.values())
			if (account.uin.equals(uin))
				return account;
		return null;
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static boolean on(JSONObject body, String key) {
		return !"0".equals(body.optString(key, "1"));
	}

	private synchronized int changePassword(String ticket, JSONObject body, JSONObject reply) {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		if (body.has("OldPassword") && !body.optString("OldPassword").equals(user.password))
			return WRONG_PASSWORD;
		user.password = body.optString("NewPassword");
		return 0;
	}

	private synchronized int phoneInfo(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		reply.put("HasPhoneNum", user.phone == null ? "0" : "1");
		reply.put("UserName", user.name);
		reply.put("SmsServerPhoneNum", SMS_NUMBER);
		return 0;
	}

	private synchronized int updateUserInfo(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		for (String key : new String[] { "NickName", "BornYear", "BornMonth", "BornDay", "Sex", "Province", "City",
				"TrueName" })
			if (body.has(key))
				user.profile.put(key, body.get(key));
		return 0;
	}

	private synchronized int emotion(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		user.profile.put("Emotion", body.optString("Emotion"));
		return 0;
	}

	/** The profile fields of account that the three Get flags of body ask for. */
	private JSONObject profile(Account account, JSONObject body) throws Exception {
		JSONObject out = new JSONObject().put("Uin", account.uin);
		for (Iterator<String> keys = account.profile.keys(); keys.hasNext();) {
			String key = keys.next();
			boolean wanted = key.equals("Point") ? on(body, "GetPoint")
					: key.equals("Emotion") ? on(body, "GetEmotion") : on(body, "GetBaseInfo");
			if (wanted)
				out.put(key, String.valueOf(account.profile.get(key)));
		}
		out.put("CheckSum", account.portrait == null ? NO_PICTURE : md5(account.portrait));
		return out;
	}

	private synchronized int userInfo(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (user(ticket) == null)
			return check(ticket);
		Account account = byUin(body.optString("Uin"));
		if (account == null)
			return NO_ACCOUNT;
		JSONObject info = profile(account, body);
		for (Iterator<String> keys = info.keys(); keys.hasNext();) {
			String key = keys.next();
			reply.put(key, info.get(key));
		}
		return 0;
	}

	private synchronized int userList(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (user(ticket) == null)
			return check(ticket);
		JSONArray list = new JSONArray();
		for (String uin : body.optString("UinList").split(",")) {
			Account account = byUin(uin);
			if (account != null)
				list.put(profile(account, body));
		}
		reply.put("UserList", list);
		return 0;
	}

	private synchronized int uploadPortrait(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		user.portrait = Base64.getDecoder().decode(body.optString("PhotoData"));
		reply.put("CheckSum", md5(user.portrait));
		return 0;
	}

	/** Sends the picture under dataKey unless the caller's CheckSum shows it has this one. */
	private static void picture(byte[] data, JSONObject body, JSONObject reply, String dataKey) throws Exception {
		if (data == null) {
			reply.put("CheckSum", NO_PICTURE);
			return;
		}
		String sum = md5(data);
		reply.put("CheckSum", sum);
		if (!sum.equals(body.optString("CheckSum")))
			reply.put(dataKey, Base64.getEncoder().encodeToString(data));
	}

	private synchronized int photo(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (user(ticket) == null)
			return check(ticket);
		Account account = byUin(body.optString("Uin"));
		if (account == null)
			return NO_ACCOUNT;
		picture(account.portrait, body, reply, "PhotoData");
		return 0;
	}

	private synchronized int icon(String ticket, String id, JSONObject body, JSONObject reply, String dataKey)
			throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		picture(icons.get(id), body, reply, dataKey);
		return 0;
	}

	// No newer version is published on this stand-in: the answer names the version the app sends.
	private int checkUpdate(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (ticket.length() > 0 && !server.isTicket(ticket))
			return 2;
		reply.put("AppVersion", body.optString("AppVersion"));
		reply.put("AppName", body.optString("AppIdentifier"));
		reply.put("MustUpdate", "0");
		return 0;
	}

	private synchronized int userName(String ticket, JSONObject body, JSONObject reply) {
		if (!server.isTicket(ticket))
			return 2;
		return accounts.containsKey(body.optString("UserName")) ? 0 : NO_ACCOUNT;
	}

	private int info(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		reply.put("AppInfo", body.optString("AppIdentifier") + " " + body.optString("AppVersion"));
		reply.put("AppUrl", server.url() + "/content/" + body.optString("InfoType") + "/" + body.optString("InfoId"));
		reply.put("DateTime", String.valueOf(System.currentTimeMillis() / 1000));
		return 0;
	}

	private synchronized int platformUsers(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (user(ticket) == null)
			return check(ticket);
		List<Account> matching = new ArrayList<Account>();
		for (Account account : accounts.values())
			if (account.type.equals(body.optString("AccountType")))
				matching.add(account);
		int size = Math.max(1, body.optInt("PageSize", 10));
		int from = Math.max(0, (body.optInt("PageNo", 1) - 1) * size);
		JSONArray list = new JSONArray();
		for (int i = from; i < Math.min(matching.size(), from + size); i++) {
			Account account = matching.get(i);
			list.put(new JSONObject().put("Id", account.uin).put("NickName", account.profile.optString("NickName"))
					.put("IconUrl", server.url() + "/content/icon/" + account.uin).put("IsInvite", 0));
		}
		reply.put("ThirdPlatformUserList", list);
		reply.put("TotalCount", String.valueOf(matching.size()));
		return 0;
	}

	private static String platformName(String type) {
		for (String[] platform : PLATFORMS)
			if (platform[0].equals(type))
				return platform[1];
		return null;
	}

	private int oauthUrl(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		String name = platformName(body.optString("ThirdplatformType"));
		if (name == null)
			return NO_ACCOUNT;
		reply.put("loginUrl", server.url() + "/oauth/" + name + "?v=" + body.optString("OAuthVersion"));
		reply.put("BackupUrl", server.url() + "/oauth/" + name + "/backup");
		reply.put("CallBackUrl", server.url() + "/oauth/callback");
		return 0;
	}

	private synchronized void logIn(String ticket, Account account) {
		loggedIn.put(ticket, account);
		server.signIn(ticket, account.uin);
		use(ticket, account);
	}

	// The account joins the ones used on the ticket's device.
	private void use(String ticket, Account account) {
		String device = ticketDevices.get(ticket);
		List<Account> used = deviceAccounts.get(device);
		if (used == null)
			deviceAccounts.put(device, used = new ArrayList<Account>());
		if (!used.contains(account))
			used.add(account);
	}

	private synchronized int login(String ticket, JSONObject body, JSONObject reply) {
		if (!server.isTicket(ticket))
			return 2;
		Account account = accounts.get(body.optString("AccountName"));
		if (account == null || !account.type.equals(body.optString("AccountType")))
			return NO_ACCOUNT;
		if (body.has("AccountPass") && !body.optString("AccountPass").equals(account.password))
			return WRONG_PASSWORD;
		logIn(ticket, account);
		return 0;
	}

	// Binds a third-platform account, checked by its name and password, to the device of the signed-in user
	// (its account list), who stays signed in.
	private synchronized int bind(String ticket, JSONObject body, JSONObject reply) {
		if (user(ticket) == null)
			return check(ticket);
		Account account = accounts.get(body.optString("AccountName"));
		if (account == null || !account.type.equals(body.optString("AccountType")))
			return NO_ACCOUNT;
		if (!body.optString("AccountPass").equals(account.password))
			return WRONG_PASSWORD;
		use(ticket, account);
		return 0;
	}

	// Login by name and password (PasswordLogin): the account's fields the SDK keeps for the session.
	private synchronized int passwordLogin(String ticket, JSONObject body, JSONObject reply) throws Exception {
		int result = login(ticket, body, reply);
		if (result != 0)
			return result;
		sessionFields(loggedIn.get(ticket), reply);
		return 0;
	}

	// The account's fields the SDK keeps for the session.
	private void sessionFields(Account account, JSONObject reply) throws Exception {
		reply.put("Uin", account.uin);
		reply.put("UserName", account.name);
		reply.put("NickName", account.profile.optString("NickName"));
		reply.put("PhoneNum", account.phone == null ? "" : account.phone);
		reply.put("CheckSum", account.portrait == null ? NO_PICTURE : md5(account.portrait));
		reply.put("HasSetPassword", account.password == null ? "0" : "1");
		reply.put("HasBind91", "1".equals(account.type) ? "1" : "0");
	}

	// Bind a default 91 account (34): a user signed in through a third platform gets a 91 account
	// under his uin, without password, and is signed in with it; a 91 account has one already.
	private synchronized int bindDefault91(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		if ("1".equals(user.type))
			return DONE_BEFORE;
		Account bound = new Account(user.uin, "1", "91_" + user.uin, null);
		bound.profile.put("NickName", user.profile.optString("NickName"));
		accounts.put(bound.name, bound);
		logIn(ticket, bound);
		sessionFields(bound, reply);
		reply.put("SessionId", ticket);
		reply.put("AccountType", bound.type);
		reply.put("AccountName", bound.name);
		return 0;
	}

	// User settings (10): each setting sent is stored, "-1" only asks for it; the reply names each
	// one sent. Adding as friend is allowed and no pay password asked until set; CanPassword tells
	// whether the account has a password.
	private synchronized int userSetting(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		for (String key : new String[] { "CanAdd", "CanPayPassword", "CanPassword" }) {
			if (!body.has(key))
				continue;
			if (!body.getString(key).equals("-1"))
				user.settings.put(key, body.getString(key));
			boolean on = key.equals("CanAdd") || key.equals("CanPassword") && user.password != null;
			reply.put(key, user.settings.optString(key, on ? "1" : "0"));
		}
		return 0;
	}

	private synchronized int accountList(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		JSONArray list = new JSONArray();
		List<Account> used = deviceAccounts.get(ticketDevices.get(ticket));
		if (used != null)
			for (Account account : used)
				list.put(new JSONObject().put("AccountType", Integer.parseInt(account.type))
						.put("AccountName", account.name).put("HasAccessToken", 1));
		reply.put("AccountList", list);
		return 0;
	}

	private synchronized int deviceAccounts(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		StringBuilder names = new StringBuilder();
		List<Account> used = deviceAccounts.get(body.optString(DEVICE_KEY));
		if (used != null)
			for (Account account : used)
				names.append(names.length() == 0 ? "" : ",").append(account.name);
		reply.put(ACCOUNT_LIST_KEY, names.toString());
		return 0;
	}

	private synchronized int platformList(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		JSONArray list = new JSONArray();
		for (String[] platform : PLATFORMS) {
			byte[] icon = icons.get(platform[1]);
			list.put(new JSONObject().put("PlatformType", platform[0]).put("PlatformName", platform[1])
					.put("CheckSum", icon == null ? NO_PICTURE : md5(icon)).put("ClientLogin", 1));
		}
		reply.put("ThirdPlatformList", list);
		reply.put("HasAttention", "0");
		return 0;
	}

	// Logs in the third-platform account named by the OAuth parameters, making it on first use.
	private synchronized int platformLogin(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		String type = body.optString("ThirdPlatformType");
		if (platformName(type) == null || body.optString("OAuthParams").length() == 0)
			return NO_ACCOUNT;
		String name = platformName(type) + ":" + body.optString("OAuthParams");
		if (!accounts.containsKey(name))
			addAccount(type, name, null);
		logIn(ticket, accounts.get(name));
		return 0;
	}

	private int modules(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		JSONArray list = new JSONArray();
		for (int module : MODULES)
			list.put(new JSONObject().put("ModuleId", module).put("IsEnable", 1));
		reply.put("ModuleList", list);
		return 0;
	}

	// No products are published on this stand-in: none is newer than LastTime.
	private int productNum(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		reply.put("ProductNum", new JSONObject().put("CurrentTime", String.valueOf(System.currentTimeMillis() / 1000))
				.put("NewProductNum", 0));
		return 0;
	}

	private synchronized int bindStatus(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		reply.put("NeedBind", user.phone == null ? "1" : "0");
		reply.put("HasActivity", "0");
		reply.put("PhoneNo", user.phone == null ? "" : user.phone);
		return 0;
	}

	/** Whether code is the last code sent to phone; a right code is used up. */
	private boolean takeCode(String phone, String code) {
		if (code.length() == 0 || !code.equals(smsCodes.get(phone)))
			return false;
		smsCodes.remove(phone);
		return true;
	}

	private synchronized int verifyCode(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		String phone = body.optString("PhoneNo");
		if (!takeCode(phone, body.optString("VerifyCode"))) {
			reply.put("ResultCode", String.valueOf(WRONG_CODE));
			return 0;
		}
		boolean first = user.phone == null;
		user.phone = phone;
		reply.put("ResultCode", "0");
		reply.put("HasReward", first ? "1" : "0");
		reply.put("Result", "phone " + phone + " verified");
		return 0;
	}

	private synchronized int bindPhone(String ticket, JSONObject body, JSONObject reply) {
		if (!server.isTicket(ticket))
			return 2;
		Account account = accounts.get(body.optString("UserName"));
		if (account == null)
			return NO_ACCOUNT;
		if (!takeCode(body.optString("PhoneNo"), body.optString("VerifyCode")))
			return WRONG_CODE;
		account.phone = body.optString("PhoneNo");
		return 0;
	}

	// The new password is sent by SMS to the account's bound phone only.
	private synchronized int resetPassword(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (!server.isTicket(ticket))
			return 2;
		Account account = accounts.get(body.optString("UserName"));
		int result = account == null ? NO_ACCOUNT : account.phone == null ? NO_PHONE : 0;
		if (result == 0) {
			account.password = body.optString("NewPassword");
			reply.put("Result", "new password sent to " + account.phone);
		}
		reply.put("ResultCode", String.valueOf(result));
		return 0;
	}

	// The signed-in account's id and name, and the service's phone line.
	private synchronized int accountInfo(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		reply.put("Uin", user.uin);
		reply.put("UserName", user.name);
		reply.put("ServicePhone", SMS_NUMBER);
		return 0;
	}

	// A verify code sent by SMS to the signed-in account's bound phone.
	private synchronized int bindCode(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		if (user.phone == null) {
			reply.put("Result", "no phone is bound");
			return NO_PHONE;
		}
		sendSms(user.phone);
		reply.put("Tips", "a code was sent to " + user.phone);
		return 0;
	}

	// The right code for a phone bound to an account gives that account a new password, sent to the phone by SMS.
	private synchronized int phoneReset(String ticket, JSONObject body, JSONObject reply) {
		if (!server.isTicket(ticket))
			return 2;
		String phone = body.optString("PhoneNo");
		Account account = null;
		for (Account a : accounts.values())
			if (phone.equals(a.phone))
				account = a;
		if (account == null)
			return NO_PHONE;
		if (!takeCode(phone, body.optString("VerifyCode")))
			return WRONG_CODE;
		account.password = sendSms(phone);
		return 0;
	}

	private synchronized int lottery(String ticket, JSONObject body, JSONObject reply) throws Exception {
		Account user = user(ticket);
		if (user == null)
			return check(ticket);
		if (user.drew) {
			reply.put("ResultCode", String.valueOf(DONE_BEFORE));
			return 0;
		}
		user.drew = true;
		int points = 1 + random.nextInt(100);
		user.profile.put("Point", user.profile.optInt("Point") + points);
		reply.put("ResultCode", "0");
		reply.put("Prize", String.valueOf(points));
		reply.put("Result", points + " points");
		return 0;
	}
}
