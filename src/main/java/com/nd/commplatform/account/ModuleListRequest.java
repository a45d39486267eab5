/*
 * Requests the module list for an app from the server and reports it through the result callback
 * as a list of ViewState entries. startRequest stores the app id, context and callback, registers
 * listeners, then sends an encoded request. The request's id goes into requestId and its
 * PendingRequest buffer into pendingRequests. When that id completes, the buffer is read, parsed
 * and branched on by its returned code. Status and error events for that id report -2 instead.
 * Only the latest request id is tracked, so events for other ids are ignored.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.ViewState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求受控后的平台功能列表（结构化）
 */
public class ModuleListRequest extends BaseRequest {
	
	/**
	 * Service id used both to look up the request address and to build the encoded body.
	 */
	private final short serviceId = 53;
	
	private NetCallback requestListener;
	/**
	 * Maps each request id to the PendingRequest that receives its response bytes; an entry is
	 * added on send and removed when the response is handled.
	 */
	private HashMap pendingRequests = new HashMap();
	private ResponseParser response;
    private int requestId;

    private int appId = 0;
    
	/**
	 * 构造函数
	 */
	public ModuleListRequest() {
	}
	
	/**
	 * 注册监听事件
	 */
	private void bindListeners() {
		requestListener = new NetCallback();
		requestListener	.setResponseListener(new NetCallback.OnCompleteListener() {

					@Override
					public void onResponse(int requestId,
							int status) {
						// Only the request this object last sent is handled; events for other ids
						// fall through.
						if (requestId == ModuleListRequest.this.requestId) {
							handleResponse(requestId);
						}
					}
				});

		requestListener.setStatusListener(new NetCallback.CodeListener() {

					@Override
					public void onStatus(int requestId, int waitType) {
						// A wait type of 0 is ignored, and any other status for this request is
						// reported to the callback as -2.
						if (waitType == 0) {
							return;
						}
						if (requestId == ModuleListRequest.this.requestId) {
							deliverResult(response, -2, null);
						}
					}
				});

		requestListener.setErrorListener(new NetCallback.ExceptionListener() {

					@Override
					public void onError(int requestId, int retryCount,
							Exception ex) {
						if (requestId == ModuleListRequest.this.requestId) {
							// An error with retry count 0 is ignored; with any other count the
							// request ends with -2.
							if (retryCount == 0) {
								return;
							}

							deliverResult(response, -2, null);
	                	}
					}
				});
	}

	/**
	 * 取消请求
	 */
	private void cancelRequest() {
		try {
			// Calls attachHandler with this id and listener, then drops the pending entry; any
			// exception is only printed.
			NetworkEngine.getInstance().attachHandler(requestId,
					requestListener);
			pendingRequests.remove(requestId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 处理响应
	 */
	private void handleResponse(int requestId) {
		// The entry must be read before cancelRequest removes it from pendingRequests.
		PendingRequest request = (PendingRequest)pendingRequests.get(requestId);
		cancelRequest();
		byte[] data = request.getData();
		
		// Missing or empty bytes end the request with -3, as does data the parser marks invalid
		// below.
		if (data == null || data.length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		
		// Kept in the field so deliverResult can read the server's Result string from it.
		response = new ResponseParser(data);
		
		if(!response.isValid()) {
			Logger.warn(tag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}
		
		int sessionId = response.getSessionId();

		// Code 0 parses the module list. Code 2 also clears SessionState2 before reporting, and
		// deliverResult then fires a refresh. Any other value is passed straight to the callback.
		switch (sessionId) { 
		case 0:{
			Logger.debug(tag, "success request data!", context);
			parseModules(sessionId);
			break;
		}

		case 2: {
			Logger.warn(tag, "this error code is " + sessionId, context);

			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(response, sessionId, null);
			break;
		}
		default:{
			Logger.warn(tag, "this error code is " + sessionId, context);
			deliverResult(response, sessionId, null);
			break;
		}
		}
 
	}
	
	/**
	 * 发送请求
	 * 
	 * @return 请求ID
	 */
	private int sendRequest() {
		PendingRequest request = new PendingRequest();
		// The engine's id overwrites requestId, so from here on the listeners match only this
		// request.
		requestId = NetworkEngine.getInstance().sendRequestWithBody(
				CommandRegistry.getInstance().getAddressName(serviceId, ServiceType.serviceTokenA),
				buildRequestBody(), request, null, requestListener, context);
		pendingRequests.put(requestId, request);
		return requestId;

	}
	
	/**
	 * 解析结果
	 */
	private void parseModules(int sessionId){
		List modules = null;
		// An absent or empty ModuleList delivers null rather than an empty list. Entries that fail
		// to parse are skipped, so the list can be shorter than the array.
		JSONArray jsonArray = response.getArray("ModuleList");
		
		if (jsonArray != null && jsonArray.length() > 0) {
			modules = new ArrayList();
			
			int length = jsonArray.length();
			JSONObject jsonObject = null;
			ViewState module = null;
			
			for (int i = 0; i < length; i++) {
				try {
					jsonObject = jsonArray.getJSONObject(i);
					module = new ViewState();
					module.setPlatform(jsonObject.getInt("ModuleId"));
					// Only IsEnable equal to 1 counts as visible; 0 or 2 both mean hidden.
					module.setVisible(jsonObject.getInt("IsEnable") == 1);
					modules.add(module);
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		
		deliverResult(response, sessionId, modules);
	}
	
	/**
	 * 构造请求消息体
	 * 
	 * @return 构造的请求消息
	 */
	private byte[] buildRequestBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 0, serviceId, context);

		HashMap params = buildParams();
		return encoder.buildWithParams(params);
	}
	
	/**
	 * 构造请求参数
	 * 
	 * @return 构造的参数集
	 */
	private HashMap buildParams() {
		
		Logger.debug("TAG", "Set request parameters!", context);

		RequestParams params = new RequestParams();
		params.addParam("AppId", String.valueOf(appId));
		return params;
	}
	
	/**
	 * 开始请求
	 * 
	 * @return 请求ID
	 */
	public int startRequest(int appId, Context context, ResultCallback callback) {
		this.appId = appId;
		this.context = context;
		this.callback = callback;
		
		// Listeners must exist before sendRequest, which hands requestListener to the network
		// engine.
		bindListeners();
		
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
