/*
 * Fetches a user's photo by uin, photo type and checksum over the network engine and delivers it
 * to a ResultCallback as an NdIcon. requestPhotoData stores the inputs and a new NetCallback, then
 * sendRequest sends the encoded Uin, PhotoType and CheckSum parameters and keys the PendingRequest
 * by the returned id. Listener callbacks for the current id lead either to a -2 result or to
 * handleResponse, which validates the bytes and reads the code. deliverPhoto then builds the icon,
 * decoding the Base64 PhotoData field when allowed.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;

import java.util.HashMap;

public class PhotoDataRequest extends BaseRequest {

	/**
	 * Set once in the constructor; used for the address lookup and by the encoder.
	 */
	private final short requestType;
		
	/**
	 * Replaced by each send; callbacks with any other id are ignored.
	 */
	private int requestId;
	private String uin;
	/**
	 * Sent as a request parameter and later parsed as the icon type, so it must hold a decimal
	 * integer when not null.
	 */
	private String photoType;
	private String checksum;
	private ResponseParser response;
	private NetCallback listener;

	private HashMap pendingRequests = new HashMap();

	public PhotoDataRequest() {
		requestType = 0xd;
	}

	/**
	 * 注册三个回调回调函数
	 */
	private void registerListeners() {

		listener = new NetCallback();

		listener.setResponseListener(new NetCallback.OnCompleteListener() {

			@Override
			public void onResponse(int id, int command) {
				if (id == requestId) {
					handleResponse(id);
				}
			}
		});

		listener.setStatusListener(new NetCallback.CodeListener() {

			@Override
			public void onStatus(int id, int status) {
				// -2: 网络错误
				if (status != 0 && id == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});

		listener.setErrorListener(new NetCallback.ExceptionListener() {

			@Override
			public void onError(int id, int result, Exception exp) {
				if(id == requestId && result != 0) {
                    deliverResult(response, -2, null);
                }
			}

		});

	}

	//清除三个回调接口
	private void unregisterListeners() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pendingRequests.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleResponse(int requestId) {
		PendingRequest pRequest = (PendingRequest) pendingRequests
				.get(requestId);
		// Must follow the lookup above, because it removes this id from pendingRequests.
		unregisterListeners();

		// -3: 数据错误
		if (pRequest.getData() == null || pRequest.getData().length == 0) {
			deliverResult(response, -3, null);
			return;
		}

		response = new ResponseParser(pRequest.getData());

		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}

		// The code comes from the session id field; code 2 also marks the shared session inactive
		// and drops its ticket.
		int errorCode = response.getSessionId();
		switch (errorCode) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			break;
		case 2:
			Logger.error(tag, "this error code is " + errorCode, context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			break;
		default:
			Logger.error(tag, "this error code is " + errorCode, context);
			break;

		}
		deliverPhoto(errorCode);
	}

	private int sendRequest() {
		PendingRequest pRequest = new PendingRequest();

		NetworkEngine netEngine = NetworkEngine.getInstance();

		String addressId = CommandRegistry.getInstance().getAddressName(requestType,
				ServiceType.serviceTokenA);

		requestId = netEngine.sendRequestWithBody(addressId, buildBody(),
				pRequest, null, listener, context);
		pendingRequests.put(requestId, pRequest);
		return requestId;
	}

	/**
	 * Always delivers an NdIcon marked not visible; the bitmap stays null unless the code is 0 and
	 * decoding is allowed.
	 */
	private void deliverPhoto(int errorCode) {
		NdIcon ndIcon = new NdIcon();
		ndIcon.setVisible(false);
		Bitmap bitmap = null;
		
		if (errorCode == 0) {
			String photoDatas = this.response.getField("PhotoData");
            String checkSum = this.response.getField("CheckSum");
			
			// Skips decoding when the checksum is missing or all 'f', or PhotoData is blank; for
			// example a present checksum with blank data yields a named icon with a null bitmap.
			if( checkSum != null && !checkSum.equals("ffffffffffffffffffffffffffffffff") && photoDatas != null && !photoDatas.trim().equals("".trim()) )
			{
				byte[] imageBytes = Base64Util.decode(photoDatas);
	            bitmap = BitmapUtil.decodeBitmap(imageBytes);
			}

            ndIcon.setName(checkSum);
		}
		
		if(this.photoType != null) {
			// Integer.parseInt throws NumberFormatException for a non-numeric photoType, so
			// callers pass a numeric string or null.
			ndIcon.setType(Integer.parseInt(this.photoType));
		}
		else 
		{
			// A null photoType defaults the type to 1.
			ndIcon.setType(1);
		}
		
		// The url slot carries the uin the photo was requested for.
		ndIcon.setUrl(uin);
		ndIcon.setBitmap(bitmap);
		deliverResult(response, errorCode, ndIcon);
	}
	
	private byte[] buildBody() {
		RequestEncoder encoder = new RequestEncoder((byte) 0, requestType,
				context);
		return encoder.buildWithParams(buildParams());
	}

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams properties = new RequestParams();
		//查询条件

		properties.putParam("Uin", this.uin);
		properties.putParam("PhotoType", this.photoType);
		properties.putParam("CheckSum", this.checksum);
		return properties;
	}

	public int requestPhotoData(String uin, String photoType, String checkSum , Context context,
			ResultCallback processor) {
		this.uin = uin;
		this.photoType = photoType;
		this.checksum =  checkSum;
		this.context = context;
		this.callback = processor;
		// Listeners are set before sending because sendRequest passes them to the engine.
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
