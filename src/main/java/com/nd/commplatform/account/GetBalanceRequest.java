/*
 * Requests the account balance with command 103 on serviceTokenB and, on success, updates
 * SessionState2 and passes a parsed Double to the callback. requestBalance sets the context and
 * callback, registerListeners installs handlers that act only on the current requestId, and
 * sendRequest posts the packet. handleResponse validates the reply, reads the result code and
 * calls parseBalance on 0. Other codes are delivered with null data, and code 2 also clears the
 * session.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

/**
 * 异步请求余额
 */
public class GetBalanceRequest extends BaseRequest{

    private NetCallback listener;
    private ResponseParser response;
    private HashMap pendingResults = new HashMap();
    private int requestId;

    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {

            @Override
            public void onResponse(int networkId, int commandId) {
                if (networkId == requestId)
                    handleResponse(networkId);
            }

        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int networkId, int statusCode) {
                // A nonzero status or a reported error for this request delivers -2 with no data.
                if (statusCode != 0 && networkId == requestId)
                {
                    deliverResult(response, -2, null);
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int networkId, int statusCode, Exception ex) {
                if (networkId == requestId && statusCode != 0)
                {
                    deliverResult(response, -2, null);
                }
            }
        });
    }

    private void unregisterListener()
    {
        try {
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pendingResults.remove(Integer.valueOf(requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void handleResponse(int networkId)
    {
        // Read before unregisterListener drops the entry; the local reference stays usable
        // afterwards.
        PendingRequest pending = (PendingRequest) pendingResults.get(networkId);
        unregisterListener();

        if (pending.getData() == null || pending.getData().length == 0) {
            deliverResult(response, -3, null);
            return;
        }
        response = new ResponseParser(pending.getData());
        if (!response.isValid()) {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(response, -3, null);
            return;
        }

        // Only result 0 parses the balance fields.
        final int resultCode = response.getSessionId();
        switch (resultCode) {
            case 0:
                Logger.debug(tag, "success request data!", context);
                parseBalance(resultCode);
                break;

            // Result 2 resets SessionState2.sessionActive to false and clears sessionTicket
            // before delivering.
            case 2:
                Logger.error(tag, "this error code is " + resultCode, context);
                SessionState2.sessionActive = false;
                SessionState2.sessionTicket = null;

                deliverResult(response, resultCode, null);
                break;

            default:
                Logger.error(tag, "this error code is " + resultCode, context);
                deliverResult(response, resultCode, null);
                break;
        }
    }

    private int sendRequest()
    {
        PendingRequest loginPending = new PendingRequest();
        NetworkEngine network = NetworkEngine.getInstance();
        CommandRegistry.getInstance();
        // This command number must match the one given to RequestEncoder in buildRequestBody.
        String address = CommandRegistry.getAddressName(103, ServiceType.serviceTokenB);
        requestId = network.sendRequestWithBody(address,
                buildRequestBody(), loginPending, null, listener,context);
        pendingResults.put(requestId, loginPending);
        return requestId;
    }

    /**
     * Stores the raw NeedCheckPayPassword field in apiVersion and the raw Balance text in
     * balanceText before any number parsing.
     */
    private void parseBalance(int ret){
        SessionState2.apiVersion = response.getField("NeedCheckPayPassword");
        String aHasPassword = response.getField("HasPassword");
        // A missing HasPassword counts as true; otherwise only a trimmed "1" is true, so " 1 "
        // gives true and "0" gives false.
        SessionState2.cacheEnabled = aHasPassword == null ? true : (aHasPassword.trim().equals("1"));
        SessionState2.balanceText = response.getField("Balance");
        if (SessionState2.balanceText != null && SessionState2.balanceText.length() > 0)
        {
            // "12.50" is delivered as 12.5. Non-numeric text is delivered as null.
            Double balance = null;
            try {
                balance = Double.valueOf(Double.parseDouble(SessionState2.balanceText));
            } catch (NumberFormatException e) {
            }
            deliverResult(response, ret, balance);
        }
    }
    private byte[] buildRequestBody() {
        RequestEncoder encoder = new RequestEncoder((byte) 0,
                (short) 103, context);
        return encoder.buildPacket();
    }

    /**
     * Listeners are set up before the send; the returned engine id lets the caller match the
     * callback to this request.
     */
    public int requestBalance(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        registerListeners();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }
}
