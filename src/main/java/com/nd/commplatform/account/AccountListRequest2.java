/*
 * Requests a list of account strings for the current device. requestAccountList gets a unique id
 * from DeviceIdProvider, registers three network callbacks, and sends an encoded request carrying
 * the device id and that token. When the engine reports completion for the stored requestId,
 * handleResponse parses the reply bytes. On status 0 it splits a comma-separated field into a
 * list, saves it through SearchHistory.setRecords and delivers it to the callback. Network status
 * and error reports are delivered as -2, empty or invalid data as -3, and status 2 also clears the
 * shared SessionState2 fields.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.commplatform.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountListRequest2 extends BaseRequest {
    /**
     * Used both for the address lookup in sendRequest and for the encoder in buildRequestBody.
     */
    private short command = 92;

    private DeviceIdProvider accountHelper;
    private boolean ready = true;

    /**
     * Unique id captured in requestAccountList; when it is null no request is sent.
     */
    private String token = null;
    /**
     * Maps each engine request id to its PendingRequest, whose data handleResponse reads; the
     * entry is removed in unregisterListener.
     */
    private HashMap pending = new HashMap();
    private NetCallback listener;
    private ResponseParser response;
    /**
     * Id of the last sent request; every callback compares against it so replies for other ids are
     * ignored.
     */
    private int requestId;

    /**
     * Creates a fresh NetCallback each time; this must run before sendRequest because the listener
     * is handed to the engine with the request.
     */
    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int rqi, int checksum) {
                if (rqi == requestId) {
                    handleResponse(rqi);
                }
            }
        });

        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int rqi, int code) {
                // A zero status is ignored here; only nonzero codes for the current request report
                // -2.
                if (code != 0 && rqi == requestId) {
                    // response is still null at this point unless an earlier reply was parsed by
                    // this object.
                    deliverResult(response, -2, null);
                }
            }
        });

        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int rqi, int code, Exception exception) {
                if (rqi == requestId && code != 0) { 
                    deliverResult(response, -2, null);
                }
            }
        });
    }

    /**
     * Splits the field on commas, e.g. "a,b,c" gives [a, b, c]; a null or empty field gives an
     * empty list, which is still stored and delivered with code 0.
     */
    private void handleAccountList() {
        String csvUinList = response.getField(BitmapUtil.decode("BE9C9C908A918BB3968C8B"));
        ArrayList accountList = new ArrayList();
        if (!TextUtils.isEmpty(csvUinList)) {
            String[] itemArray = csvUinList.split(",");
            for (int i = 0; i < itemArray.length; i++) {
                accountList.add(itemArray[i]);
            }
        }
        // History is stored before deliverResult runs.
        SearchHistory.setRecords(accountList);
        deliverResult(response, 0, accountList);
    }

    /**
     * Reads the pending entry first, then unregisters; a null or zero-length body gives -3,
     * otherwise the parsed session id picks the branch.
     */
    private void handleResponse(int rqi) {
        PendingRequest request = (PendingRequest) pending.get(rqi);
        // Runs before any branch below, so the pending entry is dropped on every outcome.
        unregisterListener();
        if (request.getData() == null || request.getData().length == 0) {
            deliverResult(response, -3, null);
            return;
        }
        // Kept in the field so deliverResult and the later callbacks see the parsed reply.
        response = new ResponseParser(request.getData());
        if (!response.isValid()) {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(response, -3, null);
        } else {
        	int sessionId = response.getSessionId();
			Log.d("accountlist code is", String.valueOf(sessionId));
			// 0 builds the list; 2 clears the session flag and ticket before reporting; any other
			// value is logged and passed through as the result code.
			switch (sessionId) {
            	case 0:
            		handleAccountList();
            		break;
            		
            	case 2:
            		SessionState2.sessionActive = false;
                    SessionState2.sessionTicket = null;
                    deliverResult(response, sessionId, null);
                    break;
		
            	default:
		            Logger.error(tag, "this error code is " + sessionId, context);
		            deliverResult(response, sessionId, null);
		            break;
        	}
        }
    }

    /**
     * Hands requestId and listener to the engine's attachHandler, then drops the pending entry;
     * any exception is printed and swallowed.
     */
    private void unregisterListener() {
        try {
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pending.remove(Integer.valueOf(requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends to the address registered for command under serviceTokenA and records the returned id
     * in both requestId and pending so the callbacks can match it.
     */
    private int sendRequest() {
        PendingRequest pr = new PendingRequest();
        NetworkEngine engine = NetworkEngine.getInstance();
        String addressName = CommandRegistry.getInstance().getAddressName(command, ServiceType.serviceTokenA);
        byte[] requestBody = buildRequestBody();
        requestId = engine.sendRequestWithBody(addressName, requestBody, pr, null, listener, context);
        pending.put(requestId, pr);
        return requestId;
    }

    private byte[] buildRequestBody() {
        RequestEncoder encoder = new RequestEncoder((byte) 0, command, context);
        return encoder.buildWithParams(buildParams());
    }

    /**
     * Carries two values: the device id from DeviceIdProvider and the token captured in
     * requestAccountList.
     */
    private HashMap buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();
        params.addParam(BitmapUtil.decode("B6B2ACB6"), DeviceIdProvider.getDeviceId(context));
        params.addParam(BitmapUtil.decode("B6B2BAB6"), token);
        return params;
    }

    /**
     * If no unique id is available, code 7 is delivered before context and callback are stored and
     * nothing is sent. Otherwise both are stored before listeners are registered and the request
     * goes out.
     */
    public void requestAccountList(Context context, ResultCallback callback) {
        accountHelper = new DeviceIdProvider();
        token = accountHelper.getUniqueId(context);
        if (token == null) {
            deliverResult(response, 7, null);
        } else {
            this.context = context;
            this.callback = callback;
            registerListeners();
            Logger.debug(tag, "begin request data!", context);
            sendRequest();
        }
    }
}
