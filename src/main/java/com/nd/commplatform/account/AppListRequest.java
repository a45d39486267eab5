/*
 * Fetches one page of app entries for a friend uin. requestAppList stores the uin, pagination,
 * context and callback, registers network callbacks, and sends FriendUin, PageNo and PageSize.
 * When the engine completes the request whose id matches requestId, handleResponse validates the
 * reply. On status 0, parseAppList turns the AppList JSON array into ShopItem objects inside a
 * PagedResult. Every failure path still delivers a PagedResult carrying the caller's pagination.
 * The code is -2 for network status or errors, -3 for empty or invalid data, or else the server
 * status; status 2 also clears SessionState2.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.MessageInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;
import com.nd.commplatform.entry.ShopItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListRequest extends BaseRequest {
	/**
	 * Shared by the address lookup and the encoder.
	 */
	private final short command = 331;

	/**
	 * Request id to PendingRequest; read in handleResponse and cleared in unregisterListener.
	 */
	private HashMap pending = new HashMap();
	private NetCallback listener;
	private ResponseParser response;
	/**
	 * Id returned by the engine for the current request; the callbacks act only on this id.
	 */
	private int requestId;
	private String friendUin;
	private NdPagination pagination;
	
	/**
	 * All three handlers ignore other ids; the status and error handlers report -2 only for
	 * nonzero codes.
	 */
	private void registerListeners() {
		listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int requestID, int hashCode) {
				if (requestID == requestId) {
					handleResponse(requestID);
				}
			}
		});
		listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int requestID, int responseCode) {
				if (responseCode != 0 && requestID == requestId) {
					deliverResult(response, -2, createPagedResult());
				}
			}
		});

		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int requestID, int reason, Exception exception) {
				if (requestID == requestId
						&& reason != 0) {
					deliverResult(response, -2, createPagedResult());
				}
			}
		});
	}
	
	/**
	 * Empty result that echoes the caller's pagination, so even failures give the callback the
	 * page context.
	 */
	private PagedResult createPagedResult() {
		PagedResult result = new PagedResult();
		result.setPagination(pagination);
		return result;
	}

	/**
	 * The pending entry is read and dropped before the data is checked; a null or zero-length body
	 * delivers -3.
	 */
	private void handleResponse(int requestID) {
		PendingRequest request = (PendingRequest) pending.get(requestID);
		unregisterListener();
		if (request.getData() != null && request.getData().length != 0) {
			response = new ResponseParser(request.getData());
			if (!response.isValid()) {
				Logger.error(tag, "Invalid data!", context);
				deliverResult(response, -3, createPagedResult());
			} else {
				
				int sessionId = response.getSessionId();
				
				// 0 parses the list; 2 clears the session flag and ticket; any other value is
				// logged and passed through as the result code.
				switch (sessionId) {
				case 0:
					Logger.debug(tag, "success request data!", context);
					parseAppList(sessionId);
					break;
				case 2:
					Logger.error(tag, "this error code is " + sessionId, context);
					SessionState2.sessionActive = false;
					SessionState2.sessionTicket = null;
					deliverResult(response, sessionId, createPagedResult());
					break;
				default:
					Logger.error(tag, "this error code is " + sessionId, context);
					deliverResult(response, sessionId, createPagedResult());
					break;
				}
			}
		} else {
			deliverResult(response, -3, createPagedResult());
		}
	}
	
	private void unregisterListener() {
        try {
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pending.remove(Integer.valueOf(requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Maps each element as follows: Id to the MessageInfo type, Name to its title, CheckSum to its
	 * description, Desc to the item name, Grade to count and Opinion to url. An element that
	 * throws JSONException is skipped, so the list can be shorter than the array.
	 */
	@SuppressWarnings("unchecked")
	private void parseAppList(int sessionId) {
		List items = new ArrayList();
		JSONArray games = response.getArray("AppList");
		if(games != null && games.length() > 0) {
			int length = games.length();
			for(int i =0;i<length;i++){
				try {
					JSONObject game = games.getJSONObject(i);
					ShopItem item = new ShopItem();
					
					MessageInfo info = new MessageInfo();
					String idStr = game.getString("Id");
					// A blank or whitespace-only Id becomes "0" so parseInt gets a number.
					if(idStr == null || idStr.trim().equals("".trim())) {
						idStr = "0";
					}
					info.setType(Integer.parseInt(idStr));
					info.setTitle(game.getString("Name"));
					info.setDescription(game.getString("CheckSum"));
					item.setInfo(info);
					
					item.setName(game.getString("Desc"));
					
					String gradeStr = game.getString("Grade");
					// The same defaulting applies to Grade, e.g. "  " gives a count of 0.
					if(gradeStr == null || gradeStr.trim().equals("".trim())) {
						gradeStr = "0";
					}
					item.setCount(Integer.parseInt(gradeStr));
					
					String opinion = game.getString("Opinion");
					// The literal text "null" becomes a real null url.
					if(opinion != null && opinion.equals("null")) {
						opinion = null;
					}
					item.setUrl(opinion);
					items.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// TotalCount defaults to 0 when absent or blank.
		String countStr = response.getField("TotalCount");
		if( countStr == null || countStr.trim().equals("".trim())) {
			countStr = "0";
		}
		
		PagedResult pagedResult = createPagedResult();
		pagedResult.setItems(items);
		// The position is set to the total count, not to a page offset.
		pagedResult.setPosition(Integer.parseInt(countStr));
		deliverResult(response, sessionId, pagedResult);
	}
	
	/**
	 * Sends to the address registered for command under serviceTokenE and records the id for
	 * matching.
	 */
	private int sendRequest() {
		PendingRequest request = new PendingRequest();
		NetworkEngine engine = NetworkEngine.getInstance();
		String url = CommandRegistry.getInstance().getAddressName(command,
				ServiceType.serviceTokenE);
		requestId = engine.sendRequestWithBody(url, buildRequestBody(),
				request, null, listener, context);
		pending.put(requestId, request);
		return requestId;

	}

	private byte[] buildRequestBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 0, command, context);
		return encoder.buildWithParams(buildParams());
	}

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams params = new RequestParams();
		params.addParam("FriendUin", friendUin);
		// The page index and size come from the pagination object and are sent as decimal strings.
		params.addParam("PageNo", String.valueOf(pagination.getPageIndex()));
		params.addParam("PageSize", String.valueOf(pagination.getPageSize()));
		return params;
	}
	
	/**
	 * Returns the engine's request id. Listeners are registered before sending because the
	 * listener travels with the request.
	 */
	public int requestAppList(String friendUin,NdPagination pagination, Context context,
			ResultCallback callback) {
		this.friendUin = friendUin;
		this.pagination = pagination;
		this.context = context;
		this.callback = callback;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}

	

}
