/*
 * Plain bean for one app version, filled through setters; each string starts null and each int
 * starts 0 until it is set.
 */
package com.nd.commplatform.entry;

/**
 * An app version found by the update check: name, size (status), type (1 forced, 2 optional),
 * download address and notice.
 */
public class AppInfo2 {
	private String name;
	/**
	 * status and type are plain ints with no range checks; the class gives neither value any
	 * meaning of its own.
	 */
	private int status;
	private int type;
	private String description;
	private String url;
	private String title;
	private String icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
