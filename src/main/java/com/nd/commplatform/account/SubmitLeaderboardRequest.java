/*
 * Submits leaderboard scores as a JSON body to the command at code 501. submitLeaderboard stores
 * the score list, wires the NetCallback listeners and calls sendRequest. buildRequestBody turns
 * each PageSummary into a JSON object under LeaderBoardList and passes the UTF-8 bytes to the
 * encoder as a raw body rather than as a parameter map. handleResponse later matches the id and
 * reports code 0 with no result. It clears the shared session on code 2 and maps empty or invalid
 * data to -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.PageSummary;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitLeaderboardRequest extends BaseRequest {

    /**
     * Used both for the address lookup and as the command value given to RequestEncoder.
     */
    private final short protocolCode = 501;

    private NetCallback requestTask;
    private int requestId;
    private HashMap pendingRequests = new HashMap();
    private ResponseParser response;

    /**
     * Each element is cast to PageSummary in buildScoresJson; a null list is treated as empty.
     */
    private List scores;

    private void initListeners() {
        requestTask = new NetCallback();
        requestTask.setResponseListener(new NetCallback.OnCompleteListener() {

            @Override
            public void onResponse(int id, int cmd) {
                if (id == requestId) {
                    handleResponse(id);
                }

            }
        });

        requestTask.setStatusListener(new NetCallback.CodeListener() {

            @Override
            public void onStatus(int id, int status) {
                if (status != 0 && id == requestId) {
                    // A non-zero status for this request is reported as -2.
                    deliverResult(response, -2, null);
                }
            }
        });

        requestTask.setErrorListener(new NetCallback.ExceptionListener() {

            @Override
            public void onError(int id, int cmd, Exception e) {
                if (id == requestId && cmd != 0) {
                    deliverResult(response, -2, null);
                }
            }
        });
    }

    private void cancelRequest() {
        try {
            // Attaches requestTask again under this id and drops the pending entry; any exception
            // is only printed.
            NetworkEngine.getInstance().attachHandler(requestId, requestTask);
            pendingRequests.remove(requestId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(int requestId) {
        // Read before cancelRequest removes it from the map.
        PendingRequest request = (PendingRequest) pendingRequests.get(requestId);
        cancelRequest();
        byte[] data = request.getData();
        if (data == null || data.length == 0) {
            deliverResult(response, -3, null);
            return;
        }

        response = new ResponseParser(request.getData());
        if (response.isValid() == false) {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(response, -3, null);
            return;
        }

        int sessionId = response.getSessionId();
        switch (sessionId) {
            case 0:
                Logger.info(tag, "success request data!", context);
                deliverResult(response, sessionId, null);
                break;
            case 2:
                Logger.error(tag, "this error code is " + sessionId, context);
                // Code 2 marks the shared session inactive and drops its ticket before reporting.
                SessionState2.sessionActive = false;
                SessionState2.sessionTicket = null;
                deliverResult(response, sessionId, null);
                break;
            default:
                Logger.error(tag, "this error code is " + sessionId, context);
                deliverResult(response, sessionId, null);
        }
    }

    private int sendRequest() {
        PendingRequest request = new PendingRequest();
        NetworkEngine engine = NetworkEngine.getInstance();
        int opcode = protocolCode;
        CommandRegistry registry = CommandRegistry.getInstance();
        requestId = engine.sendRequestWithBody(registry.getAddressName(opcode,
                ServiceType.serviceTokenG), buildRequestBody(), request, null, requestTask, context);
        pendingRequests.put(requestId, request);
        return requestId;
    }

    private byte[] buildRequestBody() {
        RequestEncoder builder = new RequestEncoder((byte) 0x00, protocolCode, context);
        byte[] placeHolder = null;
        try {
            // The JSON text is turned into UTF-8 bytes here, so the encoder receives bytes rather
            // than a string.
            placeHolder = buildScoresJson().toString().getBytes("utf-8");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If JSON building or encoding fails, placeHolder stays null and a single zero byte is
        // sent as the body instead.
        byte[] body = builder.buildWithBody(placeHolder == null ? new byte[1] : placeHolder);
        return body;
    }

    private JSONObject buildScoresJson()
            throws JSONException {
        JSONArray items = new JSONArray();
        // A null list gives count 0 and therefore an empty LeaderBoardList array.
        int count = scores == null ? 0 : scores.size();
        PageSummary summary = null;
        for (int offset = 0; offset < count; offset++) {
            summary = (PageSummary) scores.get(offset);
            // PageSummary getters carry the score fields: title gives the board id, and pageNo,
            // pageSize and total give the current, high and low scores.
            JSONObject result = new JSONObject();
            // 排行榜ID
            result.put("LeaderBoardId", summary.getTitle());
            // 当前分数
            result.put("CurrentScore", summary.getPageNo());
            // 最高分数
            result.put("HighScore", summary.getPageSize());
            // 最低分数
            result.put("LowScore", summary.getTotal());
            // 分数描述
            if (summary.getDescription() != null && !summary.getDescription().equals("null")
                    && !summary.getDescription().trim().equals("".trim())) {
                // DisplayText is added only when the description is non-null, not the literal text
                // "null", and not blank. For example, "  " is left out, so the key is absent
                // rather than empty.
                result.put("DisplayText", summary.getDescription());
            }
            items.put(result);
        }

        JSONObject requestBody = new JSONObject();
        // With one score the body looks like
        // {"LeaderBoardList":[{"LeaderBoardId":"b1","CurrentScore":10,"HighScore":20,"LowScore":5}]}.
        requestBody.put("LeaderBoardList", items);

        return requestBody;
    }

    public int submitLeaderboard(List scores, Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        // scores must be stored before sendRequest, because the body is built from it during the
        // send.
        this.scores = scores;
        initListeners();
        Logger.info(tag, "begin request data!", context);
        // Returns the request id at once; the server's answer arrives through the callback.
        return sendRequest();
    }
}
