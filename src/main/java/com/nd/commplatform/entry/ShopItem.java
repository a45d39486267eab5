/*
 * Mutable holder pairing a MessageInfo with a name, a count and a URL; the name can be set but has
 * no getter.
 */
package com.nd.commplatform.entry;

/**
 * An app of the app list.
 */
public class ShopItem {
	private MessageInfo info;
	private String name;
	private int count;
	private String url;

	public MessageInfo getInfo() {
		return info;
	}

	public void setInfo(MessageInfo info) {
		this.info = info;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
