/*
 * Base holder for one page of results; items is a raw List, and subclasses such as PagedPayload
 * narrow its element type.
 */
package com.nd.commplatform.entry;

import java.util.List;

/**
 * One page of a list reply: the page asked for, its items and the position of the first item.
 */
public class PagedResult {
	private NdPagination pagination;
	/**
	 * Raw type: it takes elements of any type and stays null until setItems is called.
	 */
	private List items;
	private int position;

	public NdPagination getPagination() {
		return pagination;
	}

	public void setPagination(NdPagination pagination) {
		this.pagination = pagination;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
