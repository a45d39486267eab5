/*
 * Fetches one page of achievements for a user and app, and delivers a PagedResult of
 * NdAppAchieveInfo items through the inherited callback. requestAchievements stores the inputs and
 * builds a fresh NetCallback. sendRequest then encodes the parameters and hands the body to
 * NetworkEngine, keeping the returned id. When the engine reports completion for that id,
 * onResponse reads the reply bytes from the matching PendingRequest and validates them. It then
 * branches on the reply's session code, and only code 0 reaches parseAchievements.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementListRequest extends BaseRequest {
    /**
     * The same command code is used twice: to look up the request address in CommandRegistry and
     * as the command field of the encoded body.
     */
    private final short command = 0x01ff;

    private NetCallback listener;

    /**
     * Keyed by the boxed request id returned from NetworkEngine. sendRequest adds the entry and
     * unregisterListener removes it once the reply arrives.
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * Holds only the most recent send. Each listener ignores callbacks carrying any other id, so a
     * second request on this object causes replies to the first to be dropped.
     */
    private int requestId;

    private String uin;

    private NdPagination pagination;

    private int appId;

    /**
     * Assigned in onResponse before the validity check. Until the first reply it is null, and that
     * null is what the -2 paths pass to deliverResult.
     */
    private ResponseParser response;

    /**
     * Creates a new NetCallback on every call. This must run before sendRequest, because the
     * listener is passed to the engine together with the body.
     */
    private void registerListeners() {
        listener = new NetCallback();
        listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int responseCode) {
                if (requestId == AchievementListRequest.this.requestId) {
                    AchievementListRequest.this.onResponse(requestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int statusCode) {
                // Any non-zero status for the current id ends the request with code -2 and no
                // payload.
                if (statusCode != 0 && requestId == AchievementListRequest.this.requestId) {
                    deliverResult(response, -2, null);
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int responseCode, Exception errorException) {
                if (requestId == AchievementListRequest.this.requestId) {
                    // An error that comes with responseCode 0 produces no callback at all.
                    if (responseCode != 0) {
                        deliverResult(response, -2, null);
                    }
                }
            }
        });
    }

    /**
     * The pagination the caller passed in is echoed back unchanged in the result.
     */
    private PagedResult createResult() {
        PagedResult result = new PagedResult();
        result.setPagination(pagination);
        return result;
    }

    private void onResponse(int requestId) {

        PendingRequest pending = (PendingRequest) pendingRequests.get(requestId);

        // The pending entry is dropped before the bytes are read, so it is removed whichever
        // branch follows.
        unregisterListener();
        byte[] bytesData = pending.getData();

        // A missing or zero-length body is reported as -3, and ResponseParser is never created.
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

        // Code 0 parses and delivers the list. Code 2 also clears the shared SessionState2 flags
        // before forwarding the code. Any other code is forwarded with a null payload.
        switch (sessionId) {
            case 0:
                Logger.debug(tag, "success request data!", context);
                parseAchievements(sessionId);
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
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseAchievements(int sessionId) {
        List<NdAppAchieveInfo> gainedAchievementList = new ArrayList<NdAppAchieveInfo>();
        JSONArray gainedAchievement = response.getArray("AchievementList");
        if (gainedAchievement != null && gainedAchievement.length() > 0) {
            int arrLen = gainedAchievement.length();
            for (int i = 0; i < arrLen; i++) {
                // The try covers a single element. If AchievementId, AchievementName or
                // Description is missing, or the element is not an object, a JSONException skips
                // that item and the loop carries on.
                try {
                    JSONObject obj = gainedAchievement.getJSONObject(i);
                    NdAppAchieveInfo gainedIssuedAchievementItem = new NdAppAchieveInfo();

                    gainedIssuedAchievementItem.setAppId(obj.getString("AchievementId"));
                    gainedIssuedAchievementItem.setAppName(obj.getString("AchievementName"));
                    gainedIssuedAchievementItem.setIconUrl(obj.getString("Description"));
                    // Only the value 1 means unlocked. For example, 0 or 2 gives false, and an
                    // absent key also gives false. A non-numeric value throws and drops the item.
                    if (obj.has("IsUnlock")) {
                        gainedIssuedAchievementItem
                            .setUnlocked((1 == obj.getInt("IsUnlock")) ? true : false);
                    } else {
                        gainedIssuedAchievementItem.setUnlocked(false);
                    }

                    // Each optional key is copied only when present; otherwise that setter is not
                    // called.
                    if (obj.has("DisplayText")) {
                        gainedIssuedAchievementItem.setSummary(obj.getString("DisplayText"));
                    }

                    if (obj.has("UpdateTime")) {
                        gainedIssuedAchievementItem.setDetail(obj.getString("UpdateTime"));
                    }

                    if (obj.has("CheckSum")) {
                        gainedIssuedAchievementItem.setUnlockTime(obj.getString("CheckSum"));
                    }

                    if (obj.has("CurrentValue")) {
                        gainedIssuedAchievementItem.setLockedIcon(obj.getString("CurrentValue"));
                    }

                    if (obj.has("CompletValue")) {
                        gainedIssuedAchievementItem.setPackageName(obj.getString("CompletValue"));
                    }

                    gainedAchievementList.add(gainedIssuedAchievementItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String count = response.getField("TotalCount");
        // A null or blank count becomes "0". For example, "  " trims to "" and so becomes 0, while
        // "12" gives position 12.
        if (count == null || count.trim().equals("".trim())) {
            count = "0";
        }

        final PagedResult playerInfo = createResult();
        // Integer.parseInt throws NumberFormatException if TotalCount holds non-numeric text.
        playerInfo.setPosition(Integer.parseInt(count));
        playerInfo.setItems(gainedAchievementList);

        deliverResult(response, sessionId, playerInfo);
    }

    private int sendRequest() {

        PendingRequest pending = new PendingRequest();
        int requestId = NetworkEngine.getInstance().sendRequestWithBody(
                CommandRegistry.getInstance().getAddressName(command, ServiceType.serviceTokenG),
                buildRequestBytes(), pending, null, listener, context);

        // The request id must be stored after the engine call returns, because the engine assigns
        // it.
        pendingRequests.put(requestId, pending);
        this.requestId = requestId;

        return requestId;
    }

    private HashMap buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);
        RequestParams params = new RequestParams();

        params.add("AppId", String.valueOf(appId));
        params.add("Uin", uin);

        // pagination must be non-null here, since both page fields are read from it.
        params.add("PageNo", String.valueOf(pagination.getPageIndex()));
        params.add("PageSize", String.valueOf(pagination.getPageSize()));
        return params;
    }

    private byte[] buildRequestBytes() {
        RequestEncoder re = new RequestEncoder((byte) 0, command, context);
        return re.buildWithParams(buildParams());
    }

    /**
     * Returns the engine's request id. The result arrives later through callback, carrying the
     * reply's session code or -2/-3.
     */
    public int requestAchievements(NdPagination pagination, int appId, String uin, Context context,
            ResultCallback callback) {

        this.appId = appId;
        this.pagination = pagination;
        this.uin = uin;
        this.context = context;
        this.callback = callback;

        registerListeners();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }

}
