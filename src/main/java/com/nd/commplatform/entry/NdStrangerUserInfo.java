/*
 * Wraps an NdBaseUserInfo and adds details from a search result. setUserInfo keeps the reference
 * it is given, so later changes to that object show up here.
 */
package com.nd.commplatform.entry;

/**
 * A user found by a search, with gender, remark, alias, rank and score.
 */
public class NdStrangerUserInfo {
	private NdBaseUserInfo userInfo;
	/**
	 * Typed Gender despite its name; read it through getExtra.
	 */
	private Gender extra;
	private String remark;
	private String alias;
	private int rank;
	/**
	 * Written by setScore; no getter reads it back.
	 */
	private int score;

	public NdBaseUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(NdBaseUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public Gender getExtra() {
		return extra;
	}

	public void setExtra(Gender extra) {
		this.extra = extra;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
