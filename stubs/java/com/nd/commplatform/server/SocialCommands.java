package com.nd.commplatform.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain stand-in for the 91 service's social commands (friends and users 3xx, messages and
 * content 4xx, leaderboards and achievements 5xx), registered on a CommPlatformServer. It keeps
 * users, friendships, apps and who plays them, messages, leaderboards and achievements, filled
 * by the caller and by the requests themselves. Each request is answered for the user signed in on
 * its ticket; the helpers' signed-in user is the uin given to register until a request comes.
 * Lists are paged by the PageNo (from 1) and PageSize the request sends. A request with a ticket
 * the server did not hand out, or one no user is signed in on, gets 2.
 */
public class SocialCommands {
	public static final int NOT_FOUND = 7002;

	private final CommPlatformServer server;
	private String me;
	private final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private final Map<String, String> notes = new HashMap<String, String>();
	private final Map<String, JSONObject> apps = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Set<String>> players = new HashMap<String, Set<String>>();
	private final List<JSONObject> messages = new ArrayList<JSONObject>();
	private final List<JSONObject> systemMessages = new ArrayList<JSONObject>();
	private final List<JSONObject> posts = new ArrayList<JSONObject>();
	private final List<JSONObject> boards = new ArrayList<JSONObject>();
	private final Map<String, Map<String, JSONObject>> scores = new HashMap<String, Map<String, JSONObject>>();
	private final List<JSONObject> achievements = new ArrayList<JSONObject>();
	private int time;

	private SocialCommands(CommPlatformServer server, String me) {
		this.server = server;
		this.me = me;
	}

	public static SocialCommands register(CommPlatformServer server, String me) {
		SocialCommands s = new SocialCommands(server, me);
		s.addUser(me, "me", 0);
		server.command(303, s::searchUsers);
		server.command(305, s::setNote);
		server.command(307, s::deleteFriend);
		server.command(308, s::friendList);
		server.command(309, s::strangers);
		server.command(310, s::searchByProfile);
		server.command(311, s::note);
		server.command(315, s::friendUins);
		server.command(331, s::appList);
		server.command(332, s::appStrangers);
		server.command(334, s::appFriends);
		server.command(401, s::userMessages);
		server.command(402, s::friendMessages);
		server.command(403, s::friendsMessages);
		server.command(405, s::newCounts);
		server.command(406, s::appInfo);
		server.command(411, s::send);
		server.command(413, s::chat);
		server.command(421, s::systemMessages);
		server.command(431, s::post);
		server.command(451, s::commandTag);
		server.command(432, s::post);
		server.command(462, s::post);
		server.command(501, s::submitScores);
		server.command(502, s::boardList);
		server.command(503, s::userBoard);
		server.command(511, s::achievementList);
		return s;
	}

	/** The items of the page the request asks for (PageNo from 1, PageSize), all of them without paging fields. */
	static <T> List<T> page(List<T> all, JSONObject body) {
		int size = Integer.parseInt(body.optString("PageSize", "0"));
		if (size <= 0)
			return all;
		int from = Math.max(0, Integer.parseInt(body.optString("PageNo", "1")) - 1) * size;
		return from >= all.size() ? Collections.<T>emptyList() : all.subList(from, Math.min(all.size(), from + size));
	}

	// gender: 1 male, 2 female; the user is an account of the account commands too
	public synchronized void addUser(String uin, String nick, int gender) {
		addUser(uin, nick, gender, null);
	}

	/** A user born on that date (null: not known). */
	public synchronized void addUser(String uin, String nick, int gender, LocalDate born) {
		users.put(uin, new String[] { uin, nick, String.valueOf(gender) });
		if (server.accounts != null)
			server.accounts.addUser(uin, nick, gender, born);
	}

	public synchronized void addFriend(String a, String b) {
		friendsOf(a).add(b);
		friendsOf(b).add(a);
	}

	public synchronized void addApp(String appId, String name, String... playerUins) throws Exception {
		apps.put(appId, new JSONObject().put("Id", appId).put("Name", name).put("Desc", name)
				.put("Grade", "5").put("Opinion", "").put("CheckSum", Integer.toHexString(name.hashCode())));
		for (String uin : playerUins)
			playersOf(appId).add(uin);
	}

	/** A message from another user to the signed-in user. */
	public synchronized void addMessage(String from, String content) throws Exception {
		message(from, me, content);
	}

