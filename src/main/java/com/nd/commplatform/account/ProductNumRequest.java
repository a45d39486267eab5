/*
 * Performs one network request for the number of new products since a given time. start stores the
 * time, the context and the caller's callback, builds the listener set, and sends a RequestEncoder
 * body holding the LastTime parameter. The returned sequence number is kept in requestId, and its
 * PendingRequest is kept in pendingRequests. Listeners act only on events carrying that number. A
 * response goes through handleResponse, while a non-zero status or an error with non-zero which
 * delivers -2. handleResponse delivers -3 for empty or invalid data, the parsed NamedCount on code
 * 0, and any other code with null data.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NamedCount;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductNumRequest extends BaseRequest{
	
	private final short protocolId = 54;
	private NetCallback callbacks;
	private ResponseParser response;
	/**
	 * Maps sequence numbers to the PendingRequest whose data is read when the response arrives;
	 * keys are autoboxed ints.
	 */
	private HashMap pendingRequests = new HashMap();
	/**
	 * Overwritten by each sendRequest, so the listeners ignore events from earlier sends made by
	 * this object.
	 */
	private int requestId;
	private String lastTime;
	
	public ProductNumRequest(){
	}
    
    /**
     * A fresh NetCallback is built on every start; it must exist before sendRequest passes it to
     * the engine.
     */
    private void registerCallbacks() {
        callbacks = new NetCallback();
        //获取响应完成回调
        callbacks.setResponseListener(new NetCallback.OnCompleteListener() {
            
            @Override
            public void onResponse(int sequenceNo, int value) {
                if (sequenceNo == requestId){
                    handleResponse(sequenceNo);
                }
            }
        });
        
        //获取网络请求状态回调
        callbacks.setStatusListener(new NetCallback.CodeListener() {
            
            @Override
            public void onStatus(int sequenceNo, int status) {
                if (status != 0){
                    if(sequenceNo == requestId){
                        deliverResult(response, -2, null);
                    }
                }
            }
        });
        
        //获取错误回调
        callbacks.setErrorListener(new NetCallback.ExceptionListener() {
            
            @Override
            public void onError(int sequenceNo, int which, Exception exception) {
                if (sequenceNo == requestId && which != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }

    /**
     * Hands the callbacks to the engine for requestId and drops the pending entry. Any exception
     * is only printed, so handleResponse carries on.
     */
    private void cancelRequest() {
        try {
            NetworkEngine.getInstance().attachHandler(requestId, callbacks);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void handleResponse(int sequenceNo){

        // Read before cancelRequest removes the map entry.
        PendingRequest req = (PendingRequest) pendingRequests.get(sequenceNo);
        cancelRequest();

        if (req.getData() == null || req.getData().length == 0) {
            deliverResult(response, -3, null);
            return;
        }

        response = new ResponseParser(req.getData());
        if (!response.isValid()) {
            Logger.warn(tag, "Invalid data!", context);
            deliverResult(response, -3, null);
            return;
        }
        
        // The code read through getSessionId decides the outcome; case 2 and the default both log
        // that code and deliver it with null data.
        int sessionId = response.getSessionId();
        switch (sessionId)
        {
            case 0:
                Logger.info(tag, "success request data!", context);
                parseProductNum(sessionId);
                break;
                
            case 2:
                Logger.warn(tag, "this error code is " + sessionId, context);
                deliverResult(response, sessionId, null);
                break;
                
            default:
                Logger.warn(tag, "this error code is " + sessionId, context);
                deliverResult(response, sessionId, null);
                break;
        }
    }
    
    private int sendRequest(){
        PendingRequest req = new PendingRequest();
        NetworkEngine engine = NetworkEngine.getInstance();
        
        requestId = engine.sendRequestWithBody(
                CommandRegistry.getInstance().getAddressName(protocolId,
                        ServiceType.serviceTokenA), buildRequestBody(), req,
                null, callbacks, context);
        pendingRequests.put(requestId, req);  
        return requestId;
    }
    
    /**
     * Example: {"ProductNum":{"CurrentTime":"t","NewProductNum":3}} gives name "t" and count 3. A
     * JSONException is only printed, and the entry is still delivered with code 0 and whatever
     * fields were set before the failure.
     */
    private void parseProductNum(int sessionId) {
        NamedCount entry = new NamedCount();
        JSONObject jsonData = response.parseJson();
        try {
            JSONObject jsonProduct = jsonData.getJSONObject("ProductNum");
            entry.setName(jsonProduct.getString("CurrentTime"));
            entry.setCount(jsonProduct.getInt("NewProductNum"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        deliverResult(response, sessionId, entry);
        
    }
    
    private byte[] buildRequestBody() {
        RequestEncoder enc = new RequestEncoder((byte) 0, protocolId, context);
        HashMap parameters = buildParams();
        byte[] data = enc.buildWithParams(parameters);
        return data;
    }
    
    private HashMap buildParams() {
        Logger.info("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();
        params.putParam("LastTime", lastTime);
        return params;
    }
    
    /**
     * Returns the sequence number of the request; registerCallbacks has to run before sendRequest.
     */
    public int start(String lastTime, Context context, ResultCallback callback) {
        this.lastTime = lastTime;
        this.context = context;
        this.callback = callback;
        registerCallbacks();
        Logger.info(tag, "begin request data!", context);
        return sendRequest();
    }

}
