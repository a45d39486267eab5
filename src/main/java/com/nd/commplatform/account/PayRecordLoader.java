/*
 * Fetches one page of pay records over the network and delivers them as a PagedResult of
 * NdPayRecord. startRequest saves the app id, page number, page size, context and callback,
 * registers listeners on a new NetCallback, and sends a request whose body carries those three
 * parameters. The id returned for the request is kept in requestId, and its PendingRequest is kept
 * in pendingRequests; listener events for other ids are ignored. A network status or exception
 * error delivers code -2, and an empty or unparseable reply delivers -3. Otherwise the parsed
 * result code is delivered, with records only when it is 0.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;

public class PayRecordLoader extends BaseRequest {

	private int appId;
	private int pageNo;
	private int pageSize;
   
	/**
	 * Maps each request id to its PendingRequest, whose data handleResponse reads once the reply
	 * arrives.
	 */
	private HashMap pendingRequests = new HashMap();
	/**
	 * Assigned only in handleResponse after a reply is parsed. The error listeners pass whatever
	 * it holds at that moment.
	 */
	private ResponseParser response;

	private NetCallback callbacks;
	private int requestId;

	private void registerCallbacks() {
		callbacks = new NetCallback();
		callbacks.setResponseListener(new NetCallback.OnCompleteListener() {
			@Override
			public void onResponse(int inRequestId, int outRequestId) {
				if (inRequestId == requestId) {
					handleResponse(inRequestId);
				}
			}
		});
		callbacks.setStatusListener(new NetCallback.CodeListener() {
			@Override
			public void onStatus(int outRequestId, int errorCode) {
				if (errorCode != 0 && outRequestId == requestId) {
					deliverResult(response,
									-2,
									buildPagination());
				}
			}
		});
		callbacks.setErrorListener(new NetCallback.ExceptionListener() {
			@Override
			public void onError(int outRequestId, int errorCode, Exception ex) {
				if (outRequestId == requestId && errorCode != 0) {
					deliverResult(response,
									-2,
									buildPagination());
				}
			}
		});
	}

	
	/**
	 * Every delivered result, error or not, carries the page number and size of the request, so
	 * the receiver can tell which page answered.
	 */
	private PagedResult buildPagination()
	{
		PagedResult pagedResult = new PagedResult();

		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageNo);
		pagination.setPageSize(pageSize);

		pagedResult.setPagination(pagination);
		
		return pagedResult;
	}
	
	private void handleResponse(int inRequestId) {
		// The PendingRequest is fetched before unregisterCallbacks removes its entry from the map.
		PendingRequest request = (PendingRequest) pendingRequests.get(inRequestId);
		unregisterCallbacks();

		if (request.getData() == null || request.getData().length == 0) {
			deliverResult(response,
							-3,
							buildPagination());
			return;
		}

		response = new ResponseParser(request.getData());
		
		if (!response.isValid()) {
			Logger.error(tag, "Invalid data!", context);
			deliverResult(response, -3,buildPagination());
			return;
		}

		// For this parsed result code, 0 yields records; 2 also clears SessionState2's
		// sessionActive and sessionTicket; any other value is passed on unchanged.
		int code = response.getSessionId();
		switch (code) {
		case 0:
			Logger.debug(tag, "success request data!", context);
			deliverRecords(code);
			break;

		case 2:
			Logger.error(tag, "this error code is " + code, context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(response, code, buildPagination());
			break;

		default:
			Logger.error(tag, "this error code is " + code, context);
			deliverResult(response, code, buildPagination());
			break;
		}
	}

	private void unregisterCallbacks() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, callbacks);
			pendingRequests.remove(requestId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void deliverRecords(int code){
		PagedResult results = buildPagination();

		String totalCount = response.getField("TotalCount");
		// A missing TotalCount gives 0, and a non-numeric one throws NumberFormatException.
		results.setPosition(null == totalCount ? 0 : Integer.valueOf(totalCount));

		String data = response.getField("Data");

		ArrayList list = new ArrayList();
		if (null == data || data.trim().equals("".trim())) {
			results.setItems(list);
			deliverResult(response, code, results);
			return;
		}
		
		// Records are separated by ';', fields by ',': orderId,channel,status,currency,quantity,price
		String[] records = data.split(";");
		for (String record : records) {
			String[] fields = record.split(",");
			if (fields == null)
				continue;

			NdPayRecord rechargeRecord = new NdPayRecord();
			rechargeRecord.setOrderId(fields[0]);
			rechargeRecord.setCurrency(fields[3]);
			rechargeRecord.setStatus(fields[2]);
			rechargeRecord.setQuantity(Integer.parseInt(fields[4]));
			rechargeRecord.setPrice(Double.parseDouble(fields[5]));
			rechargeRecord.setChannel(fields[1]);

			list.add(rechargeRecord);
		}

		results.setItems(list);
		deliverResult(response, code, results);
	}

	private int sendRequest() {
		PendingRequest request = new PendingRequest();

		NetworkEngine engine = NetworkEngine.getInstance();
		String type = ServiceType.serviceTokenB;
		// The same command value is used here for the address lookup and in buildRequestBody, so
		// both must change together.
		short command = (short) 0x69;
		String address = CommandRegistry.getInstance().getAddressName(command,type);

		byte[] body = buildRequestBody();
		// requestId is overwritten on each send, so the listeners only react to the latest
		// request.
		requestId = engine.sendRequestWithBody(address, body, request, null,
				callbacks, context);

		pendingRequests.put(requestId, request);

		return requestId;
	}

	private byte[] buildRequestBody() {
		byte p = 0;
		short cmd = 0x69;
		RequestEncoder encoder = new RequestEncoder(p, cmd, context);
		HashMap params = buildParams();

		return encoder.buildWithParams(params);
	}

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams params = new RequestParams();
		params.addParam("AppId", String.valueOf(appId));
		params.addParam("PageNo", String.valueOf(pageNo));
		params.addParam("PageSize", String.valueOf(pageSize));

		return params;
	}


	/**
	 * Returns the id the network engine assigns; the result arrives later through callback.
	 */
	public int startRequest(int appId,int pageNo, int pageSize, Context context, ResultCallback callback) {
		this.appId = appId;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.context = context;
		this.callback = callback;

		registerCallbacks();

		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}

}
