/*
 * A plain bean with no checks; every field stays null or 0 until the parsing code sets it.
 */
package com.nd.commplatform.account;

/**
 * One activity (fangle) entry: its level as type, the owner, the title and the joined text.
 */
public class ActivityBase {
	private int type;
	/**
	 * The user the entry is about, as an ActivityItem.
	 */
	private ActivityItem owner;
	private String title;
	private String subtitle;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ActivityItem getOwner() {
		return owner;
	}

	public void setOwner(ActivityItem owner) {
		this.owner = owner;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
}
