/*
 * Fetches one page of users for an app id and parses them from delimited text, not JSON.
 * requestStrangers stores the app id, pagination, context and callback, registers network
 * callbacks and sends AppId, PageNo and PageSize; replies for other request ids are ignored. On
 * status 0, parseStrangerList splits UserList into records on ';' and fields on ',' and builds
 * NdStrangerUserInfo entries inside a PagedResult. Every other path delivers an empty PagedResult
 * carrying the pagination. The code is -2 for network status or errors, -3 for empty or invalid
 * data, or the server status; status 2 also clears SessionState2.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StrangerListRequest3 extends BaseRequest {
	private final short command = 332;

	private HashMap pending = new HashMap();
	private NetCallback listener;
	private ResponseParser response;
	/**
	 * Id of the current request; every handler compares against it.
	 */
	private int requestId;
	private String appId;
	private NdPagination pagination;
	
	/**
	 * Status and error handlers deliver -2 only for nonzero codes on the current id.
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
	 * Empty result carrying the caller's pagination, used on every failure path and as the base of
	 * a parsed result.
	 */
	private PagedResult createPagedResult() {
		PagedResult result = new PagedResult();
		result.setPagination(pagination);
		return result;
	}

	/**
	 * The pending entry is read and dropped first; a null or zero-length body gives -3.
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
				
				// 0 parses users; 2 clears the session flag and ticket; any other value is logged
				// and passed through.
				switch (sessionId) {
				case 0:
					Logger.debug(tag, "success request data!", context);
					parseStrangerList(sessionId);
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
	
	/**
	 * Passes requestId and listener to attachHandler and removes the pending entry, printing and
	 * swallowing any exception.
	 */
	private void unregisterListener() {
        try {
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pending.remove(Integer.valueOf(requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Field order per record: uin, nickname, sex, remark, alias, rank, checksum, then an optional
	 * score. For example, "100,Tom,1,r,a,3,ck,50" gives uin 100, nickname Tom, Male, remark r,
	 * alias a, rank 3, checksum ck and score 50.
	 */
	@SuppressWarnings("unchecked")
	private void parseStrangerList(int sessionId) {
		List items = new ArrayList();
		String itemData = response.getField("UserList");
		if(itemData != null) {
			// String.split drops trailing empty strings, so a trailing ';' adds no record; an
			// empty field yields one empty record, which the length check skips.
			String[] itemArray = itemData.split(";");
			 if (itemArray != null && itemArray.length > 0) {
				for (String item : itemArray) {
					String[] attrArray = item.split(",");
					// Records with fewer than 7 fields are skipped without error.
					if (attrArray.length >=7) {
						NdStrangerUserInfo info = new NdStrangerUserInfo();
						
						NdBaseUserInfo user = new NdBaseUserInfo();
						user.setUin(attrArray[0]);
						user.setNickName(attrArray[1]);
						user.setCheckSum(attrArray[6]);
						info.setUserInfo(user);
						
						String sexVal = attrArray[2];
						// "1" maps to Male and "2" to Female; anything else leaves Gender.NULL.
						Gender gender = Gender.NULL;
						if (sexVal != null) {
							if (sexVal.equals("1")) {
								gender = Gender.Male;
							} else if (sexVal.equals("2")) {
								gender = Gender.Female;
							}
						}
						info.setExtra(gender);
												
						info.setRemark(attrArray[3]);
						info.setAlias(attrArray[4]);
						String rankStr = attrArray[5];
						// A blank rank is treated as 0 before parsing.
						if( rankStr == null || rankStr.trim().equals("".trim())) {
							rankStr = "0";
						}
						info.setRank(Integer.parseInt(rankStr));
						
						// the eighth field is optional
						if(attrArray.length >= 8) {
							String scoreVal= attrArray[7];
							// A blank score becomes 0; when there is no eighth field, setScore is
							// never called.
							if(scoreVal == null || scoreVal.trim().length() == 0) {
								scoreVal = "0";
							}
							info.setScore(Integer.parseInt(scoreVal));
						}
						items.add(info);
					}
				}
			 }
		}
		// TotalCount defaults to 0 when absent or blank and becomes the result's position.
		String countStr = response.getField("TotalCount");
		if( countStr == null || countStr.trim().equals("".trim())) {
			countStr = "0";
		}
		
		PagedResult pagedResult = createPagedResult();
		pagedResult.setItems(items);
		pagedResult.setPosition(Integer.parseInt(countStr));
		deliverResult(response, sessionId, pagedResult);
	}
	
	/**
	 * Sends to the serviceTokenE address for command and records the returned id for matching.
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
		params.addParam("AppId", appId);
		// The page index and size are sent as decimal strings from the pagination object.
		params.addParam("PageNo", String.valueOf(pagination.getPageIndex()));
		params.addParam("PageSize", String.valueOf(pagination.getPageSize()));
		return params;
	}
	
	/**
	 * Returns the engine's request id; listeners are registered first because sendRequest hands
	 * the listener to the engine.
	 */
	public int requestStrangers(String appId,NdPagination pagination, Context context,
			ResultCallback callback) {
		this.appId = appId;
		this.pagination = pagination;
		this.context = context;
		this.callback = callback;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}

	

}
