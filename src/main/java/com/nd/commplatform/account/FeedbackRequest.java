/*
 * Submits a feedback message with its type, text and phone number. The request also carries device
 * and app details: OS and platform values from BitmapUtil, plus the package name and version code.
 * requestFeedback stores the inputs and registers a new NetCallback, then sends through
 * NetworkEngine and keeps the returned id. onResponse validates the reply, then delivers its
 * session code with a null payload on every path, success included.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class FeedbackRequest extends BaseRequest {

    private final short command = 0x01ce;

    private NetCallback listener;

    private String content;

    private int type;

    /**
     * Maps the boxed request id to its PendingRequest between sending and the reply.
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * Only callbacks carrying this id are acted on, so a newer send replaces the older one.
     */
    private int requestId;

    private String phoneNum;

    /**
     * Set only once reply bytes arrive. Before that, the -2 failure paths pass null.
     */
    private ResponseParser response;

    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int responseCode) {
                if (requestId == FeedbackRequest.this.requestId) {
                    FeedbackRequest.this.onResponse(requestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int statusCode) {
                // A non-zero status for the current id is reported as -2.
                if (statusCode != 0 && requestId == FeedbackRequest.this.requestId) {
                    deliverResult(response, -2, null);
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int responseCode, Exception errorException) {
                if (requestId == FeedbackRequest.this.requestId) {
                    // Errors that come with responseCode 0 are silently ignored.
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

        // The pending entry is cleared before inspecting the data, so it goes away on every
        // outcome.
        unregisterListener();
        byte[] bytesData = pending.getData();

        // An empty or missing reply body is reported as -3.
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

        // The switch only logs, and for code 2 it also clears the shared session flags. Every
        // code, including 0, then reaches the single deliverResult call after it.
        switch (sessionId) {
            case 0:
                Logger.debug(tag, "success request data!", context);
                break;

            case 2:
                Logger.error(tag, "this error code is " + sessionId, context);
                SessionState2.sessionActive = false;
                SessionState2.sessionTicket = null;
                break;

            default:
                Logger.error(tag, "this error code is " + sessionId, context);
                break;

        }

        deliverResult(response, sessionId, null);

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

    private byte[] buildRequestBytes() {

        // The first encoder argument is 1 here, whereas the other requests in this package pass 0.
        RequestEncoder re = new RequestEncoder((byte) 1, command, context);
        return re.buildWithParams(buildParams());
    }

    private HashMap buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();
        params.add("Type", String.valueOf(type));
        params.add("Content", content);
        params.add("Platform", "8");
        params.add("PhoneType", BitmapUtil.getPhoneType());
        params.add("PlatformVersion", String.valueOf(BitmapUtil.getPlatformVersion()));
        params.add("OsVersion", BitmapUtil.getOsVersion());
        params.add("AppIdentifier", context.getPackageName());

        // If the package lookup throws NameNotFoundException, the value sent as AppVersion stays
        // 0.
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (NameNotFoundException e1) {
            e1.printStackTrace();
        }
        params.add("AppVersion", String.valueOf(versionCode));
        // phoneNum is added exactly as passed by the caller, with no check.
        params.add("PhoneNum", phoneNum);
        return params;
    }

    /**
     * This is the public entry point. Listener registration precedes sending, and the engine's
     * request id is returned at once while the outcome code arrives later through callback.
     */
    public int requestFeedback(int type, String content, String phoneNumber, Context context,
            ResultCallback callback) {
        this.type = type;
        this.content = content;
        this.phoneNum = phoneNumber;
        this.context = context;
        this.callback = callback;

        registerListeners();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();

    }
}
