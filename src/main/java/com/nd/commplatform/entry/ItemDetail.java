/*
 * Plain bean for one list item: icon url, package name, description, title, category, an int level
 * and a MarkupText body. Each has a getter and setter and no checks.
 */
package com.nd.commplatform.entry;

/**
 * An item of a message or activity list.
 */
public class ItemDetail {
	private String iconUrl;
	private String packageName;
	private String description;
	private int level;
	private String title;
	private String category;
	/**
	 * A MarkupText rather than a String, so callers read it through getText or getNodes.
	 */
	private MarkupText text;

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public MarkupText getText() {
		return text;
	}

	public void setText(MarkupText text) {
		this.text = text;
	}
}
