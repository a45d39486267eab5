/*
 * Fetches one page of messages exchanged with a friend and delivers them to the stored callback in
 * a PagedResult. requestFriendMessages saves the friend id, pagination, context and callback,
 * creates the listeners, and sends FriendUin, PageNo and PageSize under this command. When the
 * engine reports completion for the current id, handleResponse removes the pending entry, checks
 * the bytes and branches on the code from getSessionId. Success leads to parseMessageList, which
 * builds ItemDetail objects. Network failures give -2 and unusable data gives -3, each with an
 * empty page that keeps the pagination.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.ItemDetail;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendMessageListRequest extends BaseRequest {
	private final short command;
	/**
	 * Holds id-to-PendingRequest pairs from sendRequest until handleResponse removes them through
	 * unregisterListener.
	 */
	private HashMap pendingRequests;
	private NetCallback listener;
	private NdPagination pagination;
	private ResponseParser response;
	private String friendUin;
		
	/**
	 * Overwritten on every send, so only callbacks for the latest request pass the id checks
	 * below.
	 */
	private int requestId;

	/**
	 * Constructor.
	 */
	public FriendMessageListRequest() {
		super();
		this.command = 0x192;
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
						if (connID == FriendMessageListRequest.this.requestId) {
							handleResponse(connID);
						}
					}
				});
		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int connID, int code) {
				// Any nonzero status code on this request ends it with -2; zero is ignored.
				if ((code != 0)
						&& (connID == FriendMessageListRequest.this.requestId)) {
					deliverResult(
							FriendMessageListRequest.this.response,
							-2,
							FriendMessageListRequest.this
									.buildResult());
				}
			}
		});
		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int connID, int code, Exception e) {
				if ((connID == FriendMessageListRequest.this.requestId)
						&& (code != 0))
					deliverResult(
							FriendMessageListRequest.this.response,
							-2,
							FriendMessageListRequest.this
									.buildResult());
			}
		});
	}

	/**
	 * Every callback result is built here, so even errors report which page was requested.
	 */
	private PagedResult buildResult() {
		PagedResult result = new PagedResult();
		result.setPagination(pagination);
		return result;
	}

	private void handleResponse(int requestID) {
		// Must precede unregisterListener, because that call deletes this map entry.
		PendingRequest request = (PendingRequest) this.pendingRequests
				.get(requestID);

		unregisterListener();

		byte[] data = request.getData();
		if ((data == null) || (data.length == 0)) {
			// Empty data is reported as -3 with whatever parser is left from a previous reply,
			// which is null on the first call.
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
			// Code 2 resets the shared session state before the failure is delivered.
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
		// Any exception from the engine call skips the map removal, and is printed without being
		// rethrown.
		try {
			NetworkEngine
					.getInstance()
					.attachHandler(requestId, listener);
			this.pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the message list of the response and delivers it.
	 */
	private void parseMessageList(int errorCode) {
		List messages = new ArrayList();
		// A null or empty array skips the loop, giving an empty item list.
		JSONArray array = response.getArray("MsgList");
		if ((array != null) && (array.length() > 0)) {
			int count = array.length();
			for (int i = 0; i < count; i++)
				try {
					JSONObject message = array.getJSONObject(i);
					// Entries that fail to read, including a Type that is not an integer, are
					// printed and left out of the list.
					ItemDetail info = new ItemDetail();
					info.setTitle(message.getString("MsgId"));
					// The icon URL is set to the requested friend id rather than to a value from
					// the message.
					info.setIconUrl(friendUin);
					MarkupText text = new MarkupText();
					text.setText(message.getString("Content"));
					info.setText(text);
					// The integer Type field becomes the item's level, and SendTime becomes its
					// category.
					info.setLevel(message.getInt("Type"));
					info.setCategory(message.getString("SendTime"));
					messages.add(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		// TotalCount falls back to "0" when it is null or only whitespace. For example, "12" gives
		// position 12, and "" gives 0.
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
		
		// The id key is autoboxed, matching the Integer that unregisterListener removes.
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
		
		// The parameters are friendUin as passed, plus the pagination's page index and page size
		// as strings.
		parameters.putParam("FriendUin", friendUin);
		parameters.putParam("PageNo",String.valueOf(pagination.getPageIndex()));
		parameters.putParam("PageSize",String.valueOf(pagination.getPageSize()));
		
		return parameters;
	}

	/**
	 * Gets friend message list.
	 * 
	 * @param context
	 * @param callback
	 * @return request id.
	 */
	public int requestFriendMessages(String friendUin, NdPagination pagination, Context context,
			ResultCallback callback) {

		this.friendUin = friendUin;
		this.pagination = pagination;
		this.context = context;
		this.callback = callback;
		// The listener must be built before sendRequest, which passes it to the engine.
		registerListeners();
		
		Logger.debug(tag, "begin request data!", context);
		
		return sendRequest();
	}
}
