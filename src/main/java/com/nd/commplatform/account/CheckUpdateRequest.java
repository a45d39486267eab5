/*
 * Sends one update-check command to the server and turns the reply into an AppInfo2 that is handed
 * to the callback. checkUpdate stores the app id, OS version and app version, builds a fresh
 * NetCallback, and then send encodes the parameters, submits them through NetworkEngine and files
 * the PendingRequest under the returned id. The three listeners ignore events for any other id. A
 * completed reply goes through onResponse, which drops the pending entry, validates the data, and
 * then either parses it or reports the server status. Network status and error events report -2,
 * and empty or invalid replies report -3.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.AppInfo2;

import java.util.HashMap;

/**
 * 检查更新请求
 */
public class CheckUpdateRequest extends BaseRequest {

    /**
     * Command number used both by CommandRegistry for the address lookup and by RequestEncoder for
     * the body header.
     */
    private final short command = 15;
    private NetCallback listener;
    private ResponseParser response;
    // 应用id，系统版本，应用版本
    private String appIdentifier, osVersion, appVersion;

    private int requestId;
    /**
     * Raw map from the request id (autoboxed to Integer) to the PendingRequest whose getData later
     * holds the reply; send fills it and unregisterListener empties it.
     */
    private HashMap pendingRequests = new HashMap();

