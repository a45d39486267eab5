/*
 * Keeps per-platform usage entries in a JSON file in the app's files directory, shaped as
 * {"array":[{"type","count"}]}, and uses their order to sort third-party platform lists. The
 * constructor loads the file, and load errors are swallowed, keeping any entries read before the
 * failure. filterPlatforms merges new ids and returns platforms in stored order, recordUsage moves
 * a used platform to the front, and both rewrite the whole file.
 */
package com.nd.commplatform.account;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import com.nd.commplatform.entry.PlatformInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformConfigStore {
	private static final String FILE_PLATFORM_CONFIG = "3rd_platform_config.json";
	
	class PlatformUsage {
		public String type;
		public int count;
		public PlatformUsage(String t, int cnt) {
			type = t;
			count = cnt;
		}
	}
	/**
	 * Display order comes from the position in this list, not from count.
	 */
	private Vector entries = new Vector(5);
	
	public PlatformConfigStore(Context ctx) {
		try {
			loadConfig(ctx);
		} catch (Exception ex) {
		}
	}
	
	private void loadConfig(Context ctx) throws IOException, JSONException {
		File f = ctx.getFileStreamPath(FILE_PLATFORM_CONFIG);
		if (f.exists()) {
			byte[] b = new byte[(int) f.length()];
			FileInputStream fis = new FileInputStream(f);
			DataInputStream dis = new DataInputStream(fis);
			dis.readFully(b);
			
			String s = new String(b);
			JSONObject json = new JSONObject(s);
			JSONArray array = json.getJSONArray("array");
			for (int i = 0; i < array.length(); i++) {
				JSONObject first = array.getJSONObject(i);
				String type = first.getString("type");
				int count = first.getInt("count");
				entries.add(new PlatformUsage(type, count));
			}
			dis.close();
			fis.close();
		}
	}
	
	private void saveConfig(Context ctx) throws IOException, JSONException {
		File f = ctx.getFileStreamPath(FILE_PLATFORM_CONFIG);
		f.createNewFile();
		
		JSONObject root = new JSONObject();
		JSONArray array = new JSONArray();
		for (int i = 0; i < entries.size(); i++) {
			PlatformUsage c = (PlatformUsage) entries.elementAt(i);
			JSONObject child = new JSONObject();
			child.put("type", c.type);
			child.put("count", c.count);
			array.put(child);
		}
		root.put("array", array);
		FileOutputStream fos = new FileOutputStream(f);
		fos.write(root.toString().getBytes());
		fos.close();
	}

	/**
	 * Appends unknown ids with count 0, then builds the result in entry order, matching ids
	 * case-insensitively. Each matched platform is removed from the caller's list, and each entry
	 * takes at most one platform; unmatched stored entries are kept and saved. Example: entries
	 * [qq, weibo] with platforms [weibo, baidu] give entries [qq, weibo, baidu] and result [weibo,
	 * baidu].
	 */
	public List filterPlatforms(Context ctx, List ducks) {
		// 列表合并
		for (Object o : ducks) {
			PlatformInfo p = (PlatformInfo) o;
			int entryCount = entries.size();
			int j = 0;
			boolean found = false;
		platform_lookup:
			for (; j < entryCount; j++) {
				PlatformUsage u = (PlatformUsage) entries.elementAt(j);
				if (u.type.equalsIgnoreCase(p.getId())) {
					found = true;
					break platform_lookup;
				}
			}
			if (!found) {
				PlatformUsage u = new PlatformUsage(p.getId(), 0);
				entries.add(u);
			}
		}
		// 排序
		int count = entries.size();
		Vector result = new Vector(ducks.size());
		for (int i = 0; i < count; i++) {
			for (Object o : ducks) {
				PlatformInfo info = (PlatformInfo) o;
				if (info.getId().equalsIgnoreCase(((PlatformUsage) entries.elementAt(i)).type)) {
					result.add(info);
					// Element removed;
					ducks.remove(info);
					// The break leaves the for-each right after the removal, so its iterator is
					// not used on the changed list.
					break;
				}
			}
		}
		// 保存配置文件
		try {
			saveConfig(ctx);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Increments the matching entry's count and moves the entry to the front. An unknown type
	 * changes nothing, but the file is still rewritten. Example: [a, b, c] with "c" becomes [c, a,
	 * b].
	 */
	public void recordUsage(Context ctx, String type) {
		int moveIndex = -1;
		int count = entries.size();
		usage_lookup:
		{
			for (int i = 0; i < count; i++) {
				PlatformUsage u = (PlatformUsage) entries.elementAt(i);
				if (type.equalsIgnoreCase(u.type)) {
					u.count++;
					moveIndex = i;
					break usage_lookup;
				}
			}
		}
		
		if (moveIndex >= 0) {
			PlatformUsage u = (PlatformUsage) entries.remove(moveIndex);
			entries.insertElementAt(u, 0);
		}
		
		try {
			saveConfig(ctx);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}


}
