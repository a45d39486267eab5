/*
 * Sends a login request for the current device and stores the session fields it returns. start
 * looks up a unique device id. When one exists, start wires three listeners onto a NetCallback and
 * calls sendRequest. sendRequest encodes a parameter map, in which several values are
 * 3DES-encrypted and hex-encoded, hands it to NetworkEngine, and keeps the PendingRequest keyed by
 * the returned id. The response listener routes the matching id into handleResponse, which parses
 * the data and acts on the returned code: it saves fields into SessionState2 on success and
 * resends once on code 1002. Every outcome reaches the caller through deliverResult.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.ResultCallback;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LoginRequest2 extends BaseRequest {

    /* 定义网络回调函数 */
    private NetCallback requestTask;
    
    /* 网络请求编号 */
    private int requestId;
    
    /* 保存请求回执信息 */
    private ResponseParser response;

    /* 保存设备唯一标识符 */
    private String deviceId = null;
    
    /* 设备唯一标识符提供器 */
    private DeviceIdProvider deviceHelper;
    
    /* 保存待处理的请求集合 */
    private HashMap pendingRequests = new HashMap();
    
    /* 仅在首次收到1002时更新并重发请求 */
    private boolean firstAttempt = true;
    
    /**
     * 请求发送函数
     * 
     * @return 请求编号
     */
    private int sendRequest() {
		PendingRequest request = new PendingRequest();
		NetworkEngine engine = NetworkEngine.getInstance();
		int opcode = 1;
		CommandRegistry registry = CommandRegistry.getInstance();
		// requestId is assigned before the pending entry is stored under it, and handleResponse
		// later finds the entry by that same id.
		requestId = engine.sendRequestWithBody(
				registry.getAddressName(opcode, ServiceType.serviceTokenA),
				buildRequestBody(),
				request, null, requestTask, context);
		pendingRequests.put(requestId, request);
    	return requestId;
	}

	/**
	 * 构建请求体
	 * 
	 * @return 返回构建好的请求体
	 */
    private byte[] buildRequestBody() {
    	// The short value 1 is the same value as the opcode used for the address lookup in
    	// sendRequest.
    	RequestEncoder builder = new RequestEncoder((byte) 0x00, (short) 1, context);
    	HashMap params = buildRequestParams();
    	byte[] body = builder.buildWithParams(params);
		return body;
	}
	
    /**
     * 构建请求包参数
     * 
     * @return 返回构建好的参数集合
     */
	private HashMap buildRequestParams() {
		Logger.info("TAG", "Set request parameters!", context);
		RequestParams params = new RequestParams();
		params.put(BitmapUtil.decode("AF8A9DB49A86"), BitmapUtil.getClientId(context));
		// encryptString returns null for blank input or on any encryption error, so this entry and
		// the app key entry can hold null.
		params.put(BitmapUtil.decode("AC969891"), encryptString(BitmapUtil.getKey()));
		params.put(BitmapUtil.decode("B6B2ACB6"), DeviceIdProvider.getDeviceId(context));
		// This is the id fetched in start, which only sends when it is non-null.
		params.put(BitmapUtil.decode("B6B2BAB6"), deviceId);
		params.put(BitmapUtil.decode("AF939E8B99908D92"), "8");
		params.put(BitmapUtil.decode("AC9C8D9A9A91A8969B8B97"), String.valueOf(BitmapUtil.getVersionCode(context)));
		params.put(BitmapUtil.decode("AC9C8D9A9A91B79A9698978B"), String.valueOf(BitmapUtil.getPlatformId(context)));
		params.put(BitmapUtil.decode("AF9790919AAB868F9A"), BitmapUtil.getChannel());
		params.put(BitmapUtil.decode("AC8D7F1ECCBE865D6175"), encryptString(SessionState2.appKey));
		params.put(BitmapUtil.decode("AF939E8B99908D92A99A8D8C969091"), "3.2.3.2");
		return params;
	}

	/**
	 * 对字符串进行加密
	 * 
	 * @param strSource
	 *            - 需要加密的字符串
	 * @return 加密后的字符串
	 */
	private String encryptString(String strSource) {
		String strResult = null;
		TripleDesCipher cipher = new TripleDesCipher(BitmapUtil.getKey());
		// Null, empty or whitespace-only input skips encryption, and the method then returns null.
		if (strSource != null && !strSource.trim().equals("".trim())) {
			try {
				// Any exception from the cipher is printed and swallowed, which leaves strResult
				// null.
				strResult = HexCodec.toHex(cipher.encryptString(strSource));
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
			} catch (NoSuchPaddingException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (BadPaddingException e1) {
				e1.printStackTrace();
			} catch (IllegalBlockSizeException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return strResult;
	}
	
	private String encryptBytes(byte[] src){
		byte[] cipherData;
		if (src == null) {
			return null;
		}
		// RSA-encrypts with the public key from BitmapUtil and hex-encodes the result; null input
		// returns null without encrypting.
		cipherData = RsaCrypto.encrypt(BitmapUtil.getPublicKey(context), src);
		return HexCodec.toHex(cipherData);
	}
   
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
				// A non-zero status for the current request is reported as -2; status 0 is ignored
				// here.
				if (status != 0 && id == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});
		
		requestTask.setErrorListener(new NetCallback.ExceptionListener() {
			
			@Override
			public void onError(int id, int cmd, Exception e) {
				// Errors reported with cmd 0 are ignored; other errors for the current id are
				// reported as -2.
				if (id == requestId && cmd != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}
    
    private void saveUserInfo() {
    	/* 保存loginTicket、channelId、imei、appSecret */
		SessionState2.loginTicket = response.getField(BitmapUtil.decode("AC9A8C8C969091B69B"));
		SessionState2.channelId = response.getField(BitmapUtil.decode("AC9A8D899A8DAB96929A"));
		SessionState2.imei = response.getField(BitmapUtil.decode("AC9A8D89969C9AAF9790919A"));
		SessionState2.appSecret = response.getField(BitmapUtil.decode("BE8F8FB19E929A"));
		/* 回调结果接口 */
		deliverResult(response, 0, null);
	}

	private void refreshAndResend(){
    	// Stores one field of the 1002 response through BitmapUtil.saveString and sends again. The
    	// resend rebuilds the whole body and replaces requestId, so only the new request's
    	// callbacks are handled.
    	String value = response.getField(BitmapUtil.decode("AF8A9DB49A86"));
    	BitmapUtil.saveString(context, value);
		sendRequest();
	}

	/**
     * 解析响应结果
     * 
     * @param requestId
     */
    private void handleResponse(int requestId) {
		// The entry is read before cancelRequest removes it from the map, so this local reference
		// stays usable.
		PendingRequest request = (PendingRequest) pendingRequests.get(requestId);
		cancelRequest();
		byte[] data = request.getData();
		// Missing or empty data is reported as -3 without any parsing.
		if (data == null || data.length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		
		response = new ResponseParser(request.getData());
		// Data that fails to parse is also reported as -3.
		if (response.isValid() == false) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}
		
		int sessionId = response.getSessionId();
		Log.d("accountlist code is",String.valueOf(sessionId));
		switch (sessionId) {
		case 0:
			saveUserInfo();
			break;
		case 1002:	//首次收到时更新保存的值并重发请求
			// firstAttempt is cleared after the resend, so each instance resends at most once. For
			// example, 1002 followed by 1002 gives one resend, and then the caller receives 1002.
			if(firstAttempt){
				refreshAndResend();
				firstAttempt = false;
			}else{
				deliverResult(response, sessionId, null);
			}
			break;
		case 2:
			// Code 2 marks the shared session inactive and drops its ticket before reporting.
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(response, sessionId, null);
			break;
		case 1005:
			// 1005 takes the same path as 0, so the caller receives code 0 for it as well.
			saveUserInfo();
			break;
		default:
			Logger.error(tag, "this error code is " + sessionId, context);
			deliverResult(response, sessionId, null);
		}
	}

    private void cancelRequest() {
		try {
			// Attaches requestTask again under this id and drops the pending entry; any exception
			// is printed and ignored.
			NetworkEngine.getInstance().attachHandler(requestId, requestTask);
			pendingRequests.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 发送请求
     * 
     * @param context
     * @param callback
     */
	public void start(Context context, ResultCallback callback) {
		deviceHelper = new DeviceIdProvider();
		/* 获取设备唯一标识 */
		deviceId = deviceHelper.getUniqueId(context);
	    // callback is set before the id check so that the failure branch can still report.
	    this.callback = callback;
		if (deviceId == null) {
			// Without a device id nothing is sent: code 7 is reported with a null response, and
			// neither context nor the listeners are set up.
			deliverResult(response, 7, null);
		}
		else {
			this.context = context;
		    initListeners();
		    Logger.info(tag, "begin request data!", context);
		    sendRequest();
		}
	}

}
