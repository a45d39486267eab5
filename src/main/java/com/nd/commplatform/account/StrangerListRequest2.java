package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.List;

import java.util.HashMap;

/**
 * Searches strangers by age range, gender, name and avatar with command 310; the callback gets a
 * PagedResult of NdStrangerUserInfo (records as in UserSearchRequest's UserList).
 */
public class StrangerListRequest2 extends BaseRequest {
	private final short command = 310;

	private HashMap pending = new HashMap();
	private NetCallback listener;
	private ResponseParser response;
	private int requestId;
	private int pageNo;
	private int pageSize;

	private void registerListeners() {
		listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int requestID, int hashCode) {
				if (requestID == requestId) {
					handleResponse(requestID);
				}
			}
		});
		listener.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int requestID, int responseCode) {
				if (responseCode != 0 && requestID == requestId) {
					deliverResult(response, -2, null);
				}
			}
		});
		listener.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int requestID, int reason, Exception exception) {
				if (requestID == requestId && reason != 0) {
					deliverResult(response, -2, null);
				}
			}
		});
	}

	private void handleResponse(int requestID) {
		PendingRequest request = (PendingRequest) pending.get(requestID);
		try {
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pending.remove(Integer.valueOf(requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (request.getData() == null || request.getData().length == 0) {
			deliverResult(response, -3, null);
			return;
		}
		response = new ResponseParser(request.getData());
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3, null);
			return;
		}
		int code = response.getSessionId();
		if (code == 2) {
			SessionState2.sessionExpired = false;
			SessionState2.sessionTicket = null;
		}
		deliverResult(response, code, code == 0 ? parseUsers() : null);
	}

	private PagedResult parseUsers() {
		PagedResult result = new PagedResult();
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageNo);
		pagination.setPageSize(pageSize);
		result.setPagination(pagination);
		String total = response.getField("TotalCount");
		result.setPosition(total == null || total.trim().equals("") ? 0 : Integer.parseInt(total));
		List users = new ArrayList();
		String list = response.getField("UserList");
		if (list != null && list.length() > 0) {
			for (String record : list.split(";")) {
				// uin, nickname, gender, remark, alias, rank, checksum
				String[] f = record.split(",");
				if (f.length < 7) {
					continue;
				}
				NdBaseUserInfo user = new NdBaseUserInfo();
				user.setUin(f[0]);
				user.setNickName(f[1]);
				user.setCheckSum(f[6]);
				NdStrangerUserInfo stranger = new NdStrangerUserInfo();
				stranger.setUserInfo(user);
				stranger.setExtra(f[2].equals("1") ? Gender.Male : f[2].equals("2") ? Gender.Female : Gender.NULL);
				stranger.setRemark(f[3]);
				stranger.setAlias(f[4]);
				users.add(stranger);
			}
		}
		result.setItems(users);
		return result;
	}

	private int start(HashMap params, Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		PendingRequest request = new PendingRequest();
		String url = CommandRegistry.getInstance().getAddressName(command, ServiceType.serviceTokenE);
		RequestEncoder encoder = new RequestEncoder((byte) 0, command, context);
		requestId = NetworkEngine.getInstance().sendRequestWithBody(url, encoder.buildWithParams(params),
				request, null, listener, context);
		pending.put(requestId, request);
		return requestId;
	}

	public int start(String ageBegin, String ageEnd, String gender, String name, String avatar, int pageNo, int pageSize, Context context, ResultCallback callback) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		RequestParams params = new RequestParams();
		params.addParam("AgeBegin", ageBegin);
		params.addParam("AgeEnd", ageEnd);
		params.addParam("Sex", gender);
		params.addParam("NickName", name);
		params.addParam("HasAvatar", avatar);
		params.addParam("PageNo", String.valueOf(pageNo));
		params.addParam("PageSize", String.valueOf(pageSize));
		return start(params, context, callback);
	}
}
