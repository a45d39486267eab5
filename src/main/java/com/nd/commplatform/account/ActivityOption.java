/*
 * A getter-and-setter holder with no validation; each field is null until set.
 */
package com.nd.commplatform.account;

/**
 * An app named in an activity: name, description and icon key.
 */
public class ActivityOption {
	private String name;
	private String description;
	/**
	 * The app's icon key, kept under this name.
	 */
	private String avatarUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
