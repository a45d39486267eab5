/*
 * Sends one third-party OAuth login request and turns the network callbacks into a single result.
 * requestOAuth stores the platform, parameters and context, registers listeners and sends an
 * encoded parameter map. The engine's returned id is kept in requestId, and each listener ignores
 * events for other ids. A response is parsed and its session code is delivered as the result.
 * Empty or invalid data gives -3, and a nonzero status or error code gives -2. Code 2 also clears
 * the shared session state.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class ThirdPlatformRequest extends BaseRequest {

	private int requestId;
	/**
	 * Used both to resolve the service address and by the request encoder.
	 */
	private short serviceType = 43;
	/**
	 * Maps a request id to the PendingRequest that receives the response bytes; handleResponse
	 * removes the entry when the response arrives.
	 */
	private HashMap pendingRequests = new HashMap();
	private NetCallback listener;
	private ResponseParser response;
	private String platformType;
	private String oauthParams;
	private String oauthVersion;
	
	private void registerListeners() {
		listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int requestId, int size) {
				// Compared against the latest id only, so one instance follows one request at a
				// time.
				if (requestId == ThirdPlatformRequest.this.requestId) {
					handleResponse(requestId);
				}
			}
		});

		listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int resultId, int status) {
				// Status 0 is ignored; any other status for this request fails it with -2.
				if (status == 0) {
					return;
				}
				if (resultId == ThirdPlatformRequest.this.requestId) {
					deliverResult(ThirdPlatformRequest.this.response, -2, null);
				}
			}

		});

		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int resultId, int code, Exception reason) {
				if (resultId != ThirdPlatformRequest.this.requestId)
					return;
				
				if (code != 0) {
					deliverResult(ThirdPlatformRequest.this.response, -2, null);
				}
			}
		});
	}

	private void cancelRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pendingRequests.remove(requestId);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void handleResponse(int requestId) {
		PendingRequest request = (PendingRequest) pendingRequests.get(requestId);
		cancelRequest();

		// Null or zero-length data gives -3 without parsing.
		if((request.getData() == null) || (request.getData().length == 0)) {
			deliverResult(response, -3, null);
			return;
		}
		
		response = new ResponseParser(request.getData());

		if (!response.isValid()) {
			Logger.logError(tag, "Invalid data!", context);
			deliverResult(response, -3, null);
			
			return;
		}	

		// The parsed session id doubles as the result code passed to the callback, with 0 meaning
		// success.
		int resultCode = response.getSessionId();
		switch (resultCode) {
			case 0:
				Logger.log(tag, "success request data!", context);
				break;
				
			case 2:
				Logger.logError(tag, "this error code is " + resultCode, context);
				// Marks the shared session inactive and drops its ticket before the result is
				// delivered.
				SessionState2.sessionActive = false;
				SessionState2.sessionTicket = null;
				break;
				
			default:
				Logger.logError(tag, "this error code is " + resultCode, context);
		}
		
		deliverResult(response, resultCode, null);
	}

	private int sendRequest() {
		
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine engine = NetworkEngine.getInstance();

		CommandRegistry registry = CommandRegistry.getInstance();
		String serviceName = registry.getAddressName(serviceType, ServiceType.serviceTokenA);
		byte[] requestData = buildRequestBody();

		requestId = engine.sendRequestWithBody(serviceName, requestData, 
			pendingRequest, null, listener, context);
		// Stored under the id the engine returns, so handleResponse can look up this
		// PendingRequest.
		pendingRequests.put(requestId, pendingRequest);

		return requestId;
	}
	
	private byte[] buildRequestBody() {
		RequestEncoder encoder = new RequestEncoder((byte)0, serviceType, context);

		HashMap params = buildRequestParams();
		return encoder.buildWithParams(params);
	}
	
	private HashMap buildRequestParams() {
		Logger.log("TAG", "Set request parameters!", context);
		
		HashMap params = new HashMap();
		params.put("ThirdPlatformType", platformType);
		params.put("OAuthParams", oauthParams);
		// OAuthVersion is sent only when set; requestOAuth always sets it to "2".
		if (oauthVersion != null)
		{
			params.put("OAuthVersion", oauthVersion);
		}
		
		return params;
	}
	
	public int requestOAuth(String platformType, String oauthParams, Context context, ResultCallback callback) {
		this.platformType = platformType;
		this.oauthParams = oauthParams;
		this.oauthVersion = "2";
		this.context = context;
		this.callback = callback;
		
		// Listeners must exist before sendRequest, which hands them to the engine.
		this.registerListeners();
		
		Logger.log(tag, "begin request data!", context);
		
		return sendRequest();
	}
}
