/*
 * Sends a friend's uin and a new note to the server and reports the outcome through the callback
 * as a NamedCounter. setFriendNote stores its arguments, builds the NetCallback and then sends,
 * since sendRequest hands that listener to NetworkEngine. Failure paths report -2, -3 or the
 * server code with a null result, and code 2 also clears SessionState2. On code 0 the
 * RequestResult field becomes the counter's count, and a count of 1 also asks FriendCache to
 * reload that friend.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NamedCounter;

import java.util.HashMap;

/**
 * 改好友的备注
 */
public class SetFriendNoteRequest extends BaseRequest {
    /**
     * 发起请求的序列id
     */
    private int requestId;

    /**
     * 点游戏协议号
     */
    private final short protocolId = 305;

    /**
     * 待处理的请求集合
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * Rebuilt per call. Callbacks act only when the reported id equals requestId.
     */
    private NetCallback listener;

    /**
     * 服务器响应解析后的对象
     */
    private ResponseParser response;

    private String friendUin;
    
    private String note;

    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int statusCode) {
                if (requestId == SetFriendNoteRequest.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int code) {
                if (code != 0 && requestId == SetFriendNoteRequest.this.requestId) {
                    // Failures here carry only the code, with no result object. response is null
                    // unless an earlier reply was parsed on this instance.
                    deliverResult(response, -2, null);
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int code, Exception e) {
                if (requestId == SetFriendNoteRequest.this.requestId
                        && code != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }

    /**
     * 处理服务器返回的响应
     */
    private void handleResponse(int requestId) {
        // Must be read before unregisterListener removes it from pendingRequests.
        PendingRequest pendingRequest = (PendingRequest) pendingRequests
                .get(requestId);
        unregisterListener();

        // 响应字节数组为空或长度为0
        if (pendingRequest.getData() == null
                || pendingRequest.getData().length == 0) {
            deliverResult(response, -3, null);
            return;
        }

        response = new ResponseParser(pendingRequest.getData());

        // 无效的响应数据
        if (!response.isValid()) {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(response, -3, null);
            return;
        }

        // 根据不同的响应码走相应的分支
        int sessionId = response.getSessionId();
        // Code 0 reads RequestResult. Code 2 clears the SessionState2 flag and ticket. Every
        // non-zero code is reported with a null result.
        switch (sessionId) {
        case 0:
            Logger.info(tag, "success request data!", context);
            parseResult(sessionId);
            break;
        case 0x2:
            Logger.error(tag, "this error code is " + sessionId, context);

            // 清掉本地保存的session数据
            SessionState2.sessionActive = false;
            SessionState2.sessionTicket = null;
            deliverResult(response, sessionId, null);
            break;
        default:
            Logger.error(tag, "this error code is " + sessionId, context);
            deliverResult(response, sessionId, null);
        }

    }

    private void unregisterListener() {
        try {
            // Calls attachHandler with the current id and listener, then removes the pending
            // entry. Exceptions are only printed.
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送请求
     */
    private int sendRequest() {
        PendingRequest requestItem = new PendingRequest();
        NetworkEngine networkEngine = NetworkEngine.getInstance();
        CommandRegistry registry = CommandRegistry.getInstance();
        requestId = networkEngine.sendRequestWithBody(registry
                .getAddressName(protocolId, ServiceType.serviceTokenE),
                buildRequestBody(), requestItem, null, listener, context);
        pendingRequests.put(requestId, requestItem);
        return requestId;
    }

    private void parseResult(int sessionId) {
        // RequestResult is read as a number. "1" gives count 1, which triggers the reload and is
        // reported under the friend's uin. "0" is reported without a reload.
        String requestCount = response.getField("RequestResult");
        // 结果字段为空时不回调
        if (requestCount != null && !requestCount.trim().equals("".trim())) {
            // Non-numeric text throws NumberFormatException here, and no result is delivered.
            int count = Integer.valueOf(requestCount);
            
            // 命令执行成功，则重新加载该好友数据
            if (count == 1) {
                FriendCache.getInstance().requestLoad(context, friendUin);
            }
            
            // The counter pairs the friend's uin, stored as the name, with the server's result
            // count.
            NamedCounter result = new NamedCounter();
            result.setName(friendUin);
            result.setCount(count);
            deliverResult(response, sessionId, result);
        }
    }

    private byte[] buildRequestBody() {
        RequestEncoder encoder = new RequestEncoder((byte) 1, protocolId,
                context);
        return encoder.buildWithParams(buildParams());
    }

    private HashMap buildParams() {
        Logger.info("TAG", "Set request parameters!", context);
        // A plain HashMap carries the two keys, FriendUin and Note, holding the values passed to
        // setFriendNote.
        HashMap params = new HashMap();
        params.put("FriendUin", friendUin);
        params.put("Note", note);
        return params;
    }

    /**
     * Returns the request id. The note is sent only through buildParams and does not appear in the
     * result.
     */
    public int setFriendNote(String fuin, String note, Context context, ResultCallback callback) {
        this.friendUin = fuin;
        this.note = note;

        this.context = context;
        this.callback = callback;
        
        registerListeners();
        Logger.info(tag, "begin request data!", context);
        return sendRequest();
    }
}
