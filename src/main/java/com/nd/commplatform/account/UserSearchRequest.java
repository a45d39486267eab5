/*
 * Searches for users by name text and reports a PagedResult of NdStrangerUserInfo through the
 * callback. searchUsers stores the key, search type, paging values, context and callback, builds
 * the NetCallback and sends; the listener must exist first because sendRequest passes it to
 * NetworkEngine. handleResponse reports -3 for empty or invalid bytes, clears SessionState2 on
 * code 2, and on code 0 parses UserList. The network status and error callbacks report -2. Results
 * carry a fresh NdPagination from pageNo and pageSize, and matches are parsed only when TotalCount
 * is non-zero.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按用户名查找用户
 */
public class UserSearchRequest extends BaseRequest {
    /**
     * 发起请求的序列id
     */
    private int requestId;

    /**
     * 点游戏协议号
     */
    private final short protocolId = 303;

    /**
     * 待处理的请求集合
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * Rebuilt per call. Callbacks act only for the id stored in requestId.
     */
    private NetCallback listener;

    /**
     * 服务器响应解析后的对象
     */
    private ResponseParser response;

    private String userName;

    /**
     * Starts at 1 and is replaced by any value of 1 or more. Passing 0 or a negative number keeps
     * the current value.
     */
    private int pageNo = 1;

    private int pageSize;
    
    /**
     * Sent as FindType. It stays "1" unless searchUsers gets a non-blank field, and once set it
     * remains on later calls that pass a blank one.
     */
    private String findType = "1";
    
    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int statusCode) {
                if (requestId == UserSearchRequest.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int code) {
                if (code != 0 && requestId == UserSearchRequest.this.requestId) {
                    // response is null here unless an earlier reply was parsed on this instance.
                    deliverResult(response, -2, buildResult());
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int code, Exception e) {
                if (requestId == UserSearchRequest.this.requestId
                        && code != 0) {
                    deliverResult(response, -2, buildResult());
                }
            }
        });
    }

    /**
     * Builds a new NdPagination each call. For example, pageNo 2 and pageSize 15 give index 2 and
     * size 15.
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
        // Read before unregisterListener removes it from pendingRequests.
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
        // Code 0 parses the users. Code 2 also clears the SessionState2 flag and ticket. Other
        // codes are reported with a result that has pagination but no items.
        switch (sessionId) {
        case 0:
            Logger.info(tag, "success request data!", context);
            parseUsers(sessionId);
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
            // entry. Exceptions are only printed.
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析查找到的用户列表
     */
    private void parseUsers(int sessionID) {
        // TotalCount is read before the list because entries are parsed only when the total is
        // non-zero. With TotalCount 0 or missing, the items list stays empty even if UserList has
        // data.
        PagedResult pagedResult = buildResult();
        
        int position = 0;
        String pos = response.getField("TotalCount");
        if(!(pos == null || pos.trim().equals("".trim())))
        {
        	position = Integer.parseInt(pos);
        }
        pagedResult.setPosition(position);
        
        String userListStr = response.getField("UserList");
        List users = new ArrayList();
        if (userListStr != null) {
            String[] aUserInfo = userListStr.split(";");
            if (aUserInfo != null && aUserInfo.length > 0
                    && pagedResult.getPosition() != 0) {
                String[] userInfo;
                NdStrangerUserInfo stranger;
                NdBaseUserInfo userInfo2;
                for (String userinfo : aUserInfo) {
                    userInfo = userinfo.split(",");
                    // An entry needs at least seven fields: uin, nickname, gender, remark, alias,
                    // rank and checksum, optionally followed by a score.
                    if (userInfo.length < 7) {
                        continue;
                    }
                    stranger = new NdStrangerUserInfo();
                    
                    userInfo2 = new NdBaseUserInfo();
                    userInfo2.setUin(userInfo[0]);
                    userInfo2.setCheckSum(userInfo[6]);
                    userInfo2.setNickName(userInfo[1]);
                    stranger.setUserInfo(userInfo2);
                    
                    // "1" maps to Male and "2" to Female. Any other text, blank included, stays
                    // Gender.NULL.
                    Gender gender = Gender.NULL;
                    if (userInfo[2].equals("1")) {
                        gender = Gender.Male;
                    } else if (userInfo[2].equals("2")) {
                        gender = Gender.Female;
                    }
                    stranger.setExtra(gender);
                    stranger.setRemark(userInfo[3]);
                    stranger.setAlias(userInfo[4]);
                    // The rank is parsed directly. Text that is not an integer, blank included,
                    // makes parseInt throw NumberFormatException.
                    stranger.setRank(Integer
                            .parseInt(userInfo[5]));
                    // The score at index 7 is optional and a blank score becomes 0. Because split
                    // drops trailing empties, "5,Bo,1,,,2,ck," has seven fields and no score is
                    // set.
                    if (userInfo.length > 7) {
                    	String scoreStr = userInfo[7];
                    	if (scoreStr == null || scoreStr.trim().length() == 0)
                    		scoreStr = "0";
                        stranger.setScore(Integer
                                .parseInt(scoreStr));
                    }
                    users.add(stranger);
                }
            }
        }
        pagedResult.setItems(users);

        deliverResult(response, sessionID, pagedResult);
    }

    /**
     * 发送请求
     */
    private int sendRequest() {
        PendingRequest requestItem = new PendingRequest();
        NetworkEngine networkEngine = NetworkEngine.getInstance();
        CommandRegistry registry = CommandRegistry.getInstance();
        // The returned id keys pendingRequests and gates the listener callbacks.
        requestId = networkEngine.sendRequestWithBody(registry
                .getAddressName(protocolId, ServiceType.serviceTokenE),
                buildRequestBody(), requestItem, null, listener, context);
        pendingRequests.put(requestId, requestItem);
        return requestId;
    }

    private byte[] buildRequestBody() {
        RequestEncoder encoder = new RequestEncoder((byte) 1, protocolId,
                context);
        return encoder.buildWithParams(buildParams());
    }

    /**
     * Four keys are sent. For example, key "tom", page 2, size 10 and the default type give
     * UserName "tom", PageNo "2", PageSize "10" and FindType "1".
     */
    private HashMap buildParams() {
        Logger.info("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();
        params.addParam("UserName", userName);
        params.addParam("PageNo", String.valueOf(pageNo));
        params.addParam("PageSize", String.valueOf(pageSize));
        params.addParam("FindType", findType);
        return params;
    }

    /**
     * key is the name text sent as UserName, and a non-blank field replaces findType. Returns the
     * request id; matches arrive later through callback.
     */
    public int searchUsers(String key, String field, int pageNo, int pageSize,
            Context context, ResultCallback callback) {
    	if(field != null && !field.trim().equals("".trim()))
    		findType = field;
    	
        this.userName = key;
        if (pageNo >= 1) {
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
