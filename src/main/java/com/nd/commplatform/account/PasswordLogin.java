/*
 * Logs in with an account type, name and password and copies the reply into SessionState2. When
 * the reply marks the account as bound, it also persists the login to preferences. start records
 * the inputs and listeners, and buildParams decides the AutoLogin flag from the stored sign. Once
 * past the data checks, onResponse runs parseResult on code 0 and ends with one deliverResult
 * carrying null contents. A failed login clears saved login state when autoLogin was requested. A
 * successful login starts FriendCache, after a contact upload when IsOwner is set.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class PasswordLogin extends BaseRequest {
	private short requestType = 21;
	private HashMap pendingRequests;

	private int accountType;
	private String accountName;
	private String password;
	
	/**
	 * When true, every result other than 0 and 2 makes onResponse call LoginPrefs.clearLoginState.
	 */
	private boolean autoLogin;

	private int requestId;

	private NetCallback listeners;

	private ResponseParser response;

	private boolean isOwner = false;
	
	public PasswordLogin() {
		pendingRequests = new HashMap();
	}

	private void registerListeners() {
		listeners = new NetCallback();
		listeners
				.setResponseListener(new NetCallback.OnCompleteListener() {
					public void onResponse(int taskId,
							int errorCode) {
						if (taskId == requestId) {
							PasswordLogin.this.onResponse(taskId);
						}
					}
				});
		listeners
				.setStatusListener(new NetCallback.CodeListener() {
					public void onStatus(int taskId,
							int errorCode) {
						if (errorCode != 0) {
							if (taskId == requestId) {
								deliverResult(response, -2, null);
							}
						}
					}
				});
		listeners
				.setErrorListener(new NetCallback.ExceptionListener() {
					public void onError(int taskId,
							int connection, Exception e) {
						if (taskId == requestId) {
							if (connection != 0) {
								deliverResult(response, -2, null);
							}
						}
					}
				});
	}

	/**
	 * A null ResultCode yields 0 and a numeric one its value ("3" gives 3); anything else yields
	 * 2001. Only 0 updates session state.
	 */
	private int parseResult()
	{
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
			
			// Taken before userId is overwritten: if there was no userId before this login,
			// subscriberId is cleared to "", otherwise it is kept.
			boolean flag = TextUtils.isEmpty(SessionState2.userId);
			
			JSONObject jsonObj = this.response.parseJson();
			// optString keeps the previous SessionState2 value for any key missing from the reply.
			SessionState2.userId = jsonObj.optString("Uin", SessionState2.userId);
			SessionState2.sessionKey = jsonObj.optString("UserName", SessionState2.sessionKey);
			SessionState2.accountName = jsonObj.optString("NickName", SessionState2.accountName);
			SessionState2.accountPassword = jsonObj.optString("PayUserName", SessionState2.accountPassword);
			SessionState2.accessToken = jsonObj.optString("PhoneNum", SessionState2.accessToken);
			
			SessionState2.deviceId = jsonObj.optString("LastUploadContactTime", SessionState2.deviceId);
			SessionState2.subscriberId = flag ? "" : SessionState2.subscriberId;
			
			String slavePort = this.response.getField("MaxUserCount");
			
			// A missing or blank MaxUserCount leaves listenPort as it was; "8000" sets it to 8000.
			if(null != slavePort && !slavePort.trim().equals("".trim())){
				SessionState2.listenPort = Integer.valueOf(slavePort);
			}
			
			SessionState2.avatarUrl = this.response.getField("CheckSum");
			
			String hasSetPassword = response.getField("HasSetPassword");
			if( hasSetPassword == null ) {
				SessionState2.cacheEnabled = true;
			}
			else
			{
				SessionState2.cacheEnabled = hasSetPassword.trim().equals("1") ? true : false;
			}
			
			String m_strHasBind91 = this.response.getField("HasBind91");
			// The equals calls compare the raw value, so " 1 " passes the blank check, matches
			// neither branch and leaves debugMode unchanged; only a missing or blank value forces
			// false.
			if( (m_strHasBind91 != null) && ( !m_strHasBind91.trim().equals("".trim()) ))
			{
					if(m_strHasBind91.equals("1")) {
					SessionState2.debugMode = true;
				} else if(m_strHasBind91.equals("0")) {
					SessionState2.debugMode = false;
				}
			}
			else { //如果获取不到   默认为否
				SessionState2.debugMode = false;
			}	
			// sessionActive mirrors debugMode, and the session is persisted only when it is true.
			SessionState2.sessionActive = SessionState2.debugMode;
			
			// The history record gets an empty sign here, matching the empty auto-login sign that
			// saveSession stores.
			SearchHistory.addRecord(this.context, SessionState2.sessionKey, "");
			
			if (SessionState2.sessionActive) {
				this.saveSession();
			}
			
			// isOwner is only ever set to true, so it stays true for later replies on this
			// instance.
			String isOwner = response.getField("IsOwner");//判定是否是本人绑定
			if( (isOwner != null) && ( isOwner.equals("1") ) )
				this.isOwner = true;
			
			errorCode = 0;
		}
		
		return errorCode;
	}

	private void onResponse( int pendingRequstId ) {
		PendingRequest pendingReq = (PendingRequest) pendingRequests
				.get(pendingRequstId);
		cancelRequest();
		// check data or errorcode
		if (pendingReq.getData() == null
				|| pendingReq.getData().length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		this.response = new ResponseParser(
				pendingReq.getData());
		if (!this.response.isValid()) {
			Logger
					.error(tag, "Invalid data!",
							context);
			deliverResult(response, -3, null);
			return;
		}

		// disp error
		int errorCode = this.response
				.getSessionId();

		switch (errorCode) {
		case 0:
			Logger
					.debug(tag, "success request data!",
							context);
			errorCode = parseResult();
			// A nonzero parse result is reported only by the call after the switch, and no
			// FriendCache work starts.
			if (errorCode != 0) {
				if( this.autoLogin )
					LoginPrefs.clearLoginState(context);
			}
			else {
				if( this.isOwner ) {								
					// Owner logins reach bindAccount only after verifyAccount's contact upload
					// reports back.
					handler.sendEmptyMessage(0);
				}
				else {
			        bindAccount();
				}
			}
			break;
		// Code 2 clears sessionActive and the ticket but leaves stored login state alone, even
		// with autoLogin set.
		case 2:
			Logger.error(tag,
					"this error code is "
							+ errorCode,
					context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			break;
		default:
			Logger.error(tag,
					"this error code is "
							+ errorCode,
					context);
			if( this.autoLogin )
				LoginPrefs.clearLoginState(context);
			break;
		}

		deliverResult(response, errorCode, null);
	}
	
	/**
	 * Sets the saved-password and auto-login flags to false and stores the user name with an empty
	 * auto-login sign and the SIM number, then calls loadLoginState. parseResult calls this only
	 * when sessionActive is true.
	 */
	private void saveSession() {

		LoginPrefs.saveSavePassword(context, false);
		LoginPrefs.saveAutoLogin( context, false );
		
        LoginPrefs.saveUserName(context, SessionState2.sessionKey);
        LoginPrefs.saveAutoLoginSign(context, "");
        LoginPrefs.saveSimNum(context, BitmapUtil.getSimNumber(context));
        
        LoginPrefs.loadLoginState(context);
	}
	
    /**
     * Built with the no-arg constructor, so it handles messages on the looper of the thread that
     * creates this object; any message leads to verifyAccount.
     */
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			verifyAccount();
		}
	};
	
	private void verifyAccount() {
		ResultCallback callback = new ResultCallback(){
			// bindAccount runs whatever error the upload reports.
			public void callback(int error, Object contents) {
				bindAccount();
			}
		};
		(new ContactUploadRequest()).start(true, context, callback);
	}
	
    private void bindAccount() {
    	// A null or empty userId skips starting FriendCache.
    	if(!TextUtils.isEmpty(SessionState2.userId)){			
    		FriendCache.getInstance().start(context, SessionState2.userId);
    	}
    }

	private void cancelRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listeners);
			pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	private int sendRequest() {
		// 1. init pendingRequest
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine ne = NetworkEngine.getInstance();
		CommandRegistry cr = CommandRegistry.getInstance();
		requestId = ne.sendRequestWithBody(cr.getAddressName(requestType, ServiceType.serviceTokenA), 
				buildBody(), pendingRequest, null, listeners, context);

		// 3. put in pendingRequests
		pendingRequests.put(Integer.valueOf(requestId), pendingRequest);

		return requestId;
	}

	private byte[] buildBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 2, requestType, context);
		return encoder.buildWithParams(buildParams());
	}

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		HashMap params = new HashMap();
		params.put("AccountType", String.valueOf(this.accountType));
		params.put("AccountName", this.accountName);
		
		params.put("ChannelId", ChannelIdReader.getChannelId(context));
		{
			String sign = LoginPrefs.getAutoLoginSign(context);
			// Both branches send the password and only AutoLogin differs. A stored sign "s1" with
			// password "s1" gives "1"; any mismatch or a null sign gives "0".
			if( (sign != null) && (sign.equals(this.password)) ) {
				params.put("AccountPass", this.password);
				params.put( "AutoLogin", "1" );
			}
			else {
				params.put("AccountPass", this.password);
				params.put("AutoLogin", "0");
			}
		}
		return params;
	}

	public int start(int accountType, String accountName, String password, boolean autoLogin, Context context,
			ResultCallback callback) {
		this.accountType = accountType;
		this.accountName = accountName;
		this.password = password;
		this.autoLogin = autoLogin;
		this.context = context;
		this.callback = callback;
		registerListeners();

		Logger.debug(tag, "begin request data!", this.context);
		int reqId = this.sendRequest();

		return reqId;
	}
}
