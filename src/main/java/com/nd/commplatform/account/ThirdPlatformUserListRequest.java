/*
 * Fetches one page of users for a third-party account type and returns them as a PagedResult.
 * fetchThirdPlatformUsers stores the pagination and type, wires the NetCallback listeners, and
 * sends AccountType, PageNo and PageSize to the command at code 24. On code 0, handleResponse
 * passes control to handleUserList. handleUserList converts each ThirdPlatformUserList node into a
 * DisplayInfo and attaches the total count and the request's pagination. Other codes are reported
 * without a result, and code 2 also clears the shared session.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatformUserListRequest extends BaseRequest {

	private final short protocolCode = 24;
    
    private NetCallback requestTask;
    
    private int requestId;
    
    private int accountType;

	private HashMap pendingRequests = new HashMap();
	
	/**
	 * Read while the request is built and returned unchanged inside the result, so it must be
	 * non-null before sending.
	 */
	private NdPagination pagination;
	
	private ResponseParser response;

	private void initListeners() {
		requestTask = new NetCallback();
    	requestTask.setResponseListener(new NetCallback.OnCompleteListener() {
			
			@Override
			public void onResponse(int id, int cmd) {
				if (id == requestId) {
					handleResponse(id);
				}
				
			}
		});
		
		requestTask.setStatusListener(new NetCallback.CodeListener() {
			
			@Override
			public void onStatus(int id, int status) {
				// A non-zero status for this request is reported as -2.
				if (status != 0 && id == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});
		
		requestTask.setErrorListener(new NetCallback.ExceptionListener() {
			
			@Override
			public void onError(int id, int cmd, Exception e) {
				if (id == requestId && cmd != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}
	
	private void cancelRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, requestTask);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleResponse(int requestId) {
		// Read before cancelRequest removes the entry, so it stays usable below.
		PendingRequest request = (PendingRequest) pendingRequests.get(requestId);
		cancelRequest();
		byte[] data = request.getData();
		if (data == null || data.length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		
		response = new ResponseParser(request.getData());
		if (response.isValid() == false) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}
		
		int sessionId = response.getSessionId();
		switch (sessionId) {
		case 0:
			Logger.info(tag, "success request data!", context);
			// Only code 0 builds a result object; every other code delivers null.
			handleUserList(sessionId);
			break;
		case 2:
			Logger.error(tag, "this error code is " + sessionId, context);
			SessionState2.sessionActive = false;
			// Code 2 marks the shared session inactive and drops its ticket.
			SessionState2.sessionTicket = null;
			deliverResult(response, sessionId, null);
			break;
		default:
			Logger.error(tag, "this error code is " + sessionId, context);
			deliverResult(response, sessionId, null);
		}
	}

	private PagedResult createResult() {
		/* 构造基本分页列表结果 */
		PagedResult result = new PagedResult();
		// The result carries the same pagination object that the caller passed in.
		result.setPagination(pagination);
		return result;
	}
	
	private void handleUserList(int sessionId) {
		List list = new ArrayList();
		JSONArray items = response.getArray("ThirdPlatformUserList");
		/*遍历所有的用户节点*/
		int count = items == null || items.length() == 0 ? 0 : items.length();
		for (int offset = 0; offset < count; offset++) {
			try {
				// A node without Id, NickName or IconUrl throws JSONException; the exception is
				// printed, that node is skipped, and the others are kept.
				JSONObject node = items.getJSONObject(offset);
				DisplayInfo item = new DisplayInfo();
				/* 设置用户ID */
				item.setTitle(node.getString("Id"));
				/* 设置昵称 */
                item.setUrl(node.getString("NickName"));
                /* 设置头像地址 */
                item.setSummary(node.getString("IconUrl"));
                // IsInvite is optional; when it is absent, or holds any value other than 1, the
                // item stays invisible.
                int visValue = 0;
                if (node.has("IsInvite")) {
					visValue = node.getInt("IsInvite");
				}
                item.setVisible(visValue == 1 ? true : false); 
				list.add(item);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A missing or blank TotalCount is treated as "0".
		String countTxt = response.getField("TotalCount");
		if (countTxt == null || countTxt.trim().equals("".trim())) {
			countTxt = "0";
		}
		
		PagedResult result = createResult();
		// The total count goes into position. For example, TotalCount "37" with two nodes gives
		// position 37 and two items.
		result.setPosition(Integer.parseInt(countTxt));
		result.setItems(list);
		deliverResult(response, sessionId, result);
	}
	
	private int sendRequest() {
		PendingRequest request = new PendingRequest();
		NetworkEngine engine = NetworkEngine.getInstance();
		int opcode = protocolCode;
		CommandRegistry registry = CommandRegistry.getInstance();
		requestId = engine.sendRequestWithBody(
				registry.getAddressName(opcode, ServiceType.serviceTokenA),
				buildRequestBody(),
				request, null, requestTask, context);
		pendingRequests.put(requestId, request);
		return requestId;
	}

	private byte[] buildRequestBody() {
		RequestEncoder builder = new RequestEncoder((byte) 0x00, protocolCode,
				context);
		HashMap params = buildRequestParams();
		byte[] body = builder.buildWithParams(params);
		return body;
	}

	/**
	 * 构建请求体参数
	 * 
	 * @return 返回构建好的参数集合
	 */
	private HashMap buildRequestParams() {
		Logger.info("TAG", "Set request parameters!", context);
		RequestParams params = new RequestParams();
		params.put("AccountType", String.valueOf(accountType));
		// Page index and size come from the stored pagination, which must already be set.
		params.put("PageNo", String.valueOf(pagination.getPageIndex()));
		params.put("PageSize", String.valueOf(pagination.getPageSize()));

		return params;
	}

	/**
	 * 发送第三方平台用户列表请求
	 * @return 网络请求编号
	 */
	public int fetchThirdPlatformUsers(NdPagination pagination,
			int accountType, Context context,
			ResultCallback callback) {
		this.accountType = accountType;
		// The fields are set before sendRequest because buildRequestParams reads them during the
		// send.
		this.pagination = pagination;
		this.context = context;
		this.callback = callback;
		initListeners();
		Logger.info(tag, "begin request data!", context);
		return sendRequest();
	}
}
