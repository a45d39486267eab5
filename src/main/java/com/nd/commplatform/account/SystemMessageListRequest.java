/*
 * Loads one page of system messages and delivers them to the stored callback as a PagedResult of
 * ContentItem objects. requestSystemMessages stores the pagination, context and callback, builds
 * the listeners, and sends PageNo and PageSize. When the current request completes, handleResponse
 * removes the pending entry and checks the data. On code 0, parseMessageList fills the items and
 * sets the position from TotalCount. Failures deliver an empty page carrying the pagination, with
 * -2 for network status or errors, -3 for missing or invalid data, or the server's own code.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.ContentItem;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.entry.MessageInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageListRequest extends BaseRequest {
	private final short command;
	/**
	 * Links each request id to its PendingRequest until handleResponse reads and removes it.
	 */
	private HashMap pendingRequests;
	private NetCallback listener;
	private NdPagination pagination;
	private ResponseParser response;
		
	/**
	 * Replaced on every send, so only callbacks for the newest request get past the id checks.
	 */
	private int requestId;

	/**
	 * Constructor.
	 */
	public SystemMessageListRequest() {
		super();
		this.command = 0x1A5;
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
						if (connID == SystemMessageListRequest.this.requestId) {
							handleResponse(connID);
						}
					}
				});
		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int connID, int code) {
				// A nonzero status for the current id ends the request with -2 and an empty page.
				if ((code != 0)
						&& (connID == SystemMessageListRequest.this.requestId)) {
					deliverResult(
							SystemMessageListRequest.this.response,
							-2,
							SystemMessageListRequest.this
									.buildResult());
				}
			}
		});
		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int connID, int code, Exception e) {
				if ((connID == SystemMessageListRequest.this.requestId)
						&& (code != 0))
					deliverResult(
							SystemMessageListRequest.this.response,
							-2,
							SystemMessageListRequest.this
									.buildResult());
			}
		});
	}

	/**
	 * Shared by all deliveries, so the callback always gets the requested pagination back, even on
	 * failure.
	 */
	private PagedResult buildResult() {
		PagedResult result = new PagedResult();
		result.setPagination(pagination);
		return result;
	}

	private void handleResponse(int requestID) {
		// Must come before unregisterListener, which deletes this entry.
		PendingRequest request = (PendingRequest) this.pendingRequests
				.get(requestID);

		unregisterListener();

		byte[] data = request.getData();
		if ((data == null) || (data.length == 0)) {
			// Empty data yields -3 with the parser from any earlier reply, or null.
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
			// Code 2 clears the shared session flag and ticket before delivering.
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
		// An exception here is only printed, and the pending entry then stays in the map.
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
	 * Parses the system message list of the response and delivers it.
	 */
	private void parseMessageList(int errorCode) {
		List messages = new ArrayList();
		// With no MsgList, or an empty one, the page is delivered with no items.
		JSONArray array = response.getArray("MsgList");
		if ((array != null) && (array.length() > 0)) {
			int count = array.length();
			for (int i = 0; i < count; i++)
				try {
					// An entry that throws JSONException, such as one with a non-integer AppId, is
					// printed and skipped.
					JSONObject message = array.getJSONObject(i);
					ContentItem info = new ContentItem();
					info.setName(message.getString("MsgId"));
					MessageInfo prop = new MessageInfo();
					// Sender, AppId and CheckSum go into a MessageInfo as title, type and
					// description. Content and SendTime become the item's markup and summary.
					prop.setTitle(message.getString("Sender"));
					prop.setType(message.getInt("AppId"));
					prop.setDescription(message.getString("CheckSum"));
					info.setInfo(prop);
					MarkupText text = new MarkupText();
					text.setText(message.getString("Content"));
					info.setMarkup(text);
					info.setSummary(message.getString("SendTime"));
					
					// A blank State counts as "0". Any nonzero number enables the item, so "1"
					// gives enabled and "" gives disabled.
					String status = message.getString("State");
					if ((status == null) || (status.trim().equals(""))) {
						status = "0";
					}
					info.setEnabled(Integer.parseInt(status) != 0);
					
					messages.add(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		// A null or blank TotalCount defaults to "0", and the position becomes 0.
		String count = response.getField("TotalCount");
		if ((count == null) || (count.trim().equals(""))) {
			count = "0";
		}
		
		PagedResult result = buildResult();
		result.setPosition(Integer.parseInt(count));
		result.setItems(messages);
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
		
		// Only the page index and page size are sent, each as a decimal string.
		parameters.putParam("PageNo",String.valueOf(pagination.getPageIndex()));
		parameters.putParam("PageSize",String.valueOf(pagination.getPageSize()));
		
		return parameters;
	}

	/**
	 * Gets system message list.
	 * 
	 * @param pagination
	 * @param context
	 * @param callback
	 * @return request id.
	 */
	public int requestSystemMessages(NdPagination pagination, Context context, ResultCallback callback) {
		this.pagination = pagination;
		this.context = context;
		this.callback = callback;
		// The listeners are registered before sending, because sendRequest passes the listener to
		// the engine.
		registerListeners();
		
		Logger.debug(tag, "begin request data!", context);

		return sendRequest();
	}
}
