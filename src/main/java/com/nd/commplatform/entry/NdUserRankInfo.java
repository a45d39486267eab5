/*
 * Keeps one leaderboard row entirely as Strings, score and rank included, so ordering by them
 * needs parsing first: compared as text, "10" sorts before "9".
 */
package com.nd.commplatform.entry;

/**
 * One user of a leaderboard.
 */
public class NdUserRankInfo {
	private String score;
	private String rank;
	private String userName;
	private String uin;
	private String iconKey;
	private String displayText;
	private String userId;
	private String avatar;
	private String title;
	private String level;
	private String region;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * No method here assigns rank, so this returns null on a new instance.
	 */
	public String getRank() {
		return rank;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Like rank, uin and displayText have no setter here and read as null on a new instance.
	 */
	public String getUin() {
		return uin;
	}

	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String iconKey) {
		this.iconKey = iconKey;
	}

	public String getDisplayText() {
		return displayText;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Written by setLevel; no getter reads it back.
	 */
	public void setLevel(String level) {
		this.level = level;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
}