	public synchronized void addSystemMessage(String sender, String appId, String content) throws Exception {
		systemMessages.add(new JSONObject().put("MsgId", "s" + systemMessages.size()).put("Sender", sender)
				.put("AppId", appId).put("CheckSum", "0").put("Content", content)
				.put("SendTime", stamp()).put("State", "0"));
	}

	public synchronized void addLeaderBoard(String appId, String id, String name) throws Exception {
		boards.add(new JSONObject().put("AppId", appId).put("LeaderBoardId", id).put("LeaderBoardName", name)
				.put("Description", name).put("CheckSum", Integer.toHexString(name.hashCode())));
	}

	/** A score another user reached on a leaderboard. */
	public synchronized void addScore(String board, String uin, int score) throws Exception {
		scoresOf(board).put(uin, new JSONObject().put("CurrentScore", score));
	}

	public synchronized void addAchievement(String appId, String id, String name, boolean unlocked) throws Exception {
		achievements.add(new JSONObject().put("AppId", appId).put("AchievementId", id).put("AchievementName", name)
				.put("Description", name).put("IsUnlock", unlocked ? 1 : 0).put("DisplayText", name)
				.put("UpdateTime", stamp()).put("CheckSum", "0").put("CurrentValue", unlocked ? "1" : "0")
				.put("CompletValue", "1"));
	}

	/** The bodies of the feedback, uploads and posts received (commands 431, 432, 462). */
	public synchronized List<JSONObject> posts() {
		return new ArrayList<JSONObject>(posts);
	}

	private Set<String> friendsOf(String uin) {
		if (!friends.containsKey(uin))
			friends.put(uin, new HashSet<String>());
		return friends.get(uin);
	}

	private Set<String> playersOf(String appId) {
		if (!players.containsKey(appId))
			players.put(appId, new HashSet<String>());
		return players.get(appId);
	}

	private Map<String, JSONObject> scoresOf(String board) {
		if (!scores.containsKey(board))
			scores.put(board, new HashMap<String, JSONObject>());
		return scores.get(board);
	}

	private String stamp() {
		return String.format("2026-01-01 00:00:%02d", ++time % 60);
	}

	private int session(String ticket) {
		String user = server.user(ticket);
		if (user == null)
			return 2;
		me = user;
		return 0;
	}

	private static String checkSum(String[] u) {
		return Integer.toHexString(u[1].hashCode());
	}

	// uin, nickname, gender, remark, alias, rank, checksum, score
	private static String userRecord(String[] u) {
		return u[0] + "," + u[1] + "," + u[2] + ",," + u[1] + ",0," + checkSum(u) + ",0";
	}

	// uin, nickname, remark (the signed-in user's note), nickname, checksum, relation (1: friend)
	private String friendRecord(String[] u) {
		String note = notes.get(u[0]);
		return u[0] + "," + u[1] + "," + (note == null ? "" : note) + "," + u[1] + "," + checkSum(u) + ",1";
	}

	private String owner(JSONObject body, String field) {
		String uin = body.optString(field, "");
		return uin.length() == 0 ? me : uin;
	}

	private int users(List<String> records, JSONObject body, JSONObject reply, String field) throws Exception {
		reply.put("TotalCount", String.valueOf(records.size()));
		reply.put(field, String.join(";", page(records, body)));
		return 0;
	}

	private List<String> strangerRecords(Set<String> among) {
		List<String> records = new ArrayList<String>();
		for (String[] u : users.values())
			if (!u[0].equals(me) && !friendsOf(me).contains(u[0]) && (among == null || among.contains(u[0])))
				records.add(userRecord(u));
		return records;
	}

	private List<String> friendRecords(String uin, Set<String> among) {
		List<String> records = new ArrayList<String>();
		for (String[] u : users.values())
			if (friendsOf(uin).contains(u[0]) && (among == null || among.contains(u[0])))
				records.add(friendRecord(u));
		return records;
	}

	private synchronized int searchUsers(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		String key = body.optString("UserName");
		List<String> records = new ArrayList<String>();
		for (String[] u : users.values())
			if (!u[0].equals(me) && (u[0].equals(key) || u[1].contains(key)))
				records.add(userRecord(u));
		return users(records, body, reply, "UserList");
	}

	// search by conditions: Sex ("0" any) and a part of NickName among strangers; no ages are kept
	private synchronized int searchByProfile(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		String sex = body.optString("Sex", "0");
		String name = body.optString("NickName", "");
		List<String> records = new ArrayList<String>();
		for (String[] u : users.values())
			if (!u[0].equals(me) && !friendsOf(me).contains(u[0]) && (sex.equals("0") || sex.equals(u[2])) && u[1].contains(name))
				records.add(userRecord(u));
		return users(records, body, reply, "UserList");
	}

