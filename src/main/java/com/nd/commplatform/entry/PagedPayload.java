package com.nd.commplatform.entry;

import java.util.List;

/**
 * One page of a leaderboard reply with the user's own rank.
 */
public class PagedPayload {
	private List<NdUserRankInfo> items;
	private Object data;
	private int position;
	private String tag;
	private NdPagination pagination;

	public List<NdUserRankInfo> getItems() {
		return items;
	}

	public void setItems(List<NdUserRankInfo> items) {
		this.items = items;
	}

	public Object getData() {
		return data;
	}

	public int getPosition() {
		return position;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setPagination(NdPagination pagination) {
		this.pagination = pagination;
	}

	public void setTotalCount(int totalCount) {
		this.position = totalCount;
	}

	public void setMyRank(NdUserRankInfo myRank) {
		this.data = myRank;
	}
}
