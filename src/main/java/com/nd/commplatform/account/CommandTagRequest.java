/*
 * Sends a single command-tag string to the server and delivers an AuthToken built from the reply's
 * ErrorCode and ErrorText fields. requestByTag stores the tag and callback, then registers
 * listeners and sends. onResponse then validates the reply and branches on its session code. On
 * code 0, handleSuccess may also ask FriendCache to load data for a uin taken from the tag, but
 * only when the tag has a specific shape.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.AuthToken;

import java.util.HashMap;

public class CommandTagRequest extends BaseRequest {

    private final short command = 0x01c3;

    private NetCallback listener;

    /**
     * Maps the boxed request id to its PendingRequest. The entry lives from sendRequest until
     * unregisterListener.
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * Callbacks for any id other than this latest one are ignored by all three listeners.
     */
    private int requestId;

    private String commandTag;

    /**
     * Still null until the first reply is parsed, so the -2 failure paths may pass null to
     * deliverResult.
     */
    private ResponseParser response;

    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int responseCode) {
                if (requestId == CommandTagRequest.this.requestId) {
                    CommandTagRequest.this.onResponse(requestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int statusCode) {
                // A non-zero status on the current request is reported as -2 with no token.
                if (statusCode != 0 && requestId == CommandTagRequest.this.requestId) {
                    deliverResult(response, -2, null);
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int responseCode, Exception errorException) {
                if (requestId == CommandTagRequest.this.requestId) {
                    // An error that carries responseCode 0 is not reported.
                    if (responseCode != 0) {
                        deliverResult(response, -2, null);
                    }
                }
            }
        });
    }

    private void unregisterListener() {
        try {
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pendingRequests.remove(Integer.valueOf(requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onResponse(int requestId) {
        PendingRequest pending = (PendingRequest) pendingRequests.get(requestId);

        // The pending entry is removed before the data is read, so it is cleared on every path
        // below.
        unregisterListener();
        byte[] bytesData = pending.getData();

        // An empty or missing body gives -3 without parsing.
        if (bytesData == null || bytesData.length == 0) {
            deliverResult(response, -3, null);
            return;
        }

        response = new ResponseParser(bytesData);
        if (!response.isValid()) {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(response, -3, null);
            return;
        }

        int sessionId = response.getSessionId();

        // Only code 0 builds a token. Code 2 clears SessionState2.sessionActive and sessionTicket.
        // Every non-zero code is passed on with a null payload.
        switch (sessionId) {
            case 0:
                Logger.debug(tag, "success request data!", context);
                handleSuccess(sessionId);
                break;

            case 2:
                Logger.error(tag, "this error code is " + sessionId, context);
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

    private int sendRequest() {

        PendingRequest pending = new PendingRequest();
        int requestId = NetworkEngine.getInstance().sendRequestWithBody(
                CommandRegistry.getInstance().getAddressName(command, ServiceType.serviceTokenF),
                buildRequestBytes(), pending, null, listener, context);

        pendingRequests.put(Integer.valueOf(requestId), pending);
        this.requestId = requestId;

        return requestId;
    }

    private void handleSuccess(int sessionId) {
        // The token and secret are filled from the ErrorCode and ErrorText fields, and either may
        // be null if the field is absent.
        String token = response.getField("ErrorCode");
        String secret = response.getField("ErrorText");
        AuthToken authToken = new AuthToken();

        authToken.setToken(token);
        authToken.setSecret(secret);

        // The friend load is tried only when ErrorCode is exactly "0".
        if (token != null && token.equals("0")) {

            String[] split = commandTag.split("\\|");

            if (split != null && split.length >= 4) {
                // For example, "101| 1 |x|12345" splits into four parts. The second part trims to
                // "1", so FriendCache loads "12345". split[0] is not trimmed, so " 101" would not
                // match.
                if (split[0].equals("101") && split[1].trim().equals("1")) {
                    String uin = split[3];
                    FriendCache.getInstance().requestLoad(context, uin);
                }
            }
        }

        // The token is delivered whether or not the friend load was triggered.
        deliverResult(response, sessionId, authToken);

    }

    private byte[] buildRequestBytes() {

        RequestEncoder re = new RequestEncoder((byte) 0, command, context);
        return re.buildWithParams(buildParams());
    }

    private HashMap buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();
        params.add("CommandTag", commandTag);

        return params;
    }

    /**
     * registerListeners must run before sendRequest, since sendRequest passes the new listener to
     * the engine. The return value is the engine's request id.
     */
    public int requestByTag(String commandTag, Context context, ResultCallback callback) {
        this.commandTag = commandTag;
        this.context = context;
        this.callback = callback;

        registerListeners();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }
}
