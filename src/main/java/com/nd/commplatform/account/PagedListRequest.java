/*
 * Subclasses give the command number and item(row). start records the pagination and sends the
 * page number and size to the serviceTokenF address. The reply then goes through result, which
 * builds its PagedResult from failure(), so success and failure both carry the pagination that
 * start stored. That field is state shared between start and the reply handlers, so one instance
 * serves one page request at a time.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for one page of a message list: sends PageNo and PageSize, and hands the callback a
 * PagedResult with the pagination asked for, one item per MsgList row of the reply and its
 * TotalCount (0 when blank); a failure gets the pagination alone, so the list drops that page.
 */
public abstract class PagedListRequest extends CodeOnlyRequest {
	/**
	 * Written by start and read by failure() when the reply is handled; a second start before then
	 * replaces it.
	 */
	private NdPagination pagination;

	protected PagedListRequest(int command) {
		super(command);
	}

	/** The list item one MsgList row gives. */
	protected abstract Object item(JSONObject row);

	@Override
	protected String service() {
		return ServiceType.serviceTokenF;
	}

	@Override
	protected Object failure() {
		PagedResult result = new PagedResult();
		result.setPagination(pagination);
		return result;
	}

	@Override
	protected Object result(ResponseParser reply) {
		List items = new ArrayList();
		JSONArray array = reply.getArray("MsgList");
		// A missing MsgList leaves items empty, and rows that are not JSON objects are skipped, so
		// items can be shorter than the array.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject row = array.optJSONObject(i);
			if (row != null) {
				items.add(item(row));
			}
		}
		String count = reply.getField("TotalCount");
		// Reusing failure() sets the pagination in one place for both outcomes.
		PagedResult result = (PagedResult) failure();
		result.setItems(items);
		// For example, TotalCount "12" gives 12, while a missing or all-blank value gives 0; any
		// other text that is not an int makes parseInt throw NumberFormatException.
		result.setPosition(count == null || count.trim().equals("") ? 0 : Integer.parseInt(count));
		return result;
	}

	public int start(NdPagination pagination, Context context, ResultCallback callback) {
		this.pagination = pagination;
		RequestParams params = new RequestParams();
		// The page index is sent exactly as the pagination holds it, with no offset added.
		params.addParam("PageNo", String.valueOf(pagination.getPageIndex()));
		params.addParam("PageSize", String.valueOf(pagination.getPageSize()));
		return start(params, context, callback);
	}
}
