/*
 * Leaderboard header whose setters follow leaderboard names: setLeaderBoardId fills id, which
 * getId reads, and setLeaderBoardName fills title, which getTitle reads. The description and
 * checkSum are stored but have no getters.
 */
package com.nd.commplatform.entry;

/**
 * A leaderboard of the app.
 */
public class NdRankInfo {
	private String description;
	private String checkSum;
	private String id;
	private String iconName;
	private String title;

	public void setLeaderBoardId(String leaderBoardId) {
		this.id = leaderBoardId;
	}

	public void setLeaderBoardName(String leaderBoardName) {
		this.title = leaderBoardName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public String getId() {
		return id;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getTitle() {
		return title;
	}
}
