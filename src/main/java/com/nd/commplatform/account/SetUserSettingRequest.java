/*
 * Sends a user's privacy and password settings and hands the callback a ModeResult built from the
 * settings the server echoes back. setUserSetting stores the four values, the context and the
 * callback, and registers listeners filtered by the current request id. send then encodes only the
 * non-null values and files the PendingRequest by id. onResponse drops the pending entry,
 * validates the reply, and then either applies the returned settings or reports the status.
 * Applying them also changes the shared AccountService payment switch. Network status and error
 * events report -2, and empty or invalid data reports -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.ModeConfig;
import com.nd.commplatform.entry.ModeResult;
import com.nd.commplatform.entry.ResultCode;

import java.util.HashMap;

/**
 * 用户设置请求
 */
public class SetUserSettingRequest extends BaseRequest {

	private final short command = 10;
	private NetCallback listener;
	private ResponseParser response;
	/**
	 * Values to send. Each one that is null is left out of the request.
	 */
	private String uin;
	private String canAdd;
	private String canPayPassword;
	private String canPassword;
	private int requestId;
	private HashMap pendingRequests = new HashMap();

	/**
	 * 注册监听
	 */
	private void registerListeners() {
		// 响应监听者
		this.listener = new NetCallback();
		this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int requestId, int responseKey) {
				if (requestId == SetUserSettingRequest.this.requestId) {
					SetUserSettingRequest.this.onResponse(requestId);
				}
			}
		});
		// 网络异常回调监听
		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int requestId, int statusCode) {
				// A non-zero status for this id reports -2 with whatever response holds, possibly
				// null.
				if ((statusCode != 0)
						&& (requestId == SetUserSettingRequest.this.requestId)) {
					// 网络异常回调
					deliverResult(SetUserSettingRequest.this.response,
							-2, null);
				}

			}

		});
		
		
		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int requestId, int requestLevel, Exception ex) {
				if (requestId == SetUserSettingRequest.this.requestId) {
					// Errors at level 0 are ignored; any other level reports -2.
					if (requestLevel != 0)
					// 网络异常回调
					deliverResult(SetUserSettingRequest.this.response,
							-2, null);
				}

			}

		});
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
	 * 解析网络返回数据
	 * @param requestId 请求id
	 */
	private void onResponse(int requestId) {
		// 获取请求的数据
		PendingRequest pendingRequest = (PendingRequest) pendingRequests
				.get(requestId);
		// The pending entry is removed after its PendingRequest was read above, so the reply data
		// is kept.
		unregisterListener();
		if ((pendingRequest.getData() != null)
				&& (pendingRequest.getData().length != 0)) {
			response = new ResponseParser(pendingRequest.getData());
			if (response.isValid()) {
				int statusCode = response.getSessionId();
				switch (statusCode) {
				case 0:
					Logger.info(tag, "success request data!", context);
					applySettings(statusCode);
					break;
				// Code 2 and every other non-zero code share this branch. Only code 2 also clears
				// the shared session flag and ticket.
				case 2:
				default:
					// 未知异常
					Logger.error(tag,
							"this error code is " + statusCode, context);
					if (statusCode == 2) {
						SessionState2.sessionActive = false;
						SessionState2.sessionTicket = null;
					}

					deliverResult(response, statusCode, null);
					break;
				}
			} else {
				Logger.error(tag, "Invalid data!", context);
				// 返回无效数据
				deliverResult(response, -3, null);
			}
		} else {
			// 返回无效数据
			deliverResult(response, -3, null);
		}

	}

	/**
	 * 发送网络请求
	 *
	 * @return 返回请求id
	 */
	private int send() {
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine networkEngine = NetworkEngine.getInstance();
		CommandRegistry.getInstance();
		String addressType = CommandRegistry.getAddressName(
				this.command, ServiceType.serviceTokenA);
		requestId = networkEngine.sendRequestWithBody(addressType,
				buildBody(), pendingRequest, null, listener, context);
		pendingRequests.put(requestId, pendingRequest);
		return requestId;
	}

	/**
	 * 设置用户设置
	 * 
	 * @param statusCode 返回码
	 */
	private void applySettings(int statusCode) {

		// Only fields present in the reply are applied. An absent field leaves that part of the
		// ModeResult unset.
		ModeResult userSetting = new ModeResult();

		String canAdd = response.getField("CanAdd");
		if (canAdd != null) {
			// A ModeConfig named with the uin from the request is attached whenever CanAdd is
			// present. Only "0", "1" or "2" call setMode; any other value attaches it without a
			// mode.
			ModeConfig mode = new ModeConfig();
			mode.setName(uin);
			if (canAdd.equals("0")) {
				mode.setMode(0);
			} else if (canAdd.equals("1")) {
				mode.setMode(1);
			} else if (canAdd.equals("2")) {
				mode.setMode(2);
			}
			userSetting.setMode(mode);
		}

		// CanPayPassword
		String canPass = response.getField("CanPayPassword");
		if (canPass != null) {
			// "0" and "1" become ResultCode 0 and 1; other values set no code.
			if (canPass.equals("0")) {
				userSetting.setCode(new ResultCode(0));
			} else if (canPass.equals("1")) {
				userSetting.setCode(new ResultCode(1));
			}
		}


		// CanPassword
		String can = response.getField("CanPassword");
		// CanPassword also drives the shared AccountService payment switch: "0" turns it off and
		// "1" turns it on. Other values change neither the priority nor the switch.
		if (can != null) {
			if (can.equals("0")) {
				userSetting.setPriority(0);
				AccountService.getInstance().setPaymentEnabled(false);
			} else if (can.equals("1")) {
				userSetting.setPriority(1);
				AccountService.getInstance().setPaymentEnabled(true);

			}
		}

		deliverResult(response, statusCode, userSetting);
	}

	private byte[] buildBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 0, (short) command, context);
		return encoder.buildWithParams(buildParams());
	}
	
	/**
	 * 得到请求参数
	 * @return 返回请求参数
	 */
	private HashMap buildParams() {
		Logger.info("TAG", "Set request parameters!", context);

		RequestParams params = new RequestParams();

	
		// Passing null for a setting leaves it out of the request, and all four null gives an
		// empty parameter map.
		if (this.uin != null) {
			params.put("Uin", this.uin);
		}

		if (this.canAdd != null) {
			params.put("CanAdd", this.canAdd);
		}
		if (this.canPayPassword != null) {
			params.put("CanPayPassword", this.canPayPassword);
		}
		if (this.canPassword != null) {
			params.put("CanPassword", this.canPassword);
		}
		return params;

	}

	/**
	 * 用户设置
	 *
	 * @param uin uin
	 * @param canAdd 添加好友设置
	 * @param canPayPassword 支付密码设置
	 * @param canPassword 密码设置
	 * @param curContext 访问的context
	 * @param resultCallback 回调接口
	 * @return 返回请求id
	 */
	public int setUserSetting(String uin, String canAdd,
							String canPayPassword, String canPassword,
							Context curContext,
							ResultCallback resultCallback) {
		
		// All four fields are overwritten on each call, so a null here also clears a value from an
		// earlier call on this instance.
		this.uin = uin;
		this.canAdd = canAdd;
		this.canPayPassword = canPayPassword;
		this.canPassword = canPassword;

		this.context = curContext;
		this.callback = resultCallback;

		// Must run before send, because send passes the listener to NetworkEngine.
		registerListeners();
		Logger.info(tag, "begin request data!", context);
		return send();
	}

}