	private synchronized int friendList(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		return users(friendRecords(owner(body, "FriendUin"), null), body, reply, "FriendList");
	}

	// sets the note on a friend; a user who is no friend yet is added as one
	private synchronized int setNote(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		String friend = body.optString("FriendUin");
		boolean known = users.containsKey(friend) && !friend.equals(me);
		if (known && friendsOf(me).contains(friend))
			notes.put(friend, body.optString("Note"));
		else if (known)
			addFriend(me, friend);
		reply.put("RequestResult", known ? "1" : "0");
		return 0;
	}

	private synchronized int deleteFriend(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		String friend = body.optString("FriendUin");
		if (!friendsOf(me).remove(friend))
			return NOT_FOUND;
		friendsOf(friend).remove(me);
		notes.remove(friend);
		return 0;
	}

	// a tag "101|1|<any>|<uin>" makes the user a friend, as the SDK then loads that friend
	private synchronized int commandTag(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		String[] tag = body.optString("CommandTag").split("\\|");
		boolean done = tag.length >= 4 && tag[0].equals("101") && tag[1].trim().equals("1") && users.containsKey(tag[3]);
		if (done)
			addFriend(me, tag[3]);
		reply.put("ErrorCode", done ? "0" : "1");
		reply.put("ErrorText", done ? "" : "unknown command");
		return 0;
	}

	private synchronized int strangers(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		return users(strangerRecords(null), body, reply, "FriendList");
	}

	private synchronized int appStrangers(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		return users(strangerRecords(playersOf(body.optString("AppId"))), body, reply, "UserList");
	}

	private synchronized int appFriends(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		return users(friendRecords(me, playersOf(body.optString("AppId"))), body, reply, "FriendList");
	}

	// the friends' uins with the note set on each, or the nickname where none is
	private synchronized int friendUins(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		JSONArray list = new JSONArray();
		for (String[] u : users.values())
			if (friendsOf(me).contains(u[0]))
				list.put(new JSONObject().put("Uin", u[0]).put("Comment", notes.containsKey(u[0]) ? notes.get(u[0]) : u[1])
						.put("UpdateTime", stamp()));
		reply.put("FriendList", list);
		return 0;
	}

