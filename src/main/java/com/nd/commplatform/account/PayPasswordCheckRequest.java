/*
 * Verifies a payment password by sending it as the PayPassword parameter with command 101 on
 * serviceTokenB. checkPayPassword stores the password, context and callback, registers listeners
 * filtered by requestId, and sends the encoded parameters. handleResponse validates the reply and
 * reads the result code. On 0 it stores NeedCheckPayPassword in SessionState2.apiVersion, on 2 it
 * clears the session, and every parsed code is then delivered once with null data.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

/**
 * 异步支付密码验证
 */
public class PayPasswordCheckRequest extends BaseRequest{

    private NetCallback listener;
    private ResponseParser response;
    private HashMap pendingResults = new HashMap();
    private int requestId;
    private String payPassword;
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
                // A nonzero status or an error on this request delivers -2.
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

    /**
     * Stores the field text as getField returns it, replacing any earlier apiVersion value.
     */
    private void parsePayPasswordFlag(){
        SessionState2.apiVersion = response.getField("NeedCheckPayPassword");
    }

    private void handleResponse(int networkId)
    {
        // Read before unregisterListener removes the entry.
        PendingRequest pending = (PendingRequest) pendingResults.get(networkId);
        unregisterListener();

        // Empty or invalid replies end with -3 before the result code is read.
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

        final int resultCode = response.getSessionId();
        switch (resultCode) {
            case 0:
                Logger.debug(tag, "success request data!", context);
                parsePayPasswordFlag();
                break;

            // Result 2 resets sessionActive and clears sessionTicket.
            case 2:
                Logger.error(tag, "this error code is " + resultCode, context);
                SessionState2.sessionActive = false;
                SessionState2.sessionTicket = null;
                break;

            default:
                Logger.error(tag, "this error code is " + resultCode, context);
                break;
        }
        // Single delivery point for all parsed result codes; the callback receives only the code.
        deliverResult(response, resultCode, null);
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
    private int sendRequest()
    {
        PendingRequest loginPending = new PendingRequest();
        NetworkEngine network = NetworkEngine.getInstance();
        CommandRegistry.getInstance();
        // 101 appears both here and in buildRequestBody, so the address and the encoded command
        // stay the same.
        String address = CommandRegistry.getAddressName(
                101,
                ServiceType.serviceTokenB);
        requestId = network.sendRequestWithBody(address,
                buildRequestBody(), loginPending, null, listener,context);
        pendingResults.put(requestId, loginPending);
        return requestId;
    }

    private byte[] buildRequestBody() {
        RequestEncoder encoder = new RequestEncoder((byte) 2,
                (short) 101, context);
        return encoder.buildWithParams(buildParameters());
    }

    private HashMap buildParameters() {
        Logger.debug("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();
        // payPassword is whatever checkPayPassword last stored on this instance.
        params.add("PayPassword", payPassword);
        return params;
    }

    /**
     * Each call overwrites the stored password and callback, so one instance serves one request at
     * a time; returns the engine id.
     */
    public int checkPayPassword(String payPassword, Context context, ResultCallback callback) {
        this.payPassword = payPassword;
        this.context = context;
        this.callback = callback;
        registerListeners();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }

}
