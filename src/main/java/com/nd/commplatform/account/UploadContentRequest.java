/*
 * Uploads text content, optionally with an image, for an account type to the command at code 431.
 * uploadContent stores the arguments, Base64-encodes any image bytes, wires the NetCallback
 * listeners and calls sendRequest. sendRequest encodes AccountType, Content and, when present,
 * ImageData, and keeps the PendingRequest until handleResponse matches the id. Code 0 is reported
 * with no result, and code 2 also clears the shared session. Transport failures become -2, and
 * empty or invalid data becomes -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class UploadContentRequest extends BaseRequest {

	/**
	 * Used both for the address lookup and as the command value given to RequestEncoder.
	 */
	private final short protocolCode = 431;
    
    private NetCallback requestTask;
    
    private int requestId;
	
	/**
	 * Sent exactly as given; no conversion is done here.
	 */
	private String accountType;
	
	private String content;
	
	/**
	 * Holds Base64 text rather than raw bytes, and stays null when no image is supplied.
	 */
	private String imageData;

	private HashMap pendingRequests = new HashMap();
	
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
		// Read before cancelRequest removes the entry from the map.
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
			deliverResult(response, sessionId, null);
			break;
		case 2:
			Logger.error(tag, "this error code is " + sessionId, context);
			// Code 2 marks the shared session inactive and drops its ticket before reporting.
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(response, sessionId, null);
			break;
		default:
			Logger.error(tag, "this error code is " + sessionId, context);
			deliverResult(response, sessionId, null);
		}
	}
	
	private int sendRequest() {
		PendingRequest request = new PendingRequest();
		NetworkEngine engine = NetworkEngine.getInstance();
		int opcode = protocolCode;
		CommandRegistry registry = CommandRegistry.getInstance();
		requestId = engine.sendRequestWithBody(
				registry.getAddressName(opcode, ServiceType.serviceTokenF),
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
		params.put("AccountType", accountType);
		params.put("Content", content);
		// The ImageData key is left out entirely when no image was supplied.
		if(imageData != null)
			params.put("ImageData", imageData);

		return params;
	}

	/**
	 * 发送内容上传请求
	 * @return 网络请求编号
	 */
	public int uploadContent(String content, String accountType, 
			byte[] imageData, Context context,
			ResultCallback callback) {
		this.accountType = accountType;
		this.content = content;
		if(imageData != null && imageData.length > 0){
			// NO_WRAP keeps the Base64 text on one line; for example, the bytes 0x01 0x02 0x03
			// become "AQID". A null or empty array leaves imageData unset.
			this.imageData = android.util.Base64.encodeToString(imageData, android.util.Base64.NO_WRAP);
		}
		this.context = context;
		this.callback = callback;
		initListeners();
		Logger.info(tag, "begin request data!", context);
		// Returns the request id at once; the outcome arrives later through the callback.
		return sendRequest();
	}
}
