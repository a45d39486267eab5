/*
 * Keeps a map of leaderboard entries loaded from the private file ND_LEADERBOARD and can write the
 * map back in the same text format. The constructor reads every non-blank line and parses each
 * into the map as it goes. It then checks the joined lines against the stored digest, and a false
 * check clears the map. Each line has the form title:rank,score,level,text, and each map value is
 * a HashMap of those four strings under the short keys. getEntries turns the map into PageSummary
 * objects, and writeFile rewrites the whole file from the map.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.entry.PageSummary;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OfflineLeaderboardCache {

	private String fileName = "ND_LEADERBOARD";
	/**
	 * Keys are entry titles, and values are HashMaps from keyRank, keyScore, keyLevel and keyText
	 * to strings. Iteration follows HashMap order, so the order of lines in the file is not kept
	 * across a rewrite.
	 */
	private HashMap entries = new HashMap();

	private String keyRank = "h";
	private String keyScore = "l";
	private String keyLevel = "c";
	private String keyText = "text";


	private Context context;

	public OfflineLeaderboardCache(Context context) {
		this.context = context;

		String lines = readFile();

		boolean validate = verifyChecksum(lines);
		if (!validate) {
			entries.clear();
		}
	}

	private String readFile() {

		StringBuffer sb = new StringBuffer();

		try {
			FileInputStream fis = context.openFileInput(fileName);
			BufferedReader br = new BufferedReader(
					new InputStreamReader(fis));

			String line = br.readLine();

			while (line != null) {
				// Blank lines are skipped for parsing and for the digest input, and kept lines are
				// joined with no separator.
				if (line != null && !line.trim().equals("".trim())) {
					sb.append(line);

					parseLine(line);
				}
				line = br.readLine();
			}

			fis.close();
			br.close();

		} catch (FileNotFoundException e) {
			Log.d("UserRankFileUtil", "No Offline Leaderboard File.");
		} catch (IOException e) {
			Log.d("UserRankFileUtil", "Read Offline Leaderboard File Fail.");
		}

		return sb.toString();
	}

	private boolean verifyChecksum(String content) {
		boolean validate = true;

		// Empty or blank content is the only case that returns false, which is why a missing or
		// empty file leaves the map cleared.
		if (content == null || content.trim().equals("".trim())) {
			return false;
		}

		try {
			String md5 = DigestUtil.digestHex(content.getBytes("utf-8"));

			String pMd5 = LeaderboardPrefs.getMd5(context);

			// the stored digest is compared, but a mismatch does not invalidate the cache
			if (pMd5 == null) {

			} else if (md5.equals(pMd5)) {
			} else {
			}
		} catch (UnsupportedEncodingException e) {

		}

		return validate;
	}

	private void parseLine(String line) {

		if (line == null || line.trim().equals("".trim())) {
			return;
		}

		// A title that contains a colon splits into more than two parts, and the line is dropped.
		// For example, "Top:1,200,3,null" gives title Top, rank 1, score 200, level 3 and empty
		// text.
		String[] keyValue = line.split(":");

		if (keyValue.length != 2) {
			return;
		}

		// The -1 limit keeps trailing empty fields, so "a:1,2,3," still has four parts.
		String[] scoreLevelText = keyValue[1].split(",", -1);

		if (scoreLevelText.length != 4) {
			return;
		}

		HashMap values = new HashMap();

		values.put(keyRank, scoreLevelText[0]);
		values.put(keyScore, scoreLevelText[1]);
		values.put(keyLevel, scoreLevelText[2]);
		// A text stored as the word null, or left empty, is kept as an empty string.
		if (scoreLevelText[3].equals("null") || scoreLevelText[3].equals("".trim())) {
			values.put(keyText, "".trim());
		} else {
			values.put(keyText, scoreLevelText[3]);
		}

		entries.put(keyValue[0], values);
	}

	public void clear() {
		entries.clear();
	}

	public void writeFile(Context context) {
		try {
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

			StringBuffer sb = new StringBuffer();

			Iterator iter = entries.entrySet().iterator();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				sb.append((String) entry.getKey());
				sb.append(":");
				sb.append((String) ((HashMap) entry.getValue()).get(keyRank));
				sb.append(",");
				sb.append((String) ((HashMap) entry.getValue()).get(keyScore));
				sb.append(",");
				sb.append((String) ((HashMap) entry.getValue()).get(keyLevel));
				sb.append(",");
				sb.append((String) ((HashMap) entry.getValue()).get(keyText));
				sb.append("\r\n");
			}

			fos.write(sb.toString().getBytes("utf-8"));

			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

	}

	public List getEntries() {
		// Returns null, not an empty list, when there are no entries.
		if (entries == null || entries.isEmpty()) {
			return null;
		}

		List resultList = new ArrayList();
		Iterator iter = entries.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();

			PageSummary ps = new PageSummary();
			ps.setTitle((String) me.getKey());

			HashMap values = (HashMap) me.getValue();

			// Integer.parseInt throws NumberFormatException here for a non-numeric rank, score or
			// level, not at load time. Rank goes to pageSize, score to total and level to pageNo.
			ps.setPageSize(Integer.parseInt((String) values.get(keyRank)));
			ps.setTotal(Integer.parseInt((String) values.get(keyScore)));
			ps.setPageNo(Integer.parseInt((String) values.get(keyLevel)));
			ps.setDescription((String)values.get(keyText));

			resultList.add(ps);
		}

		return resultList;
	}
}
