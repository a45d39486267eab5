/*
 * Fetches one page of the current user's friends for a given app id and hands a PagedResult of
 * NdFriendUserInfo to the caller's callback. requestAppFriends stores the pagination, app id,
 * context and callback, builds a fresh NetCallback and then sends. That order matters because
 * sendRequest passes the listener to NetworkEngine. Replies are matched against the stored
 * requestId, and handleResponse turns the bytes into a ResponseParser and branches on its code.
 * Each outcome ends in deliverResult: -2 for a non-zero network status or error, -3 for empty or
 * invalid bytes, and otherwise the parsed code.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拉取给定游戏的好友列表
 */
public class AppFriendListRequest extends BaseRequest {
    /**
     * 发起请求的序列id
     */
    private int requestId;

    /**
     * 点游戏协议号
     */
    private final short protocolId = 334;

    /**
     * 待处理的请求集合
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * Created anew by registerListeners on each request. Its three callbacks act only when the
     * reported id equals the requestId field, so callbacks for any other id are ignored.
     */
    private NetCallback listener;

    /**
     * 服务器响应解析后的对象
     */
    private ResponseParser response;

    /**
     * The caller's own pagination object. It is sent as PageNo and PageSize and attached by
     * reference to every result, failures included.
     */
    private NdPagination pagination;
    
    private String appId;

    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int statusCode) {
                if (requestId == AppFriendListRequest.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int code) {
                if (code != 0 && requestId == AppFriendListRequest.this.requestId) {
                    // response is still null here unless an earlier reply was parsed on this
                    // instance, so the callback may receive a null parser along with code -2.
                    deliverResult(response, -2, buildResult());
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int code, Exception e) {
                if (requestId == AppFriendListRequest.this.requestId
                        && code != 0) {
                    deliverResult(response, -2, buildResult());
                }
            }
        });
    }

    
    private PagedResult buildResult() {
        PagedResult pagedResult = new PagedResult();
        pagedResult.setPagination(pagination);
        return pagedResult;
    }

    
    /**
     * 处理服务器返回的响应
     */
    private void handleResponse(int requestId) {
        // The entry must be read before unregisterListener removes it from pendingRequests. Its
        // getData bytes are what gets parsed below.
        PendingRequest pendingRequest = (PendingRequest) pendingRequests
                .get(requestId);
        unregisterListener();

        // 响应字节数组为空或长度为0
        if (pendingRequest.getData() == null
                || pendingRequest.getData().length == 0) {
            deliverResult(response, -3, buildResult());
            return;
        }

        response = new ResponseParser(pendingRequest.getData());

        // 无效的响应数据
        if (!response.isValid()) {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(response, -3, buildResult());
            return;
        }

        // 根据不同的响应码走相应的分支
        int sessionId = response.getSessionId();
        // Code 0 goes on to parse the friend list. Code 2 also clears SessionState2's active flag
        // and ticket before reporting. Any other code is passed straight to the callback with a
        // result that has pagination but no items.
        switch (sessionId) {
        case 0:
            Logger.info(tag, "success request data!", context);
            parseFriends(sessionId);
            break;
        case 0x2:
            Logger.error(tag, "this error code is " + sessionId, context);

            // 清掉本地保存的session数据
            SessionState2.sessionActive = false;
            SessionState2.sessionTicket = null;
            deliverResult(response, sessionId, buildResult());
            break;
        default:
            Logger.error(tag, "this error code is " + sessionId, context);
            deliverResult(response, sessionId, buildResult());
        }

    }

    private void unregisterListener() {
        try {
            // Calls attachHandler with the current id and listener, then drops the pending entry.
            // Any exception is only printed, so handleResponse carries on either way.
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析当前用户指定游戏好友列表
     */
    private void parseFriends(int sessionID) {
        // Entries are separated by ';' and fields by ','. The field order is uin, nickname,
        // remark, friend nickname, checksum, then an optional relation. An empty FriendList splits
        // into one empty entry, which is skipped, so the list stays empty.
        List friendInfos = new ArrayList();
        String friendList = response.getField("FriendList");
        if (friendList != null) {
            String[] friendsInfo = friendList.split(";");
            if (friendsInfo != null && friendsInfo.length > 0) {
                String[] friend;
                for (String e : friendsInfo) {
                    friend = e.split(",");
                    // String.split drops trailing empty strings. "1001,Tom,,Tommy,ck," therefore
                    // gives five fields: the entry is kept, but the relation branch is skipped and
                    // no relation is set.
                    if (friend.length < 5) {
                        continue;
                    }
                    NdFriendUserInfo friendInfo = new NdFriendUserInfo();
                    NdBaseUserInfo baseInfo = new NdBaseUserInfo();
                    baseInfo.setUin(friend[0]);
                    baseInfo.setNickName(friend[1]);
                    baseInfo.setCheckSum(friend[4]);
                    friendInfo.setUser(baseInfo);
                    friendInfo.setRemark(friend[2]);
                    friendInfo.setNickname(friend[3]);
                    // 与自己的关系
                    if (friend.length > 5) {
                    	String rel = friend[5];
                    	if(rel == null || rel.trim().length() == 0)
                    		rel="0";
                        // A blank relation is read as 0. Other non-numeric text makes parseInt
                        // throw NumberFormatException.
                        friendInfo.setRelation(Integer
                                .parseInt(rel));
                    }
                    friendInfos.add(friendInfo);
                }
            }
        }
        
        // TotalCount becomes the result's position. A missing or blank value leaves it at 0, and
        // non-numeric text makes parseInt throw.
        int position = 0;
        String pos = response.getField("TotalCount");
        if(!(pos == null || pos.trim().equals("".trim())))
        {
        	position = Integer.parseInt(pos);
        }
        
        PagedResult pagedResult = buildResult();
        pagedResult.setItems(friendInfos);
        pagedResult.setPosition(position);
        
        deliverResult(response, sessionID, pagedResult);
    }

    /**
     * 发送请求
     */
    private int sendRequest() {
        PendingRequest requestItem = new PendingRequest();
        NetworkEngine networkEngine = NetworkEngine.getInstance();
        CommandRegistry registry = CommandRegistry.getInstance();
        // The returned id becomes the key in pendingRequests and the value the listener callbacks
        // compare against.
        requestId = networkEngine.sendRequestWithBody(registry
                .getAddressName(protocolId, ServiceType.serviceTokenE),
                buildRequestBody(), requestItem, null, listener, context);
        pendingRequests.put(requestId, requestItem);
        return requestId;
    }

    private byte[] buildRequestBody() {
        RequestEncoder encoder = new RequestEncoder((byte) 0, protocolId,
                context);
        return encoder.buildWithParams(buildParams());
    }

    /**
     * The RequestParams is returned where a HashMap is declared. Page values are sent as decimal
     * strings, e.g. page 2 of size 20 becomes PageNo "2" and PageSize "20".
     */
    private HashMap buildParams() {
        Logger.info("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();
        params.addParam("AppId", appId);
        params.addParam("PageNo", String.valueOf(pagination.getPageIndex()));
        params.addParam("PageSize", String.valueOf(pagination.getPageSize()));
        return params;
    }

    /**
     * Returns the id of the sent request; the result arrives later through callback. Calling again
     * on the same instance replaces the listener and the id, so the old listener then ignores
     * replies to the earlier call.
     */
    public int requestAppFriends(NdPagination pagination, String appId, Context context,
            ResultCallback callback) {

        this.pagination = pagination;
        this.appId = appId;
        this.context = context;
        this.callback = callback;

        registerListeners();
        Logger.info(tag, "begin request data!", context);
        return sendRequest();
    }
}