	private synchronized int appList(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		String uin = owner(body, "FriendUin");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject app : apps.values())
			if (playersOf(app.getString("Id")).contains(uin))
				found.add(app);
		reply.put("TotalCount", String.valueOf(found.size()));
		reply.put("AppList", new JSONArray(page(found, body)));
		return 0;
	}

	private synchronized int appInfo(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		return apps.containsKey(body.optString("AppId")) ? 0 : 406001;
	}

	private JSONObject message(String from, String to, String content) throws Exception {
		JSONObject m = new JSONObject().put("MsgId", "m" + messages.size()).put("Uin", from).put("To", to)
				.put("Content", content).put("Type", 0).put("SendTime", stamp()).put("Read", false);
		messages.add(m);
		return m;
	}

	private synchronized int send(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		String to = body.optString("FriendUin");
		if (!users.containsKey(to))
			return NOT_FOUND;
		reply.put("MsgId", message(me, to, body.optString("Content")).getString("MsgId"));
		return 0;
	}

	// a note goes as a message to each uin of the comma-separated list
	private synchronized int note(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		for (String to : body.optString("UinList").split(","))
			if (users.containsKey(to))
				message(me, to, body.optString("Note"));
		return 0;
	}

	// every message to the signed-in user, with its sender's nickname and checksum
	private synchronized int userMessages(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : messages)
			if (m.getString("To").equals(me)) {
				String[] from = users.get(m.getString("Uin"));
				found.add(new JSONObject(m.toString()).put("NickName", from == null ? "" : from[1])
						.put("CheckSum", from == null ? "" : checkSum(from)));
			}
		return listed(found, body, reply);
	}

	// messages from the friend to the signed-in user, marked read once listed
	private synchronized int friendMessages(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		String friend = body.optString("FriendUin");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : messages)
			if (m.getString("Uin").equals(friend) && m.getString("To").equals(me))
				found.add(m);
		List<JSONObject> shown = page(found, body);
		for (JSONObject m : shown)
			m.put("Read", true);
		reply.put("TotalCount", String.valueOf(found.size()));
		reply.put("MsgList", new JSONArray(shown));
		return 0;
	}

	// the messages 402 lists, for all the signed-in user's friends at once (left unread)
	private synchronized int friendsMessages(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : messages)
			if (friendsOf(me).contains(m.getString("Uin")) && m.getString("To").equals(me))
				found.add(m);
		return listed(found, body, reply);
	}

	// One page of the messages found, with their count.
	private static int listed(List<JSONObject> found, JSONObject body, JSONObject reply) throws Exception {
		reply.put("TotalCount", String.valueOf(found.size()));
		reply.put("MsgList", new JSONArray(page(found, body)));
		return 0;
	}

	// both directions between the signed-in user and the friend
	private synchronized int chat(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		String friend = body.optString("FriendUin");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : messages)
			if ((m.getString("Uin").equals(friend) && m.getString("To").equals(me))
					|| (m.getString("Uin").equals(me) && m.getString("To").equals(friend)))
				found.add(m);
		return listed(found, body, reply);
	}

	private synchronized int newCounts(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		int count = 0;
		for (JSONObject m : messages)
			if (m.getString("To").equals(me) && !m.getBoolean("Read"))
				count++;
		int system = 0;
		for (JSONObject m : systemMessages)
			if (m.getString("State").equals("0"))
				system++;
		reply.put("NewMsgCount", String.valueOf(count));
		reply.put("NewSysMsgCount", String.valueOf(system));
		return 0;
	}

	private synchronized int systemMessages(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		List<JSONObject> shown = page(systemMessages, body);
		reply.put("TotalCount", String.valueOf(systemMessages.size()));
		reply.put("MsgList", new JSONArray(shown.toString()));
		for (JSONObject m : shown)
			m.put("State", "1");
		return 0;
	}

	private synchronized int post(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		posts.add(body);
		return 0;
	}

	// keeps each user's best current score per leaderboard
	private synchronized int submitScores(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		JSONArray list = body.getJSONArray("LeaderBoardList");
		for (int i = 0; i < list.length(); i++) {
			JSONObject s = list.getJSONObject(i);
			String board = s.getString("LeaderBoardId");
			JSONObject old = scoresOf(board).get(me);
			if (old == null || old.getInt("CurrentScore") < s.getInt("CurrentScore"))
				scoresOf(board).put(me, s);
		}
		return 0;
	}

	private synchronized int boardList(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject b : boards)
			if (b.getString("AppId").equals(body.optString("AppId")))
				found.add(b);
		reply.put("TotalCount", String.valueOf(found.size()));
		reply.put("LeaderBoardList", new JSONArray(found));
		return 0;
	}

	// all scores of the board, best first; Type 1 keeps the signed-in user and friends only
	private synchronized int userBoard(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		Map<String, JSONObject> board = scores.get(body.optString("LeaderBoardId"));
		List<JSONObject> ranked = new ArrayList<JSONObject>();
		if (board != null)
			for (Map.Entry<String, JSONObject> e : board.entrySet())
				if (!"1".equals(body.optString("Type")) || e.getKey().equals(me) || friendsOf(me).contains(e.getKey()))
					ranked.add(new JSONObject().put("Uin", e.getKey()).put("NickName", users.get(e.getKey())[1])
							.put("Score", e.getValue().getString("CurrentScore")).put("UpdateTime", stamp())
							.put("DisplayText", e.getValue().optString("DisplayText", "")));
		ranked.sort((a, b) -> Integer.parseInt(b.optString("Score")) - Integer.parseInt(a.optString("Score")));
		for (int i = 0; i < ranked.size(); i++) {
			ranked.get(i).put("UserRank", String.valueOf(i + 1));
			if (ranked.get(i).getString("Uin").equals(me)) {
				reply.put("MyLeaderBoard", ranked.get(i).toString());
				if (body.has("AppIdentifier"))
					reply.put("ShareText", "rank " + (i + 1) + " of " + ranked.size());
			}
		}
		reply.put("TotalCount", String.valueOf(ranked.size()));
		reply.put("UserLeaderBoardList", new JSONArray(page(ranked, body)));
		return 0;
	}

	private synchronized int achievementList(String ticket, JSONObject body, JSONObject reply) throws Exception {
		if (session(ticket) != 0)
			return 2;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : achievements)
			if (a.getString("AppId").equals(body.optString("AppId")))
				found.add(a);
		reply.put("TotalCount", String.valueOf(found.size()));
		reply.put("AchievementList", new JSONArray(page(found, body)));
		return 0;
	}
}
