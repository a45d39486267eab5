/*
 * Requests that the current session be bound to an account. On success it copies the reply into
 * SessionState2, saves login preferences and reports a BindingInfo. start registers listeners and
 * sends an empty parameter map, and onResponse unpacks the reply and calls parseResult.
 * parseResult fills the shared session state and delivers the result itself. A successful owner
 * reply then runs a ContactUploadRequest through the handler before starting FriendCache, while
 * any other successful reply starts FriendCache at once.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.BindingInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class BindDefault91Account extends BaseRequest{
	private short						requestType	= 34;
	private HashMap						pendingRequests;
	private int							requestId;
	private ResponseParser				response;
	private NetCallback	listeners;
	/**
	 * Set by parseResult from the IsOwner field and only ever set to true, so once true it stays
	 * true for later replies on this instance.
	 */
	private boolean isOwner = false;
	
	public BindDefault91Account(){
		pendingRequests = new HashMap();
	}

	private void registerListeners() {
		listeners = new NetCallback();
		listeners
				.setResponseListener(new NetCallback.OnCompleteListener() {
					public void onResponse(int taskId, int errorCode) {
						if (taskId == requestId) {
							BindDefault91Account.this.onResponse(taskId);
						}
					}
				});
		listeners.setStatusListener(new NetCallback.CodeListener() {
			public void onStatus(int taskId, int errorCode) {
				if (errorCode != 0) {
					if (taskId == requestId) {
						deliverResult(response, -2, null);
					}
				}
			}
		});
		listeners.setErrorListener(new NetCallback.ExceptionListener() {
			public void onError(int taskId, int connection, Exception e) {
				if (taskId == requestId) {
					if (connection != 0) {
						deliverResult(response, -2, null);
					}
				}
			}
		});
	}

	/**
	 * Returns 0 on success, otherwise the ResultCode number. A null ResultCode counts as success
	 * and a non-numeric one becomes 2001: for example "7" gives 7 and "x" gives 2001.
	 */
	private int parseResult() {

		String resultCode = this.response.getField("ResultCode");
		int errorCode = 0;
		
		if(resultCode != null){
			errorCode = 2001;
			
			// expect this message is a number. 
			try {
				errorCode = Integer.parseInt(resultCode);
			} catch( Exception e ) {
			}
		}
		
		//判断返回结果
		if (errorCode == 0) {
			
			//设置sessionTicket
			JSONObject jsonObj 
				= this.response.parseJson();
			// optString keeps the existing ticket when the reply has no SessionId.
			SessionState2.sessionTicket = jsonObj.optString("SessionId", SessionState2.sessionTicket); 
			
			SessionState2.userId = response.getField("Uin");
			SessionState2.sessionKey = response.getField("UserName");
			SessionState2.accountName = response.getField("NickName");
			SessionState2.accountPassword = response.getField("PayUserName");
			SessionState2.deviceId = response.getField("LastUploadContactTime");
			SessionState2.subscriberId = response.getField("AutoLoginSign");
			
			String slavePort = response.getField("MaxUserCount");
			
			// A missing or blank MaxUserCount leaves listenPort as it was; "8000" sets it to 8000.
			if(null != slavePort && !slavePort.trim().equals("".trim())){
				SessionState2.listenPort = Integer.valueOf(slavePort);
			}
			SessionState2.avatarUrl = response.getField("CheckSum");
			
			String hasBind91 = response.getField("HasBind91");
			if( hasBind91 == null ) {
				hasBind91 = "0";
			}
			// A missing HasBind91 counts as "0". After trimming, only "1" sets debugMode, so " 1 "
			// gives true and "2" gives false.
			SessionState2.debugMode = hasBind91.trim().equals("1") ? true : false;
			
			String hasSetPassword = response.getField("HasSetPassword");
			// A missing HasSetPassword enables cacheEnabled; otherwise only a trimmed "1" does.
			if( hasSetPassword == null ) {
				SessionState2.cacheEnabled = true;
			}
			else
			{
				SessionState2.cacheEnabled = hasSetPassword.trim().equals("1") ? true : false;
			}
			
			SessionState2.sessionActive = true;
			SessionState2.exiting = false;
			
			// Recorded with the subscriberId just taken from AutoLoginSign, and saveSession then
			// persists the same pair.
			SearchHistory.addRecord(this.context, SessionState2.sessionKey, SessionState2.subscriberId);
			
			saveSession();
			
		
			String isOwner = response.getField("IsOwner");//判定是否是本人绑定
			if( (isOwner != null) && ( isOwner.equals("1") ) )
				this.isOwner = true;
			
			String accountType =response.getField("AccountType");
			String accountName = response.getField("AccountName");
			// The result is delivered here with the BindingInfo, so onResponse delivers again only
			// when parseResult returns nonzero.
			BindingInfo bindingInfo = new BindingInfo(Integer.parseInt(accountType),accountName,true);
			deliverResult(response, errorCode, bindingInfo);
			errorCode = 0;
			
		}

		return errorCode;
	}

	private void onResponse( int id ) {
		PendingRequest pendingReq = (PendingRequest) pendingRequests.get(id);
		cancelRequest();
		if (pendingReq.getData() == null || pendingReq.getData().length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		this.response = new ResponseParser(pendingReq.getData());
		if (!this.response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}

		// Code 2 also drops the session ticket and clears sessionActive before reporting.
		int errorCode = this.response.getSessionId();
		switch (errorCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			errorCode = parseResult();
			// A nonzero result from parseResult has not been delivered yet, so it is reported here
			// with null contents.
			if (errorCode != 0) {
				deliverResult(response, errorCode , null);
			}else {
				// Owner replies reach bindAccount only after the handler has run verifyAccount's
				// contact upload; other replies call it directly.
				if( this.isOwner ) {										
					handler.sendEmptyMessage(0);
				}
				else {
			        bindAccount();
				}
			}
			break;
		case 2:
			Log.d("BindDefault91AccountAct", "true");
			Logger.error(tag, "this error code is " + errorCode, context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(response, errorCode, null);
			break;
		default:
			Logger.error(tag, "this error code is " + errorCode, context);
			deliverResult(response, errorCode, null);
			break;
		}
	}
	
	/**
	 * Writes the saved-password and auto-login flags as false, then stores the user name, the
	 * auto-login sign from SessionState2.subscriberId and the SIM number, and then calls
	 * loadLoginState.
	 */
	private void saveSession() {
		LoginPrefs.saveSavePassword(context, false);
		LoginPrefs.saveAutoLogin( context, false );
		
        LoginPrefs.saveUserName(context, SessionState2.sessionKey);
        LoginPrefs.saveAutoLoginSign(context, SessionState2.subscriberId);
        LoginPrefs.saveSimNum(context, BitmapUtil.getSimNumber(context));
        
        LoginPrefs.loadLoginState(context);
	}
	
    /**
     * Built with the no-arg Handler constructor, so it is tied to the looper of the thread that
     * constructs this object; every message, whatever its what, leads to verifyAccount.
     */
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			verifyAccount();
		}
	};
	
	private void verifyAccount() {
		ResultCallback callback = new ResultCallback(){
			// The upload's error and contents are ignored; bindAccount runs whatever the outcome.
			public void callback(int error, Object contents) {
				bindAccount();
			}
		};
		(new ContactUploadRequest()).start(true, context, callback);
	}
	
    private void bindAccount() {
    	// A null or empty userId skips FriendCache entirely.
    	if(!TextUtils.isEmpty(SessionState2.userId)){			
    		FriendCache.getInstance().start(context, SessionState2.userId);
    	}
    }

	private void cancelRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(
					requestId, listeners);
			pendingRequests.remove(Integer
					.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	private int sendRequest() {
		// 1. init pendingRequest
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine ne = NetworkEngine
				.getInstance();
		CommandRegistry cr = CommandRegistry
				.getInstance();
		requestId = ne.sendRequestWithBody(
				cr.getAddressName(requestType, ServiceType.serviceTokenA), 
				buildBody(),
				pendingRequest, null,
				listeners, context);

		// 3. put in pendingRequests
		pendingRequests.put(
				Integer.valueOf(requestId),
				pendingRequest);

		return requestId;
	}

	private byte[] buildBody() {
		return (new RequestEncoder((byte) 0, requestType, context))
				.buildWithParams(buildParams());
	}

	/**
	 * Returns an empty map, so the packet carries no parameters specific to this request.
	 */
	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!",
				context);
		HashMap params = new HashMap();
		
		return params;		
	}


	public int start( Context context, ResultCallback callback ) {
		this.context = context;
		this.callback = callback;

		registerListeners();

		int reqId;
		Logger.debug(tag,
				"begin request data!", this.context);
		reqId = sendRequest();

		return reqId;
	}
}
