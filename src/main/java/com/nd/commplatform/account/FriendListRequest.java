/*
 * Fetches one page of the friend list for a given uin and reports a PagedResult of
 * NdFriendUserInfo through the callback. requestFriendList stores the uin, paging values, context
 * and callback, creates the NetCallback and then sends; the listener must exist first because
 * sendRequest hands it to NetworkEngine. handleResponse parses a reply whose id matches requestId.
 * It reports -3 for empty or invalid bytes, clears SessionState2 on code 2 and otherwise passes
 * the server code on. The network status and error callbacks report -2. Every result carries a
 * fresh NdPagination built from pageNo and pageSize.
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
 * 拉取好友信息
 */
public class FriendListRequest extends BaseRequest {
    /**
     * 发起请求的序列id
     */
    private int requestId;

    /**
     * 点游戏协议号
     */
    private final short protocolId = 308;

    /**
     * 待处理的请求集合
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * Rebuilt on every request. Its callbacks compare the reported id with requestId, so after a
     * new call the callbacks for the previous id are ignored.
     */
    private NetCallback listener;

    /**
     * 服务器响应解析后的对象
     */
    private ResponseParser response;

    private String friendUin;

    /**
     * Starts at 1 and is overwritten only by values above 1. A request for page 0 or below asks
     * for page 1 on a fresh instance. On a reused instance, an earlier value above 1 stays in
     * place when 1 or less is passed.
     */
    private int pageNo = 1;

    private int pageSize;

    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int statusCode) {
                if (requestId == FriendListRequest.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int code) {
                if (code != 0 && requestId == FriendListRequest.this.requestId) {
                    // response is null here unless an earlier reply was parsed on this instance.
                    deliverResult(response, -2, buildResult());
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int code, Exception e) {
                if (requestId == FriendListRequest.this.requestId
                        && code != 0) {
                    deliverResult(response, -2, buildResult());
                }
            }
        });
    }

    /**
     * Builds a new NdPagination each time, so results never share a page object. For example,
     * pageNo 3 and pageSize 10 give index 3 and size 10.
     */
    private PagedResult buildResult() {
        PagedResult pagedResult = new PagedResult();
        NdPagination pagination = new NdPagination();
        pagination.setPageIndex(pageNo);
        pagination.setPageSize(pageSize);
        pagedResult.setPagination(pagination);
        return pagedResult;
    }

    /**
     * 处理服务器返回的响应
     */
    private void handleResponse(int requestId) {
        // Read before unregisterListener removes the entry from pendingRequests.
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
        // Code 0 parses the list. Code 2 also clears the SessionState2 flag and ticket. Every
        // other code is reported as is with a result that has pagination but no items.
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
            // Calls attachHandler with the current id and listener, then removes the pending
            // entry. Exceptions are printed and swallowed.
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析当前用户好友列表
     */
    private void parseFriends(int sessionID) {
        // Each entry needs at least six comma fields: uin, nickname, remark, friend nickname,
        // checksum and relation. Once an entry passes that check, index 5 always exists.
        PagedResult pagedResult = buildResult();
        List friendInfos = new ArrayList();
        String friendList = response.getField("FriendList");
        if (friendList != null) {
            String[] friendsInfo = friendList.split(";");
            if (friendsInfo != null && friendsInfo.length > 0) {
                String[] friend;
                for (String e : friendsInfo) {
                    friend = e.split(",");
                    // split drops trailing empty fields. "1001,Tom,,Tommy,ck," has only five
                    // fields and is skipped entirely, even though the missing field is only a
                    // blank relation.
                    if (friend.length < 6) {
                        continue;
                    }
                    NdFriendUserInfo friendInfo = new NdFriendUserInfo();
                    NdBaseUserInfo baseInfo = new NdBaseUserInfo();
                    baseInfo.setUin(friend[0]);
                    baseInfo.setNickName(friend[1]);
                    friendInfo.setRemark(friend[2]);
                    friendInfo.setNickname(friend[3]);
                    baseInfo.setCheckSum(friend[4]);
                    friendInfo.setUser(baseInfo);
                    // 与自己的关系
                    if (friend.length >= 5) {
                    	String rel = friend[5];
                    	if(rel == null || rel.trim().length() == 0)
                    		rel = "0";
                        // A blank relation is read as 0. Other non-numeric text makes parseInt
                        // throw NumberFormatException.
                        friendInfo.setRelation(Integer
                                .parseInt(rel));
                    }
                    friendInfos.add(friendInfo);
                }
            }
        }
        pagedResult.setItems(friendInfos);
        
        // TotalCount becomes the position. Missing or blank gives 0.
        int position = 0;
        String pos = response.getField("TotalCount");
        if(!(pos == null || pos.trim().equals("".trim())))
        {
        	position = Integer.parseInt(pos);
        }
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
        // The id returned here keys pendingRequests and gates every listener callback.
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

    private HashMap buildParams() {
        Logger.info("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();
        params.addParam("FriendUin", friendUin);
        // pageNo is sent after the adjustment in requestFriendList, so a request for page 0 on a
        // fresh instance goes out as "1".
        params.addParam("PageNo", String.valueOf(pageNo));
        params.addParam("PageSize", String.valueOf(pageSize));
        return params;
    }

    /**
     * Returns the request id. The page size is stored and sent without any range check.
     */
    public int requestFriendList(String uin, int pageNo, int pageSize, Context context, ResultCallback callback) {
        this.friendUin = uin;
        if (pageNo > 1) {
            this.pageNo = pageNo;
        }
        this.pageSize = pageSize;

        this.context = context;
        this.callback = callback;

        registerListeners();
        Logger.info(tag, "begin request data!", context);
        return sendRequest();
    }
}
