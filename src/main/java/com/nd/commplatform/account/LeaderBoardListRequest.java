/*
 * Requests the leaderboard list for an app id and delivers a PagedResult of NdRankInfo items.
 * requestLeaderBoardList stores the app id and callback, registers a fresh NetCallback and sends
 * the encoded body via NetworkEngine. Callbacks are accepted only for the stored request id.
 * onResponse checks the reply bytes and branches on the session code, with code 0 going to
 * parseLeaderBoardList. That method builds its own single-page pagination from the reply's
 * TotalCount.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoardListRequest extends BaseRequest {

    private final short command = 0x01f6;

    private NetCallback listener;

    /**
     * Maps the boxed request id to its PendingRequest. The entry is added in sendRequest and
     * removed when the reply is handled.
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * This is overwritten by every send, so replies to an earlier send are ignored.
     */
    private int requestId;

    private int appId;

    /**
     * Stays null until a reply is parsed, and that value is what the -2 paths hand to
     * deliverResult.
     */
    private ResponseParser response;

    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int responseCode) {
                if (requestId == LeaderBoardListRequest.this.requestId) {
                    LeaderBoardListRequest.this.onResponse(requestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int statusCode) {
                // Any non-zero status on the current request ends it with -2.
                if (statusCode != 0 && requestId == LeaderBoardListRequest.this.requestId) {
                    deliverResult(response, -2, null);
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int responseCode, Exception errorException) {
                if (requestId == LeaderBoardListRequest.this.requestId) {
                    // An error paired with responseCode 0 triggers no callback.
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
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onResponse(int requestId) {

        PendingRequest pending = (PendingRequest) pendingRequests.get(requestId);

        // The entry is removed first, so it does not linger when the body turns out to be empty or
        // invalid.
        unregisterListener();
        byte[] bytesData = pending.getData();

        // A missing or empty body yields -3.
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

        // Code 0 parses the list. Code 2 additionally clears SessionState2.sessionActive and
        // sessionTicket. Every non-zero code is delivered with a null payload.
        switch (sessionId) {
            case 0:
                Logger.debug(tag, "success request data!", context);
                parseLeaderBoardList(sessionId);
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

    private void parseLeaderBoardList(int sessionId) {
        List<NdRankInfo> list = new ArrayList<NdRankInfo>();
        JSONArray leaderBoardList = response.getArray("LeaderBoardList");
        if (leaderBoardList != null && leaderBoardList.length() > 0) {
            int length = leaderBoardList.length();
            for (int i = 0; i < length; i++) {
                // The item is created outside the try and added after it. If LeaderBoardId or
                // LeaderBoardName is missing, the JSONException still lets a partly filled or
                // empty item into the list, whereas achievements skip such items.
                NdRankInfo leaderBoardTemp = new NdRankInfo();
                try {
                    JSONObject object = leaderBoardList.getJSONObject(i);
                    leaderBoardTemp.setLeaderBoardId(object.getString("LeaderBoardId"));
                    leaderBoardTemp.setLeaderBoardName(object.getString("LeaderBoardName"));
                    // Description and CheckSum are optional and are copied only when present.
                    if (object.has("Description")) {
                        leaderBoardTemp.setDescription(object.getString("Description"));
                    }

                    if (object.has("CheckSum")) {
                        leaderBoardTemp.setCheckSum(object.getString("CheckSum"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                list.add(leaderBoardTemp);
            }
        }

        String count = response.getField("TotalCount");
        // A null or blank TotalCount becomes "0".
        if (count == null || count.trim().equals("".trim())) {
            count = "0";
        }
        final PagedResult playerInfo = new PagedResult();
        // The pagination is built here rather than taken from the caller. For example, TotalCount
        // "5" gives page index 1 and page size 5, and position is also 5.
        NdPagination pagination = new NdPagination();
        pagination.setPageIndex(1);
        // Integer.parseInt throws NumberFormatException on non-numeric text, and here it is called
        // twice on the same string.
        pagination.setPageSize(Integer.parseInt(count));

        playerInfo.setPagination(pagination);
        playerInfo.setPosition(Integer.parseInt(count));
        playerInfo.setItems(list);

        deliverResult(response, sessionId, playerInfo);
    }

    private int sendRequest() {

        PendingRequest pending = new PendingRequest();
        int requestId = NetworkEngine.getInstance().sendRequestWithBody(
                CommandRegistry.getInstance().getAddressName(command, ServiceType.serviceTokenG),
                buildRequestBytes(), pending, null, listener, context);

        // The id comes from the engine call, so it can only be stored after that call returns.
        pendingRequests.put(requestId, pending);
        this.requestId = requestId;

        return requestId;
    }

    private byte[] buildRequestBytes() {
        RequestEncoder re = new RequestEncoder((byte) 0, command, context);
        return re.buildWithParams(buildParams());
    }

    private HashMap buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();

        // The app id is the only parameter, so the server decides how many entries are returned.
        params.add("AppId", String.valueOf(appId));

        return params;
    }

    /**
     * Listeners are registered before sending because the listener travels with the request. The
     * returned value is the engine's request id.
     */
    public int requestLeaderBoardList(int appId, Context context, ResultCallback callback) {

        this.appId = appId;
        this.context = context;
        this.callback = callback;

        registerListeners();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }
}
