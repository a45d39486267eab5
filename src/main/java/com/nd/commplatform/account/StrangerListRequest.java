/*
 * Fetches one page of strangers for the current user and reports a PagedResult of
 * NdStrangerUserInfo through the callback. requestStrangers stores the pagination, context and
 * callback, builds the NetCallback and sends; the listener has to exist first because sendRequest
 * passes it to NetworkEngine. The network status and error callbacks report -2. handleResponse
 * reports -3 for empty or invalid bytes, clears SessionState2 on code 2, and on code 0 parses the
 * FriendList field into stranger records. Each result reuses the caller's pagination object.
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
 * 拉取陌生人列表。
 */
public class StrangerListRequest extends BaseRequest {
    /**
     * 发起请求的序列id
     */
    private int requestId;

    /**
     * 点游戏协议号
     */
    private final short protocolId = 309;

    /**
     * 待处理的请求集合
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * Recreated per call. Its callbacks compare the reported id with requestId, so callbacks
     * carrying any other id are ignored.
     */
    private NetCallback listener;

    /**
     * 服务器响应解析后的对象
     */
    private ResponseParser response;

    /**
     * The caller's object. It supplies PageNo and PageSize and is attached by reference to every
     * result.
     */
    private NdPagination pagination;

    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int statusCode) {
                if (requestId == StrangerListRequest.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int code) {
                if (code != 0 && requestId == StrangerListRequest.this.requestId) {
                    // response is null here unless an earlier reply was parsed on this instance.
                    deliverResult(response, -2, buildResult());
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int code, Exception e) {
                if (requestId == StrangerListRequest.this.requestId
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
        // Code 0 parses strangers. Code 2 also clears the SessionState2 flag and ticket. Other
        // codes are reported with a result that has pagination but no items.
        switch (sessionId) {
        case 0:
            Logger.info(tag, "success request data!", context);
            parseStrangers(sessionId);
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
     * 解析当前用户陌生人列表
     */
    private void parseStrangers(int sessionID) {
        // The list is read from the FriendList field. Entries are split on ';' and fields on ','.
        // The field order is uin, nickname, gender, remark, alias, rank, checksum, then an
        // optional score.
        List userinfos = new ArrayList();
        String friendList = response.getField("FriendList");
        if (friendList != null) {
            String[] users = friendList.split(";");
            if (users != null && users.length > 0) {
                for (String user : users) {
                    // 跳过不规则的数据
                	if(-1 == user.indexOf(","))
                		continue;
                    // Entries with fewer than seven fields are skipped. split drops trailing
                    // empties, so "7,Ann,2,,,3,ck," has seven fields and is kept without a score.
                    String[] strangerStr = user.split(",");
                    if (strangerStr.length < 7) {
                        continue;
                    }

                    NdStrangerUserInfo stranger = new NdStrangerUserInfo();

                    NdBaseUserInfo userInfo = new NdBaseUserInfo();
                    userInfo.setUin(strangerStr[0]);
                    userInfo.setNickName(strangerStr[1]);
                    userInfo.setCheckSum(strangerStr[6]);
                    stranger.setUserInfo(userInfo);
                    // Gender text "1" maps to Male and "2" to Female. Anything else, blank
                    // included, stays Gender.NULL. The result is stored through setExtra.
                    Gender gender = Gender.NULL;
                    String genderStr = strangerStr[2];
                    if (genderStr != null) {
                        if (genderStr.equals("1")) {
                            gender = Gender.Male;
                        } else if (genderStr.equals("2")) {
                            gender = Gender.Female;
                        }
                    }
                    stranger.setExtra(gender);
                    stranger.setRemark(strangerStr[3]);
                    stranger.setAlias(strangerStr[4]);
                    // A blank rank becomes 0. Other non-numeric text makes parseInt throw
                    // NumberFormatException.
                    String s = strangerStr[5];
                    if(s == null || s.trim().equals("".trim()))
                    	s = "0";
                    stranger.setRank(Integer.parseInt(s));
                    // The score at index 7 is optional; a blank score becomes 0. When the field is
                    // absent, setScore is never called.
                    if (strangerStr.length > 7) {
                    	String scoreStr = strangerStr[7];
                    	if (scoreStr == null || scoreStr.trim().length() == 0)
                    		scoreStr = "0";
                        stranger.setScore(Integer.parseInt(scoreStr));
                    }
                    userinfos.add(stranger);
                }
            }
        }
        
        // TotalCount becomes the result's position. A missing or blank value gives 0.
        int position = 0;
        String pos = response.getField("TotalCount");
        if(!(pos == null || pos.trim().equals("".trim())))
        {
        	position = Integer.parseInt(pos);
        }
        
        PagedResult pagedResult = buildResult();
        pagedResult.setItems(userinfos);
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
        // The returned id keys pendingRequests and gates the listener callbacks.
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
        // Only paging values are sent, taken from the caller's pagination at the moment of
        // sending.
        params.addParam("PageNo", String.valueOf(pagination.getPageIndex()));
        params.addParam("PageSize", String.valueOf(pagination.getPageSize()));
        return params;
    }

    /**
     * Returns the request id; the result arrives later through callback. The pagination must not
     * be null, because buildParams reads it.
     */
    public int requestStrangers(NdPagination pagination, Context context,
            ResultCallback callback) {

        this.pagination = pagination;
        this.context = context;
        this.callback = callback;

        registerListeners();
        Logger.info(tag, "begin request data!", context);
        return sendRequest();
    }
}
