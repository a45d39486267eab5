/*
 * Fetches one page of user rankings on a leaderboard and delivers a PagedPayload of NdUserRankInfo
 * entries. The payload can also carry the caller's own ranking and a share text.
 * requestUserLeaderBoard stores the query fields, registers a new NetCallback and sends via
 * NetworkEngine, and only callbacks for the stored request id are handled. isSelfQuery reads the
 * shared SessionState2 values, and it runs twice: once while the request parameters are built,
 * adding device and app fields, and again while parsing, to decide whether ShareText becomes the
 * payload tag.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.entry.PagedPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLeaderBoardRequest extends BaseRequest {

    private final short command = 0x01f7;

    private NetCallback listener;

    private NdPagination pagination;

    private String leaderBoardId;

    private String uin;

    private int subType;

    private int type;

    /**
     * Maps the boxed request id to its PendingRequest from send until reply.
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * Only the latest send is tracked, so replies to older sends are ignored.
     */
    private int requestId;

    /**
     * Remains null until reply bytes are parsed, and the -2 paths pass that value.
     */
    private ResponseParser response;

    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int responseCode) {
                if (requestId == UserLeaderBoardRequest.this.requestId) {
                    UserLeaderBoardRequest.this.onResponse(requestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int statusCode) {
                if (statusCode != 0 && requestId == UserLeaderBoardRequest.this.requestId) {
                    // A non-zero status for the current request yields -2.
                    deliverResult(response, -2, null);
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int responseCode, Exception errorException) {
                if (requestId == UserLeaderBoardRequest.this.requestId) {
                    // An error with responseCode 0 is dropped without a callback.
                    if (responseCode != 0) {
                        deliverResult(response, -2, null);
                    }
                }
            }
        });
    }

    private PagedPayload createResult() {
        PagedPayload result = new PagedPayload();
        result.setPagination(pagination);
        return result;
    }

    private void onResponse(int requestId) {

        PendingRequest pending = (PendingRequest) pendingRequests.get(requestId);

        // The pending entry is removed before the data is used, so it is cleared on every branch.
        unregisterListener();
        byte[] bytesData = pending.getData();

        // Empty or missing bytes give -3 before any parsing.
        if (bytesData == null || bytesData.length == 0) {
            int sessionId = -3;
            deliverResult(response, sessionId, null);
            return;
        }

        response = new ResponseParser(bytesData);

        if (!response.isValid()) {
            Logger.error(tag, "Invalid data!", context);
            int sessionId = -3;
            deliverResult(response, sessionId, null);
            return;
        }

        int sessionId = response.getSessionId();

        // Only code 0 builds a payload. Code 2 also clears sessionActive and sessionTicket, which
        // later makes isSelfQuery false when uin is null. Other non-zero codes are passed on with
        // no payload.
        switch (sessionId) {
            case 0:
                Logger.debug(tag, "success request data!", context);
                parseUserLeaderBoard(sessionId);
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

    private void unregisterListener() {
        try {
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pendingRequests.remove(Integer.valueOf(requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseUserLeaderBoard(int sessionId) {
        // The list stays null when UserLeaderBoardList is absent or empty, so setItems then
        // receives null rather than an empty list.
        List<NdUserRankInfo> list = null;
        JSONArray leaderBoardList = response.getArray("UserLeaderBoardList");
        if (leaderBoardList != null && leaderBoardList.length() > 0) {
            list = new ArrayList<NdUserRankInfo>();
            int length = leaderBoardList.length();
            for (int i = 0; i < length; i++) {
                // Uin, NickName, Score, UserRank and UpdateTime are required. If any is missing,
                // the JSONException skips that entry and the loop continues.
                try {
                    JSONObject object = leaderBoardList.getJSONObject(i);
                    NdUserRankInfo leaderBoardTemp = new NdUserRankInfo();
                    leaderBoardTemp.setUserId(object.getString("Uin"));
                    leaderBoardTemp.setUserName(object.getString("NickName"));
                    if (object.has("CheckSum")) {
                        leaderBoardTemp.setScore(object.getString("CheckSum"));
                    }

                    leaderBoardTemp.setAvatar(object.getString("Score"));
                    leaderBoardTemp.setTitle(object.getString("UserRank"));
                    leaderBoardTemp.setLevel(object.getString("UpdateTime"));
                    if (object.has("DisplayText")) {
                        leaderBoardTemp.setRegion(object.getString("DisplayText"));
                    }

                    list.add(leaderBoardTemp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String totalCount = response.getField("TotalCount");
        // A null or blank TotalCount becomes "0". Non-numeric text makes Integer.parseInt throw at
        // setTotalCount.
        if (totalCount == null || totalCount.trim().equals("".trim())) {
            totalCount = "0";
        }

        NdUserRankInfo myScore = null;

        // MyLeaderBoard is read only while the shared session flag is set. Otherwise setMyRank
        // receives null.
        if (SessionState2.sessionActive) {
            final String myScoreStr = response.getField("MyLeaderBoard");
            if (myScoreStr != null) {
                try {
                    // The field holds a JSON object as a string. Uin, NickName and UserRank are
                    // required, so a missing one leaves myScore holding a partly filled object.
                    JSONObject object = new JSONObject(myScoreStr);
                    myScore = new NdUserRankInfo();
                    myScore.setUserId(object.getString("Uin"));
                    myScore.setUserName(object.getString("NickName"));
                    // CheckSum defaults to null and Score defaults to the empty string when
                    // absent.
                    myScore.setScore(object.optString("CheckSum", null));
                    myScore.setAvatar(object.optString("Score", "".trim()));
                    myScore.setTitle(object.getString("UserRank"));
                    if (object.has("UpdateTime")) {
                        myScore.setLevel(object.getString("UpdateTime"));
                    }

                    if (object.has("DisplayText")) {
                        myScore.setRegion(object.getString("DisplayText"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        final PagedPayload playerInfo = createResult();
        playerInfo.setTotalCount(Integer.parseInt(totalCount));
        playerInfo.setItems(list);
        playerInfo.setMyRank(myScore);

        // This is evaluated again against the current session state. ShareText becomes the tag
        // only if it is non-blank.
        if (isSelfQuery()) {
            final String shareText = response.getField("ShareText");
            if (null != shareText && !"".equals(shareText.trim())) {
                playerInfo.setTag(shareText);
            }
        }

        deliverResult(response, sessionId, playerInfo);
    }

    private int sendRequest() {

        PendingRequest pending = new PendingRequest();
        int requestId = NetworkEngine.getInstance().sendRequestWithBody(
                CommandRegistry.getInstance().getAddressName(command, ServiceType.serviceTokenG),
                buildRequestBytes(), pending, null, listener, context);

        pendingRequests.put(Integer.valueOf(requestId), pending);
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

        // Page fields are read from pagination, so it must be non-null.
        params.add("LeaderBoardId", leaderBoardId);
        params.add("Uin", uin);
        params.add("SubType", String.valueOf(subType));
        params.add("Type", String.valueOf(type));
        params.add("PageNo", String.valueOf(pagination.getPageIndex()));
        params.add("PageSize", String.valueOf(pagination.getPageSize()));

        // The device and app fields are added only for a first-page self query, for example page
        // index 1 with uin null and an active session.
        if (isSelfQuery()) {

            params.add("Platform", "8");
            params.add("OsVersion", BitmapUtil.getOsVersion());
            params.add("AppIdentifier", context.getPackageName());
            params.add("AppVersion", String.valueOf(BitmapUtil.getVersionCode(context)));
        }

        return params;
    }

    // First page requested for the current user (or with no uin while the session flag is set)
    private boolean isSelfQuery() {
        // Examples: page index 2 always gives false. Page 1 with uin "42" gives true only when
        // SessionState2.userId equals "42".
        return (1 == pagination.getPageIndex())
                && ((this.uin == null && SessionState2.sessionActive) || (null != SessionState2.userId && SessionState2.userId
                    .equals(this.uin)));
    }

    /**
     * Every query field is stored before the listeners are registered and the request is sent. The
     * engine's request id is returned, and the code and payload arrive later through callback.
     */
    public int requestUserLeaderBoard(NdPagination pagination, String leaderBoardId, String uin,
            int subType, int type, Context context, ResultCallback callback) {
        this.pagination = pagination;
        this.leaderBoardId = leaderBoardId;
        this.uin = uin;
        this.subType = subType;
        this.type = type;
        this.context = context;
        this.callback = callback;

        registerListeners();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }

}
