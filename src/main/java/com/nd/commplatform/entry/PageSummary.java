/*
 * Mutable holder for one page's metadata: a title and description beside pageSize, total and
 * pageNo. No method checks these numbers against each other, and nothing here says whether pageNo
 * counts from zero or one.
 */
package com.nd.commplatform.entry;

/**
 * The page data of a stored leaderboard.
 */
public class PageSummary {
	private String title;
	private int pageSize;
	private int total;
	private int pageNo;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
