package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.AppCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FriendCache's worker: keeps the signed-in user's friends (uin as user name, note as extra) in a
 * file under the SDK's folder, hands the cached list on first, then the one the server returns.
 */
public class FriendListLoader {

	public interface FriendListCallback {
		void onFriendsLoaded(List friends);
	}

	private FriendListCallback listener;
	private String uin;
	private List friends = new ArrayList();

	static File getDirectory() {
		return new File(BitmapUtil.getSdkDirectory(), "friend");
	}

	/** Removes the friend lists earlier sessions left. */
	public static void clearOldCache() {
		File[] files = getDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public void setListener(FriendListCallback listener) {
		this.listener = listener;
	}

	public void stop() {
		listener = null;
	}

	public void loadUser(String uin) {
		this.uin = uin;
		friends = new ArrayList();
		try {
			FileInputStream in = new FileInputStream(new File(getDirectory(), uin));
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			JSONArray list = new JSONArray(new String(data, "UTF-8"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				friends.add(newFriend(o.getString("Uin"), o.optString("Comment")));
			}
			publish();
		} catch (Exception e) {
			// no cached list for this user yet
		}
	}

	public void fetchFriends(Context context) {
		new GetFriendListRequest().getFriendList(context, new ResultCallback() {
			@Override
			public void callback(int resultCode, Object data) {
				if (resultCode == 0 && data != null) {
					List fetched = new ArrayList();
					for (Object o : (List) data) {
						AppCredentials friend = (AppCredentials) o;
						fetched.add(newFriend(friend.getAppId(), friend.getAppKey()));
					}
					friends = fetched;
					save();
					publish();
				}
			}
		});
	}

	/** Fetches the list again after a friend was added. */
	public void addFriend(String uin, Context context) {
		fetchFriends(context);
	}

	public void startFriendSync(String uin, Context context) {
		fetchFriends(context);
	}

	public void removeFriend(String uin) {
		CopyableUserInfo friend = find(uin);
		if (friend != null) {
			friends.remove(friend);
			save();
			publish();
		}
	}

	public void updateRemark(String uin, String remark) {
		CopyableUserInfo friend = find(uin);
		if (friend != null) {
			friend.setExtra(remark);
			save();
			publish();
		}
	}

	private CopyableUserInfo find(String uin) {
		for (Object o : friends) {
			if (((CopyableUserInfo) o).getUserName().equals(uin)) {
				return (CopyableUserInfo) o;
			}
		}
		return null;
	}

	private static CopyableUserInfo newFriend(String uin, String note) {
		CopyableUserInfo friend = new CopyableUserInfo();
		friend.setUserName(uin);
		friend.setExtra(note);
		return friend;
	}

	private void publish() {
		if (listener != null) {
			listener.onFriendsLoaded(new ArrayList(friends));
		}
	}

	private void save() {
		try {
			JSONArray list = new JSONArray();
			for (Object o : friends) {
				CopyableUserInfo friend = (CopyableUserInfo) o;
				list.put(new JSONObject().put("Uin", friend.getUserName()).put("Comment", friend.getExtra()));
			}
			getDirectory().mkdirs();
			FileOutputStream out = new FileOutputStream(new File(getDirectory(), uin));
			out.write(list.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
