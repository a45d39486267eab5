/*
 * A plain bean with no validation; all three fields stay null until set by the code that parses
 * the activity list.
 */
package com.nd.commplatform.account;

/**
 * A user named in an activity: user id, alias (its icon key) and remark.
 */
public class ActivityItem {
	private String userId;
	private String alias;
	private String remark;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
