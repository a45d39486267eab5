package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Uploads the phone numbers of the address book with command 33. With onlyIfChanged it sends
 * nothing (and reports 0) when the numbers and the public key are those of the last upload, which
 * AddressBookPrefs keeps; a successful upload stores them.
 */
public class ContactUploadRequest extends BaseRequest {
	private final short command = 33;

	private HashMap pending = new HashMap();
	private NetCallback listener;
	private ResponseParser response;
	private int requestId;
	private String md5;
	private String keyModel;

	private void registerListeners() {
		listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int requestID, int hashCode) {
				if (requestID == requestId) {
					handleResponse(requestID);
				}
			}
		});
		listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int requestID, int responseCode) {
				if (responseCode != 0 && requestID == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});
		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int requestID, int reason, Exception exception) {
				if (requestID == requestId && reason != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}

	private void handleResponse(int requestID) {
		PendingRequest request = (PendingRequest) pending.get(requestID);
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pending.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (request.getData() == null || request.getData().length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		response = new ResponseParser(request.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}
		int code = response.getSessionId();
		if (code == 2) {
			SessionState2.sessionExpired = false;
			SessionState2.sessionTicket = null;
		}
		if (code == 0) {
			AddressBookPrefs.setContactsMd5(context, md5);
			AddressBookPrefs.setPubKeyModel(context, keyModel);
			AddressBookPrefs.setUploadTime(context, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		deliverResult(response, code, null);
	}

	private int start(HashMap params, Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		PendingRequest request = new PendingRequest();
		String url = CommandRegistry.getInstance().getAddressName(command, ServiceType.serviceTokenA);
		RequestEncoder encoder = new RequestEncoder((byte) 0, command, context);
		requestId = NetworkEngine.getInstance().sendRequestWithBody(url, encoder.buildWithParams(params),
				request, null, listener, context);
		pending.put(requestId, request);
		return requestId;
	}

	private static String readNumbers(Context context) {
		StringBuilder numbers = new StringBuilder();
		try {
			Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					numbers.append(numbers.length() == 0 ? "" : ",").append(cursor.getString(0));
				}
				cursor.close();
			}
		} catch (Exception e) {
			// no address book to read
		}
		return numbers.toString();
	}

	public int start(boolean onlyIfChanged, Context context, ResultCallback callback) {
		String numbers = readNumbers(context);
		md5 = DigestUtil.digestHex(numbers.getBytes());
		keyModel = ((RSAPublicKey) BitmapUtil.getPublicKey(context)).getModulus().toString(16);
		if (onlyIfChanged && md5.equals(AddressBookPrefs.getContactsMd5(context))
				&& keyModel.equals(AddressBookPrefs.getPubKeyModel(context))) {
			callback.callback(0, null);
			return 0;
		}
		RequestParams params = new RequestParams();
		params.addParam("PhoneList", numbers);
		return start(params, context, callback);
	}
}
