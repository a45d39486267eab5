/*
 * Search conditions as plain fields. Age and level default to zero and gender to null, and nothing
 * here marks a condition as unset, so a zero age looks the same as none given.
 */
package com.nd.commplatform.entry;

/**
 * The conditions of a user search.
 */
public class UserProfile {
	private int age;
	private int level;
	private Gender gender;
	private String name;
	private String avatarUrl;

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
