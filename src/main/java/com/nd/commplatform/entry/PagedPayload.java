/*
 * Narrows PagedResult for a leaderboard page: the items are typed as NdUserRankInfo and the user's
 * own rank sits in the generic data field.
 */
package com.nd.commplatform.entry;

import java.util.List;

/**
 * One page of a leaderboard reply with the user's own rank.
 */
public class PagedPayload extends PagedResult {
	private Object data;
	private String tag;

	@SuppressWarnings("unchecked")
	public List<NdUserRankInfo> getItems() {
		// Unchecked cast of the raw list, so an element of another type fails only when it is read
		// as NdUserRankInfo.
		return super.getItems();
	}

	public Object getData() {
		return data;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTotalCount(int totalCount) {
		// Stores the total in the inherited position field, so getPosition returns the total
		// count.
		setPosition(totalCount);
	}

	public void setMyRank(NdUserRankInfo myRank) {
		this.data = myRank;
	}
}
