/*
 * Asks the server for an application's promotion text with command 602 and hands it to the
 * callback as a String. requestPromotion stores the app id, context and callback, builds the
 * listener and sends the request. Its returned id gates every listener callback and keys
 * pendingRequests. On server code 0 the Promotion field is delivered, as an empty string when it
 * is absent. Other codes, invalid or empty data (-3) and transport failures (-2) are delivered
 * with a null result.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class PromotionRequest extends BaseRequest {
    private HashMap pendingRequests = new HashMap();
    private final short requestType = 602;
    /**
     * Callbacks with any other id are ignored, and each new requestPromotion overwrites this
     * value.
     */
    private int requestId;
    private NetCallback listener;
    private ResponseParser response;
    private int appId;

    public PromotionRequest() {
    }

    private void setupListeners() {
        this.listener = new NetCallback();
        this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int id, int code) {
                if(id == PromotionRequest.this.requestId) {
                    PromotionRequest.this.handleResponse(id);
                }

            }
        });
        this.listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int id, int code) {
                if(code != 0 && id == PromotionRequest.this.requestId) {
                    PromotionRequest.this.deliverResult(PromotionRequest.this.response, -2, null);
                }

            }
        });
        this.listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int id, int code, Exception error) {
                if(id == PromotionRequest.this.requestId && code != 0) {
                    PromotionRequest.this.deliverResult(PromotionRequest.this.response, -2, null);
                }

            }
        });
    }

    private void cancelRequest() {
        try {
            NetworkEngine engine = NetworkEngine.getInstance();
            // Passes the id and listener to the engine and removes the pending entry; exceptions
            // are printed and ignored.
            engine.attachHandler(this.requestId, this.listener);
            this.pendingRequests.remove(Integer.valueOf(this.requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleResponse(int id) {
        // Fetched before cancelRequest removes the entry, so the response bytes are still
        // available.
        PendingRequest pending = (PendingRequest)this.pendingRequests.get(id);
        this.cancelRequest();
        if(pending.getData() != null && pending.getData().length != 0) {
            this.response = new ResponseParser(pending.getData());
            if(!this.response.isValid()) {
                Logger.error(tag, "Invalid data!", this.context);
                this.deliverResult(this.response, -3, null);
            } else {
                // getSessionId gives the server result code that is passed to the callback.
                int code = this.response.getSessionId();
                switch(code) {
                    case 0:
                        Logger.debug(tag, "success request data!", this.context);
                        this.deliverPromotion(code);
                        break;
                    case 2:
                        Logger.error(tag, "this error code is " + code, this.context);
                        // Code 2 also clears the shared session flag and ticket.
                        SessionState2.sessionActive = false;
                        SessionState2.sessionTicket = null;
                        this.deliverResult(this.response, code, null);
                        break;
                    default:
                        Logger.error(tag, "this error code is " + code, this.context);
                        this.deliverResult(this.response, code, null);
                }
            }
        } else {
            this.deliverResult(this.response, -3, null);
        }

    }

    private int sendRequest() {
        PendingRequest pending = new PendingRequest();
        NetworkEngine engine = NetworkEngine.getInstance();
        CommandRegistry registry = CommandRegistry.getInstance();
        this.requestId = engine.sendRequestWithBody(registry.getAddressName(602, ServiceType.serviceTokenJ), this.buildRequestBody(), pending, null, this.listener, this.context);
        this.pendingRequests.put(this.requestId, pending);
        return this.requestId;
    }

    private void deliverPromotion(int code) {
        String promotion = this.response.getField("Promotion");
        // A missing field becomes an empty string, so a successful result is never null.
        if(promotion == null) {
            promotion = "";
        }

        this.deliverResult(this.response, code, promotion);
    }

    private byte[] buildRequestBody() {
        RequestEncoder encoder = new RequestEncoder((byte)0, (short)602, this.context);
        return encoder.buildWithParams(this.buildParams());
    }

    private HashMap buildParams() {
        Logger.debug("TAG", "Set request parameters!", this.context);
        HashMap params = new HashMap();
        // AppId is the only parameter, sent as a decimal string.
        params.put("AppId", String.valueOf(this.appId));
        return params;
    }

    public int requestPromotion(int appId, Context context, ResultCallback callback) {
        // These fields must be set before sendRequest builds the body and registers the listener.
        this.context = context;
        this.callback = callback;
        this.appId = appId;
        this.setupListeners();
        Logger.debug(tag, "begin request data!", context);
        return this.sendRequest();
    }
}
