/*
 * Uploads a portrait image as Base64 text. On success it records the returned checksum and saves
 * scaled copies locally, handing the callback the saved path. uploadPortrait keeps the image
 * bytes, context and callback, and registers listeners filtered by the current request id. send
 * then encodes the bytes and files the PendingRequest by id. onResponse drops the pending entry,
 * validates the reply, and then either handles the checksum or reports the status. The same byte
 * array is used for the upload and, later, for the local save.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

/**
 * 上传头像接口请求
 */
public class UploadPortraitRequest extends BaseRequest {

	private final short command = 12;
	private NetCallback listener;
	// 网络应答数据
	private ResponseParser response;
	// 需要上传文件的数据
	private byte[] photoData;
	// 网络请求id
	private int requestId;
	// 网络请求缓冲数据
	private HashMap pendingRequests = new HashMap();

	/**
	 * 保存本地头像
	 * @param checksum 服务器返回的checksum
	 * @return 本地保存头像的地址
	 */
	private String savePortrait(String checksum) {
		// Decodes the bytes kept from uploadPortrait. BitmapFactory.decodeByteArray returns null
		// when they are not a decodable image, and that null is passed on unchanged.
		Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0,
				photoData.length);
		PortraitManager portraitManager = PortraitManager.initMaps();
		portraitManager.setCacheName("portrait");
		// Saved in the "portrait" cache, keyed by the shared user id and the server checksum; the
		// returned path becomes the callback data.
		String portraitUrl = portraitManager.saveScaledIcons(
				SessionState2.userId,checksum, bitmap);
		return portraitUrl;
	}

	/**
	 * 注册监听
	 */
	private void registerListeners() {
		// 响应监听者
		this.listener = new NetCallback();
		this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int requestId, int responseKey) {
				if (requestId == UploadPortraitRequest.this.requestId) {
					UploadPortraitRequest.this.onResponse(requestId);
				}
			}
		});

		this.listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int requestId, int statusCode) {
				// A non-zero status for this id reports -2, passing response even if it is still
				// null.
				if ((statusCode != 0)
						&& (requestId == UploadPortraitRequest.this.requestId)) {

					deliverResult(UploadPortraitRequest.this.response,
							-2, null);
				}

			}

		});

		

		this.listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int requestId, int requestLevel, Exception ex) {
				if (requestId == UploadPortraitRequest.this.requestId) {
					// Errors at level 0 are ignored; any other level reports -2.
					if (requestLevel != 0)
					deliverResult(UploadPortraitRequest.this.response,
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
	 * 网络请求数据返回解析后操作
	 * @param requestId 请求id
	 */
	private void onResponse(int requestId) {
		PendingRequest pendingRequest = (PendingRequest) pendingRequests
				.get(requestId);
		// The pending entry is removed after its PendingRequest was read above, so the reply data
		// stays available.
		unregisterListener();
		if ((pendingRequest.getData() != null)
				&& (pendingRequest.getData().length != 0)) {
			response = new ResponseParser(pendingRequest.getData());
			if (response.isValid()) {
				int statusCode = response.getSessionId();
				switch (statusCode) {
				case 0:
					Logger.info(tag, "success request data!", context);
					handleChecksum(statusCode);
					break;
				case 2:
				default:
					Logger.error(tag,
							"this error code is " + statusCode, context);
					// Only code 2 clears the shared session flag and ticket before the code is
					// delivered with no data.
					if (statusCode == 2) {
						SessionState2.sessionActive = false;
						SessionState2.sessionTicket = null;
					}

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
	 * 发送请求
	 *
	 * @return 请求id
	 */
	private int send() {
		PendingRequest pendingRequest = new PendingRequest();
		NetworkEngine networkEngine = NetworkEngine.getInstance();
		CommandRegistry.getInstance();
		String addressType = CommandRegistry.getAddressName(
				this.command,  ServiceType.serviceTokenA);
		requestId = networkEngine.sendRequestWithBody(addressType,
				buildBody(), pendingRequest, null, listener, context);
		pendingRequests.put(requestId, pendingRequest);
		return requestId;
	}

	/**
	 * 处理应答后checksum
	 * 
	 * @param statusCode 返回码
	 */
	private void handleChecksum(int statusCode) {
		String checksum = response.getField("CheckSum");
		// The checksum is stored in shared state before the local save, so avatarUrl changes even
		// if saving throws.
		SessionState2.avatarUrl = checksum;
		
		
		String  portraitUrl = savePortrait( checksum);
		deliverResult(response, statusCode, portraitUrl);
	}

	/**
	 * 构建网络请求的body
	 */
	private byte[] buildBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 0, (short) command, context);
		return encoder.buildWithParams(buildParams());
	}

	/**
	 * 得到网络请求参数
	 *
	 * 请求参数包含实际需要上传文件数据
	 */
	private HashMap buildParams() {
		Logger.info("TAG", "Set request parameters!", context);

		RequestParams params = new RequestParams();

		// Null or empty photo data sends no PhotoData parameter. The Base64 bytes become a String
		// in the platform default charset.
		if ((this.photoData != null) && (this.photoData.length > 0)) {
			params.put("PhotoData",
					new String(Base64Util.encode(this.photoData)));
		}

		return params;
	}

	/**
	 * 上传头像接口
	 *
	 * @param photoData 需要上传的头像数据
	 * @param curContext 访问该方法的上下文
	 * @param resultCallback 回调接口
	 * @return 返回请求id
	 */
	public int uploadPortrait(byte[] photoData, Context curContext,
			ResultCallback resultCallback) {
		// The array is kept by reference, so changes made by the caller before the reply arrives
		// also change the image saved locally.
		this.photoData = photoData;

		this.context = curContext;
		this.callback = resultCallback;

		// Must run before send, which passes the listener to NetworkEngine.
		registerListeners();
		Logger.info(tag, "begin request data!", context);
		return send();
	}

}
