/*
 * Fetches one user's profile by uin and hands the callback an NdUserInfo. getUserInfo merges the
 * query flags with their defaults, stores the context and callback, and registers listeners
 * filtered by the current request id. send then encodes Uin and the three flags and files the
 * PendingRequest by id. onResponse drops the pending entry, validates the reply, and then either
 * fills NdUserInfo or reports the status. Code 2 also clears the shared session on the main
 * thread. Network status and error events report -2, and empty or invalid data reports -3.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.HashMap;

/**
 * 获取用户信息请求
 */
public class GetUserInfoRequest extends BaseRequest {

	private final short command = 11;
	private NetCallback listener;
	private ResponseParser response;
	private String uin;
	/**
	 * Query flags sent as strings. Each starts as "1" and is replaced only by a non-null argument
	 * to getUserInfo.
	 */
	private String getBaseInfo = "1";
	private String getPoint = "1";
	private String getEmotion = "1";
	private int requestId;
	private HashMap pendingRequests = new HashMap();

	/**
	 * 注册监听
	 */
	private void registerListeners() {
		this.listener = new NetCallback();
		this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int requestId, int responseKey) {
				if (requestId == GetUserInfoRequest.this.requestId) {
					GetUserInfoRequest.this.onResponse(requestId);
				}
			}
		});

		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int requestId, int statusCode) {
				// A non-zero status for this id reports -2, passing response even if it is still
				// null.
				if ((statusCode != 0)
						&& (requestId == GetUserInfoRequest.this.requestId)) {

					deliverResult(GetUserInfoRequest.this.response,
							-2, null);
				}

			}

		});


		this.listener.setErrorListener(new NetCallback.ExceptionListener() {

			@Override
			public void onError(int requestId, int requestLevel, Exception ex) {
				if (requestId == GetUserInfoRequest.this.requestId) {
					// Errors at level 0 are ignored; any other level reports -2.
					if (requestLevel != 0)
					deliverResult(GetUserInfoRequest.this.response,
							-2, null);
				}

			}

		});
	}

	/**
	 * Resets the shared session from the front of the main looper queue. The callback delivered
	 * right after in onResponse may run before this does.
	 */
	private void clearSession() {
		Handler handler = new Handler(context.getMainLooper());
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				SessionState2.sessionActive = false;
				SessionState2.sessionTicket = null;
			}
		};
		handler.postAtFrontOfQueue(runable);
	}

	/**
	 * 注销监听
	 */
	private void unregisterListener() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 解析网络应答数据
	 * @param requestId 请求id
	 */
	private void onResponse(int requestId) {
		PendingRequest pendingRequest = (PendingRequest) pendingRequests
				.get(requestId);
		// Safe to drop the map entry here because the PendingRequest was already read into the
		// local above.
		unregisterListener();
		if ((pendingRequest.getData() != null)
				&& (pendingRequest.getData().length != 0)) {
			response = new ResponseParser(pendingRequest.getData());
			if (response.isValid()) {
				int statusCode = response.getSessionId();
				switch (statusCode) {
				case 0:
					Logger.info(tag, "success request data!", context);
					parseUserInfo(statusCode);
					break;
				// Code 2 clears the session and still reports 2 with no data.
				case 2:

				{
					Log.d("UserinfoAct","true") ;
					Logger.error(tag,
							"this error code is " + statusCode, context);
					clearSession();
					deliverResult(response, statusCode, null);
				}
					
					break;
				default:
					Logger.error(tag,
							"this error code is " + statusCode, context);
					deliverResult(response, statusCode, null);

					break;
				}
			} else {
				Logger.error(tag, "Invalid data!", context);
				deliverResult(response, -3, null);
			}
		} else {
			deliverResult(response, -3, null);
		}

	}
	
	
	/**
	 * 解析用户信息
	 * @param statusCode 返回码
	 */
	private void parseUserInfo(int statusCode) {
		// Reply fields go into setters with other names: Uin to userName, BornYear to email,
		// BornMonth to phone, BornDay to realName, Sex to birthday, Province to avatarId, City to
		// regionCode, TrueName to signature, Point to idNumber, Emotion to verifyToken and
		// CheckSum to city. UpdateUserInfoRequest.buildParams reads the profile back from these
		// same slots.
		NdUserInfo userInfo = new NdUserInfo();

		String field = response.getField("Uin");
		userInfo.setUserName(field);

		field = response.getField("NickName");
		userInfo.setNickName(field);

		field = response.getField("BornYear");
		userInfo.setEmail(field);

		field = response.getField("BornMonth");
		userInfo.setPhone(field);

		field = response.getField("BornDay");
		userInfo.setRealName(field);



		// Sex "1" gives Gender.Male and "2" gives Gender.Female. A missing field or any other
		// value, such as "0", leaves Gender.NULL.
		Gender birthday = Gender.NULL;
		field = response.getField("Sex");
		if (field != null) {
			if (field.equals("1")) {
				birthday = Gender.Male;
			} else if (field.equals("2")) {
				birthday = Gender.Female;
			}

		}

		userInfo.setBirthday(birthday);


		field = response.getField("Province");
		userInfo.setAvatarId(field);

		field = response.getField("City");
		userInfo.setRegionCode(field);

		field = response.getField("TrueName");
		userInfo.setSignature(field);



		field = response.getField("Point");
		userInfo.setIdNumber(field);

		field = response.getField("Emotion");
		userInfo.setVerifyToken(field);

        field = response.getField("CheckSum");
        userInfo.setCity(field);

		// Absent fields stay null in the delivered NdUserInfo, because getField results are stored
		// unchecked.
		deliverResult(response, statusCode, userInfo);

	}

	/**
	 * 发送网络请求
	 * @return 返回请求id
	 */
	private int send() {
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine networkEngine = NetworkEngine.getInstance();
		CommandRegistry.getInstance();
		String addressType = CommandRegistry.getAddressName(
				this.command,ServiceType.serviceTokenA);
		requestId = networkEngine.sendRequestWithBody(addressType,
				buildBody(), pendingRequest, null, listener, context);
		pendingRequests.put(requestId, pendingRequest);
		return requestId;
	}

	private byte[] buildBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 0, (short) command, context);
		return encoder.buildWithParams(buildParams());
	}

	/**
	 * All four parameters are always put. The three flags are never null, because of their
	 * defaults.
	 */
	private HashMap buildParams() {
		Logger.info("TAG", "Set request parameters!", context);

		RequestParams params = new RequestParams();

		params.put("Uin", this.uin);
		params.put("GetBaseInfo", this.getBaseInfo);
		params.put("GetPoint", this.getPoint);
		params.put("GetEmotion", this.getEmotion);

		return params;
	}

	/**
	 * 获取用户信息
	 * @param uin 用户需查询的uin
	 * @param getBaseInfo 是否获取基本信息，为null时取默认值"1"
	 * @param getPoint 是否获取用户积分，为null时取默认值"1"
	 * @param getEmotion 是否获取用户心情，为null时取默认值"1"
	 * @param curContext 从哪个context 访问
	 * @param resultCallback 回调接口
	 * @return 请求id
	 */
	public int getUserInfo(String uin, String getBaseInfo, String getPoint,
						 String getEmotion, Context curContext,
						 ResultCallback resultCallback) {
		// The flags are fields, so a value set by an earlier call on the same instance survives a
		// later null. For example, getPoint "0" followed by a call with null still sends "0".
		this.uin = uin;
		if (getBaseInfo != null) {
			this.getBaseInfo = getBaseInfo;
		}
		if (getPoint != null) {
			this.getPoint = getPoint;
		}
		if (getEmotion != null) {
			this.getEmotion = getEmotion;
		}

		this.context = curContext;
		this.callback = resultCallback;

		// Must come before send, which hands the listener to NetworkEngine.
		registerListeners();
		Logger.info(tag, "begin request data!", context);
		return send();
	}

}