    /**
     * 注册监听
     */
    private void registerListeners() {
        // 响应监听者
        this.listener = new NetCallback();
        // A new NetCallback is made on each call, and every listener compares the incoming id with
        // the current requestId field, so events for any other id are dropped.
        this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int responseKey) {
                if (requestId == CheckUpdateRequest.this.requestId) {
                    CheckUpdateRequest.this.onResponse(requestId);
                }
            }
        });
        // 网络返回异常等信息
        this.listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int statusCode) {
                // Only a non-zero status for this request counts as a failure. When no reply has
                // been parsed yet, response is still null here and is passed to deliverResult as
                // it is.
                if ((statusCode != 0)
                        && (requestId == CheckUpdateRequest.this.requestId)) {

                    deliverResult(CheckUpdateRequest.this.response,
                            -2, null);
                }

            }
        });


        this.listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int requestLevel, Exception ex) {
                if (requestId == CheckUpdateRequest.this.requestId) {
                    // Errors at level 0 are ignored; any other level reports -2.
                    if (requestLevel != 0)
                        deliverResult(CheckUpdateRequest.this.response,
                                -2, null);
                }
            }

        });

    }

    /**
     * 注销监听
     */
    private void unregisterListener() {
        // Exceptions are only printed, so a failure here does not stop reply handling in
        // onResponse.
        try {
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            // remove(int) autoboxes to Integer, which matches the key that send put.
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 网络响应解析
     * @param requestId
     */
    private void onResponse(int requestId) {
        PendingRequest pendingRequest = (PendingRequest) pendingRequests
                .get(requestId);
        // The PendingRequest is already held in a local, so removing its map entry before parsing
        // loses nothing.
        unregisterListener();
        if ((pendingRequest.getData() != null)
                && (pendingRequest.getData().length != 0)) {
            response = new ResponseParser(pendingRequest.getData());
            if (response.isValid()) {
                // The server status is read through getSessionId. A value of 0 goes to
                // parseUpdateInfo, which delivers the result itself.
                int statusCode = response.getSessionId();
                switch (statusCode) {
                    case 0:
                        Logger.info(tag, "success request data!", context);
                        parseUpdateInfo(statusCode);
                        break;
                    // Code 2 and every other non-zero code share this branch. Only code 2 also
                    // clears the shared session flag and ticket before the code is delivered with
                    // no data.
                    case 2:
                    default:
                        Logger.error(tag,
                                "this error code is " + statusCode, context);
                        if (statusCode == 2) {
                            SessionState2.sessionActive = false;
                            SessionState2.sessionTicket = null;
                        }
                        deliverResult(response, statusCode, null);
                        break;
                }
            } else {
                Logger.error(tag, "Invalid data!", context);
                deliverResult(response, -3, null);
            }
        } else {
            // Reached for null or zero-length reply data. response here keeps whatever the field
            // held before, which is null if nothing was parsed yet.
            deliverResult(response, -3, null);
        }
    }

    /**
     * 发送请求
     *
     * @return 请求id
     */
    private int send() {
        PendingRequest pendingRequest = new PendingRequest();
        NetworkEngine networkEngine = NetworkEngine.getInstance();
        CommandRegistry.getInstance();
        String addressType = CommandRegistry.getAddressName(this.command ,  ServiceType.serviceTokenA);
        requestId =
                networkEngine.sendRequestWithBody(addressType, buildBody(),
                        pendingRequest, null, listener, context);
        pendingRequests.put(requestId, pendingRequest);
        return requestId;
    }

    /**
     * Reply fields land in setters with other names: AppVersion goes to name, UpdateUrl to
     * description, MustUpdate to type, AppName to url, UpdateLog to icon, Notify to title and
     * SoftSize to status. Readers of the result must use these slots.
     */
    private void parseUpdateInfo(int statusCode) {
        // base information
        AppInfo2 appInfo = new AppInfo2();
        appInfo.setName(response.getField("AppVersion"));
        appInfo.setDescription(response.getField("UpdateUrl"));
        String type = response.getField("MustUpdate");
        // A missing or blank MustUpdate becomes 0. Any other non-numeric text makes
        // Integer.parseInt throw NumberFormatException, so deliverResult below is not reached.
        if (type == null || type.trim().equals("".trim())) {
            type = "0";
        }
        appInfo.setType(Integer.parseInt(type));
        appInfo.setUrl(response.getField("AppName"));
        appInfo.setIcon(response.getField("UpdateLog"));

        // title
        type = response.getField("Notify");
        // A blank Notify is stored as a null title rather than an empty one.
        if (type == null || type.trim().equals("".trim())) {
            appInfo.setTitle(null);
        } else {
            appInfo.setTitle(type);
        }

        // softSize
        type = response.getField("SoftSize");
        // SoftSize is applied only when it is non-empty. It is not trimmed, so a value such as "
        // 12" throws from parseInt.
        if (type != null && type.length() > 0) {
            appInfo.setStatus(Integer.parseInt(type));
        }
        Log.d("req","success") ;

        deliverResult(response, statusCode, appInfo);

    }

    /**
     * The body is encoded from the byte 0, this command and the parameter map built by
     * buildParams.
     */
    private byte[] buildBody() {
        RequestEncoder encoder = new RequestEncoder((byte) 0, (short) command, context);
        return encoder.buildWithParams(buildParams());
    }

    /**
     * 请求参数
     *
     * 包括平台号，应用id，操作系统版本号，应用版本号，渠道号，平台版本号等
     */
    private HashMap buildParams() {
        Logger.info("TAG", "Set request parameters!", context);

        RequestParams params = new RequestParams();

        // 平台号
        params.put("Platform", "8");
        // 应用id
        params.put("AppIdentifier", this.appIdentifier);
        // 操作系统版本号
        params.put("OsVersion", this.osVersion);
        // 应用版本号
        params.put("AppVersion", this.appVersion);
        // IsDebug is sent as "1" when the shared state shows logged in or offline mode, and it is
        // left out otherwise.
        if (SessionState2.loggedIn || SessionState2.offlineMode) {
            params.put("IsDebug", "1");
        }
        // The channel id is read from the context on each request.
        String channelId = ChannelIdReader.getChannelId(context);
        params.put("ChannelId", channelId);
        // 平台版本号
        params.put("PlatformVersion", "3.2.3.2");

        return params;

    }

    /**
     * Returns the request id from send. The fields and callback must be set and registerListeners
     * must run before send, because send hands the listener to NetworkEngine. Calling this again
     * on the same instance replaces requestId, so the older listener then ignores replies for the
     * earlier id.
     */
    public int checkUpdate(String appIdentifier, String osVersion,
                           String appVersion, Context curContext,
                           ResultCallback resultCallback) {

        this.appIdentifier = appIdentifier;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.context = curContext;
        this.callback = resultCallback;

        registerListeners();
        Logger.info(tag, "begin request data!", context);
        return send();
    }


}
