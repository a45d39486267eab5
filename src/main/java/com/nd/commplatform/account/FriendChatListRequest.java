/*
 * Fetches one page of chat messages with a given friend and delivers them to the stored callback
 * as a PagedResult. requestFriendChats stores the friend, pagination, context and callback, builds
 * the listeners, and sends FriendUin, PageNo and PageSize. A completion callback for the current
 * id reaches handleResponse. That method removes the pending entry and validates the reply. On
 * code 0 it calls parseMessageList, which turns MsgList into PayRequest items and TotalCount into
 * the result position. Every delivery carries a PagedResult holding the caller's pagination,
 * including failures with -2, -3 or a server code.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.PayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendChatListRequest extends BaseRequest {
	private final short command;
	/**
	 * Maps request ids to the PendingRequest objects whose data handleResponse reads when the
	 * reply completes.
	 */
	private HashMap pendingRequests;
	private NetCallback listener;
	private NdPagination pagination;
	private ResponseParser response;
	private String friendUin;
		
	/**
	 * The latest send id. Callbacks whose connection id differs, including ones from an earlier
	 * send on this instance, are dropped.
	 */
	private int requestId;

	/**
	 * Constructor.
	 */
	public FriendChatListRequest() {
		super();
		this.command = 0x19D;
		this.pendingRequests = new HashMap();
	}

	/**
	 * Register to listen network handler.
	 */
	private void registerListeners() {
		this.listener = new NetCallback();
		this.listener
				.setResponseListener(new NetCallback.OnCompleteListener() {
					@Override
					public void onResponse(int connID, int tag) {
						if (connID == FriendChatListRequest.this.requestId) {
							handleResponse(connID);
						}
					}
				});
		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int connID, int code) {
				// A nonzero status on the current request is delivered as -2, along with an empty
				// page that still carries the pagination.
				if ((code != 0)
						&& (connID == FriendChatListRequest.this.requestId)) {
					deliverResult(
							FriendChatListRequest.this.response,
							-2,
							FriendChatListRequest.this
									.buildResult());
				}
			}
		});
		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int connID, int code, Exception e) {
				if ((connID == FriendChatListRequest.this.requestId)
						&& (code != 0))
					deliverResult(
							FriendChatListRequest.this.response,
							-2,
							FriendChatListRequest.this
									.buildResult());
			}
		});
	}

	/**
	 * Builds the page object used by every delivery. Failures get only the pagination;
	 * parseMessageList adds the items and the position.
	 */
	private PagedResult buildResult() {
		PagedResult result = new PagedResult();
		result.setPagination(pagination);
		return result;
	}

	private void handleResponse(int requestID) {
		// Read the entry before unregisterListener, because that call removes it from the map.
		PendingRequest request = (PendingRequest) this.pendingRequests
				.get(requestID);

		unregisterListener();

		byte[] data = request.getData();
		if ((data == null) || (data.length == 0)) {
			// No data yields -3. The parser passed along is the one kept from any earlier reply,
			// or null.
			deliverResult(this.response, -3,
					buildResult());
			return;
		}
		
		response = new ResponseParser(request.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3,
					buildResult());

			return;
		}

		int errorCode = response.getSessionId();
		switch (errorCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseMessageList(errorCode);
			break;
		case 2:
			Logger.error(tag, "this error code is " + errorCode, context);
			// Session code 2 clears the shared session flag and ticket, then delivers the code
			// with an empty page.
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(response, errorCode, buildResult());
			break;
		default:
			Logger.error(tag, "this error code is " + errorCode, context);
			deliverResult(response, errorCode,
					buildResult());
			break;
		}
	}

	/**
	 * Unregister listener.
	 */
	private void unregisterListener() {
		try {
			// The engine call and the map removal share one try block. An exception is only
			// printed, so the response is still processed.
			NetworkEngine
					.getInstance()
					.attachHandler(requestId, listener);
			this.pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the chat message list of the response and delivers it.
	 */
	private void parseMessageList(int errorCode) {
		List messages = new ArrayList();
		// A missing or empty MsgList leaves the item list empty, but a page is still delivered
		// with code 0.
		JSONArray array = response.getArray("MsgList");
		if ((array != null) && (array.length() > 0)) {
			int count = array.length();
			for (int i = 0; i < count; i++)
				try {
					// An entry that lacks a required field throws JSONException. It is printed and
					// skipped, so the list can hold fewer items than MsgList has.
					JSONObject message = array.getJSONObject(i);
					PayRequest info = new PayRequest();
					// Each message's fields go into PayRequest setters: MsgId to userName, Uin to
					// token, Content wrapped in MarkupText, and SendTime to url.
					info.setUserName(message.getString("MsgId"));
					info.setToken(message.getString("Uin"));
					MarkupText text = new MarkupText();
					text.setText(message.getString("Content"));
					info.setContent(text);
					info.setUrl(message.getString("SendTime"));
					
					messages.add(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		// A null or blank TotalCount becomes "0". For example, " " trims to "", so the position is
		// set to 0.
		String count = response.getField("TotalCount");
		if ((count == null) || (count.trim().equals(""))) {
			count = "0";
		}
		
		PagedResult result = buildResult();
		result.setItems(messages);
		result.setPosition(Integer.parseInt(count));
		
		deliverResult(response, errorCode, result);
	}

	/**
	 * Sends the request and returns its id.
	 */
	private int sendRequest() {
		PendingRequest request = new PendingRequest();

		this.requestId = NetworkEngine
				.getInstance()
				.sendRequestWithBody(
						CommandRegistry
								.getInstance()
								.getAddressName(command,
										ServiceType.serviceTokenF),
						buildRequestBody(), request, null, listener, context);
		
		// Stores the pending request under the new id, so that the completion callback can find
		// it.
		pendingRequests.put(requestId, request);

		return this.requestId;
	}

	/**
	 * Returns the buffer of request body.
	 * 
	 * @return buffer
	 */
	private byte[] buildRequestBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 0, command, context);
		return encoder.buildWithParams(buildParams());
	}

	/**
	 * Builds the request parameters.
	 */
	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams parameters = new RequestParams();
		
		// FriendUin is sent as given, and the page index and size are sent as decimal strings.
		parameters.putParam("FriendUin", friendUin);
		parameters.putParam("PageNo",String.valueOf(pagination.getPageIndex()));
		parameters.putParam("PageSize",String.valueOf(pagination.getPageSize()));
		
		return parameters;
	}

	/**
	 * Gets friend chat content.
	 * 
	 * @param context
	 * @param callback
	 * @return request id.
	 */
	public int requestFriendChats(String friendUin, NdPagination pagination, Context context,
			ResultCallback callback) {

		this.friendUin = friendUin;
		this.pagination = pagination;
		this.context = context;
		this.callback = callback;
		// Registering first matters, because sendRequest passes the listener field to the engine.
		registerListeners();
		
		Logger.debug(tag, "begin request data!", context);
		
		return sendRequest();
	}
}
