/*
 * No setters exist, so an instance keeps the values given to the four-argument constructor; the
 * no-argument constructor leaves every field null or zero.
 */
package com.nd.commplatform.entry;

/**
 * A third-party platform one can sign in with: its id (platform type), name, icon checksum and
 * login type (1: the platform's own client).
 */
public class PlatformInfo {
	private String id;
	private String name;
	private String checksum;
	/**
	 * A plain int; nothing here checks it against the known login types.
	 */
	private int type;

	public PlatformInfo() {
	}

	public PlatformInfo(String id, String name, String checksum, int type) {
		this.id = id;
		this.name = name;
		this.checksum = checksum;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getChecksum() {
		return checksum;
	}

	public int getType() {
		return type;
	}
}
