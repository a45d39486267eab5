/*
 * Sends edited profile fields from an NdUserInfo to the server and reports only a status to the
 * callback, never data. updateUserInfo stores the profile, context and callback, and registers
 * listeners filtered by the current request id. send then encodes the profile and files the
 * PendingRequest by id. onResponse drops the pending entry and validates the reply. On success it
 * copies the nickname into the shared account name; on code 2 it clears the shared session.
 * Network status and error events report -2, and empty or invalid data reports -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.HashMap;

/**
 * 更新个人信息请求
 */
public class UpdateUserInfoRequest extends BaseRequest {

    private final short command = 8;
    private NetCallback listener;
    private ResponseParser response;
    // 更新的个人信息
    private NdUserInfo userInfo;
    // 请求id
    private int requestId;
    // 请求缓存map
    private HashMap pendingRequests = new HashMap();

    /**
     * 注册监听
     */
    private void registerListeners() {
        // 响应监听者
        this.listener = new NetCallback();
        this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int requestId, int responseKey) {
                if (requestId == UpdateUserInfoRequest.this.requestId) {
                    UpdateUserInfoRequest.this.onResponse(requestId);
                }
            }
        });

        // 网络异常等异常结果
        this.listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int requestId, int statusCode) {
                // A non-zero status for this id reports -2, even when response has not been parsed
                // yet.
                if ((statusCode != 0)
                        && (requestId == UpdateUserInfoRequest.this.requestId)) {
                    // 网络异常返回，回调错误
                    deliverResult(UpdateUserInfoRequest.this.response,
                            -2, null);
                }
            }
        });

        this.listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int requestId, int requestLevel, Exception ex) {
                if (requestId == UpdateUserInfoRequest.this.requestId) {
                    // Errors at level 0 are ignored; any other level reports -2.
                    if (requestLevel != 0)
                    // 网络异常返回，回调错误
                        deliverResult(UpdateUserInfoRequest.this.response,
                                -2, null);
                }

            }
        });
    }

    /**
     * 注销监听
     */
    private void unregisterListener() {
        try {
            NetworkEngine.getInstance().attachHandler(requestId, listener);
            pendingRequests.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络应答解析
     *
     * @param requestId 请求id
     */
    private void onResponse(int requestId) {
        // 获取网络数据
        PendingRequest pendingRequest =
                (PendingRequest) pendingRequests.get(requestId);
        // The pending entry goes away only after its PendingRequest was read into the local above.
        unregisterListener();
        if ((pendingRequest.getData() != null)
                && (pendingRequest.getData().length != 0)) {
            response = new ResponseParser(pendingRequest.getData());
            // An invalid reply returns early with -3 and skips the status switch.
            if (!response.isValid()) {
                Logger.error(tag, "Invalid data!", context);
                deliverResult(response, -3, null);
                return;
            }

            // Every server status reaches the single deliverResult below with null data. The
            // switch only decides the side effects.
            int statusCode = response.getSessionId();
            switch (statusCode) {
                case 0:
                    Logger.info(tag, "success request data!", context);
                    // On success the shared account name follows the nickname that was sent. A
                    // null nickname leaves the shared name as it was.
                    if (this.userInfo.getNickName() != null) {
                        SessionState2.accountName = this.userInfo.getNickName();
                    }
                    break;
                case 2:
                default:
                    Logger.error(tag, "this error code is " + statusCode,
                            context);
                    // Only code 2 clears the shared session flag and ticket; other codes just log.
                    if (statusCode == 2) {
                        SessionState2.sessionActive = false;
                        SessionState2.sessionTicket = null;
                    }
            }

            deliverResult(response, statusCode, null);
            return;
        }
        // Reached only when the reply data is null or empty.
        deliverResult(response, -3, null);
    }

    /**
     * 网络请求发送
     *
     * @return 请求id
     */
    private int send() {
        PendingRequest pendingRequest = new PendingRequest();
        NetworkEngine networkEngine = NetworkEngine.getInstance();
        CommandRegistry.getInstance();
        String addressType = CommandRegistry.getAddressName(
                this.command, ServiceType.serviceTokenA);
        requestId =
                networkEngine.sendRequestWithBody(addressType, buildBody(),
                        pendingRequest, null, listener, context);
        pendingRequests.put(requestId, pendingRequest);
        return requestId;
    }

    /**
     * 构建body数据
     */
    private byte[] buildBody() {
        RequestEncoder encoder =
                new RequestEncoder((byte) 0,
                        (short) command, context);
        return encoder.buildWithParams(buildParams());
    }

    /**
     * 构建请求参数
     */
    private HashMap buildParams() {
        Logger.info("TAG", "Set request parameters!", context);

        RequestParams params = new RequestParams();

        // userInfo must be non-null, since every value is read from it. BornYear comes from email,
        // BornMonth from phone, BornDay from realName, Province from avatarId, City from
        // regionCode and TrueName from signature. These are the same slots that GetUserInfoRequest
        // fills.
        params.put("NickName", this.userInfo.getNickName());
        params.put("BornYear", this.userInfo.getEmail());
        params.put("BornMonth", this.userInfo.getPhone());
        params.put("BornDay", this.userInfo.getRealName());
        // Sex is left out when the birthday slot is null. Male sends "1", Female sends "2", and
        // any other value such as Gender.NULL sends "0", which GetUserInfoRequest maps back to
        // Gender.NULL.
        Gender sex = this.userInfo.getBirthday();
        if (sex != null) {
            String psex = "0";
            if (Gender.Male == sex) {
                psex = "1";
            } else if (Gender.Female == sex) {
                psex = "2";
            }
            params.put("Sex", psex);
        }

        params.put("Province", this.userInfo.getAvatarId());

        params.put("City", this.userInfo.getRegionCode());

        params.put("TrueName", this.userInfo.getSignature());

        return params;
    }

    /**
     * 更新个人信息接口
     *
     * @param userinfo       更新的个人信息
     * @param curContext     请求context
     * @param resultCallback 请求的回调接口
     * @return 返回请求id
     */
    public int updateUserInfo(NdUserInfo userinfo, Context curContext,
                              ResultCallback resultCallback) {
        // The profile is kept by reference and read twice: by buildParams during send, and again
        // in onResponse for the nickname.
        this.userInfo = userinfo;
        this.context = curContext;
        this.callback = resultCallback;

        registerListeners();
        Logger.info(tag, "begin request data!", context);
        return send();
    }

}
