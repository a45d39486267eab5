/*
 * Fetches one icon with command 52: startRequest stores the request fields and context, wires a
 * fresh NetCallback, and sends a JSON-parameter packet to the address registered for that command.
 * Response, status and error events are matched against the last requestId, and a response is
 * parsed by ResponseParser whose header code decides the result. Every outcome ends in
 * deliverResult: -2 for a network status or error, -3 for empty or unverifiable data, otherwise
 * the server code with an NdIcon. Each startRequest overwrites the fields, so one instance serves
 * one request at a time.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdIcon;

import java.util.HashMap;

/**
 * Requests icon data from the server and decodes the Base64 icon data into an NdIcon.
 */
public class IconRequest extends BaseRequest {
    private int requestId;
    private String iconId;
    private String checkSum;
    private ResponseParser response;
    /**
     * Maps request id, boxed as Integer, to the PendingRequest that receives its bytes; an entry
     * is removed once its response is handled.
     */
    private HashMap pendingRequests = new HashMap();
    private int iconType;
    private int photoType;
    private NetCallback requestTask;
    private final short commandId = 52;

    private void registerListeners() {
        requestTask = new NetCallback();
        requestTask.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int reqId, int command) {
                if (reqId == requestId) {
                    handleResponse(reqId);
                }
            }
        });
        requestTask.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int reqId, int status) {
                // Failures report -2 with the last parsed response, which is null if none has been
                // parsed yet.
                if (status != 0 && reqId == requestId) {
                    deliverResult(response, -2, null);
                }
            }
        });
        requestTask.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int reqId, int statusCode, Exception ex) {
                if (reqId == requestId && statusCode != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }

    private void cancelRequest() {
        try {
            NetworkEngine engine = NetworkEngine.getInstance();
            engine.attachHandler(requestId, requestTask);
            pendingRequests.remove(Integer.valueOf(requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(int resId) {
        // Looked up before cancelRequest, because cancelRequest removes this entry from the map.
        PendingRequest pending = (PendingRequest) pendingRequests.get(resId);
        cancelRequest();
        byte[] resData = pending.getData();

        // An empty payload reports -3 without building a new parser, so the previous response is
        // passed along.
        if (resData == null || resData.length == 0) {
            deliverResult(response, -3, null);
            return;
        }

        response = new ResponseParser(pending.getData());

        if (!response.isValid()) {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(response, -3, null);
            return;
        }

        // The header int read by getSessionId serves as the result code; code 2 also clears the
        // shared SessionState2 session, so later packets fall back to loginTicket.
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

        notifyResult(errorCode);
    }

    private int sendRequest() {
        PendingRequest req = new PendingRequest();
        NetworkEngine engine = NetworkEngine.getInstance();
        CommandRegistry registry = CommandRegistry.getInstance();
        String iconAddress = registry.getAddressName(commandId, ServiceType.serviceTokenA);
        // The id returned here is the one the listeners compare every event against.
        requestId = engine.sendRequestWithBody(iconAddress, buildRequestBytes(), req, null, requestTask, context);
        pendingRequests.put(requestId, req);
        return requestId;
    }

    private byte[] buildRequestBytes() {
        RequestEncoder encoder = new RequestEncoder((byte) 0, commandId, context);
        return encoder.buildWithParams(buildParams());
    }

    /**
     * All values go out as strings; e.g. an iconType of 3 is sent as "3".
     */
    private HashMap buildParams() {
        Logger.debug("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();
        params.put("Id", iconId);
        params.put("IconType", String.valueOf(iconType));
        params.put("PhotoType", String.valueOf(photoType));
        params.put("CheckSum", checkSum);
        return params;
    }

    /**
     * Initiates an icon download request for the given icon type, ID, and checksum.
     */
    public int startRequest(int iconType, String iconId, String checkSum, int photoType,
                            Context context, ResultCallback callback) {
        this.iconId = iconId;
        this.iconType = iconType;
        this.checkSum = checkSum;
        this.photoType = photoType;
        this.context = context;
        this.callback = callback;
        // Must run before sendRequest, which hands requestTask to the engine.
        registerListeners();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }

    private void notifyResult(int status) {
        // An icon is delivered for every status; on failure it carries only the type, hidden
        // visibility and iconId as url.
        NdIcon icon = new NdIcon();
        icon.setType(photoType);
        icon.setVisible(false);
        icon.setUrl(iconId);

        if (status == 0) {
            String iconData = response.getField("IconData");
            String responseCheckSum = response.getField("CheckSum");

            // Name and bitmap are set only for a non-null CheckSum other than the all-f value; the
            // bitmap also needs non-blank IconData, which is Base64-decoded before bitmap
            // decoding.
            if (responseCheckSum != null && !responseCheckSum.equals("ffffffffffffffffffffffffffffffff")) {
                icon.setName(responseCheckSum);

                if (iconData != null && !iconData.trim().equals("".trim())) {
                    byte[] imageBytes = Base64Util.decode(iconData);
                    icon.setBitmap(BitmapUtil.decodeBitmap(imageBytes));
                }
            }
        }

        deliverResult(response, status, icon);
    }
}
