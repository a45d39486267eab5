/*
 * Sends a payment request for a product and hands an NdVirtualPayResult to deliverResult. execute
 * stores the product id, count and description, and registerHandlers builds a new NetCallback.
 * sendRequest encodes these as parameters for command 622, sends them and records the returned id
 * with its PendingRequest. The response listener for that id leads to handleResponse, which
 * releases the entry, validates and parses the reply and calls handlePayResult on code 0, while
 * nonzero status or error callbacks deliver -2. Each execute call overwrites the shared requestId,
 * handler and response.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.util.HashMap;

public class VirtualPayRequest extends BaseRequest {
	/**
	 * Sent ids mapped to the PendingRequest the engine fills, removed by releaseRequest once the
	 * response arrives.
	 */
	private HashMap pendingRequests;
	private int requestId;
	/**
	 * Reply of the latest parse; null or from an earlier reply when -2 or -3 is delivered.
	 */
	private ResponseParser response;
	private NetCallback handler;
	private String productId;
	private int productCount;
	private String payDescription;
	private final short commandCode = 622;

	public VirtualPayRequest() {
		this.pendingRequests = new HashMap();
	}

	private void registerHandlers() {
		this.handler = new NetCallback();
		this.handler.setResponseListener(new NetCallback.OnCompleteListener() {
			public void onResponse(int id, int status) {
				if (id == VirtualPayRequest.this.requestId)
					VirtualPayRequest.this
							.handleResponse(id);
			}
		});
		this.handler.setStatusListener(new NetCallback.CodeListener() {
			public void onStatus(int id, int statusCode) {
				if ((statusCode != 0)
						&& (id == VirtualPayRequest.this.requestId))
					VirtualPayRequest.this.deliverResult(
							VirtualPayRequest.this.response, -2, null);
			}
		});
		this.handler.setErrorListener(new NetCallback.ExceptionListener() {
			public void onError(int id, int statusCode,
					Exception exception) {
				// Errors count only for the current id with a nonzero status, and are reported as
				// -2 without parsing anything.
				if ((id == VirtualPayRequest.this.requestId)
						&& (statusCode != 0))
					VirtualPayRequest.this.deliverResult(
							VirtualPayRequest.this.response, -2, null);
			}
		});
	}

	private void releaseRequest() {
		try {
			NetworkEngine.getInstance().attachHandler(this.requestId,
					this.handler);
			this.pendingRequests.remove(Integer.valueOf(this.requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleResponse(int requestId) {
		PendingRequest pending = (PendingRequest) this.pendingRequests
				.get(Integer.valueOf(requestId));
		// The entry is freed before the body is checked, so failed replies release it too.
		releaseRequest();
		if ((pending.getData() == null)
				|| (pending.getData().length == 0)) {
			deliverResult(this.response, -3, null);
			return;
		}
		this.response = new ResponseParser(pending.getData());
		if (!this.response.isValid()) {
			Logger.error(this.tag, "Invalid data!", this.context);
			deliverResult(this.response, -3, null);
			return;
		}
		// 2 also resets the session flag and ticket in SessionState2; codes other than 0 and 2 are
		// delivered unchanged.
		int resultCode = this.response.getSessionId();
		switch (resultCode) {
		default:
			Logger.error(this.tag, "this error code is " + resultCode, this.context);
			deliverResult(this.response, resultCode, null);
			break;
		case 0:
			Logger.debug(this.tag, "success request data!", this.context);
			handlePayResult(resultCode);
			break;
		case 2:
			Logger.error(this.tag, "this error code is " + resultCode, this.context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(this.response, resultCode, null);
			break;
		}
	}

	private int sendRequest() {
		PendingRequest pending = new PendingRequest();
		NetworkEngine engine = NetworkEngine.getInstance();
		CommandRegistry.getInstance();
		String addressName = CommandRegistry.getAddressName(this.commandCode,
				ServiceType.serviceTokenJ);
		byte[] bodyBytes = buildRequestBody();
		this.requestId = engine.sendRequestWithBody(addressName, bodyBytes,
				pending, null, this.handler, this.context);
		this.pendingRequests.put(Integer.valueOf(this.requestId),
				pending);
		return this.requestId;
	}

	private void handlePayResult(int responseCode) {
		NdVirtualPayResult ndport = new NdVirtualPayResult();
		String code = this.response.getField("CanBuy");
		ndport.setSuccess(false);
		// Success needs CanBuy to be exactly "1"; missing, blank, "0" or other text counts as
		// failure.
		if ((code != null) && (!code.trim().equals("".trim()))) {
			if (code.equals("1")) {
				ndport.setSuccess(true);
			} else if (code.equals("0")) {
				ndport.setSuccess(false);
			}
		}
		// On failure ErrDesc goes into the order id and ErrCode into the result code; an
		// unparsable ErrCode is printed and left unset.
		if (ndport.isSuccess() == false) {
			ndport.setOrderId(this.response.getField("ErrDesc"));
			try {
				ndport.setResultCode(Integer.parseInt(this.response
						.getField("ErrCode")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Stores the raw Balance text, possibly null, without the two-decimal formatting the
		// account query applies.
		SessionState2.balanceText = this.response.getField("Balance");
		if (SessionState2.balanceText != null) {
			SessionState2.balanceText.length();
		}
		// A missing OrderSerial is passed on as an empty message rather than null.
		String orderSerial = this.response.getField("OrderSerial");
		if (orderSerial == null) {
			orderSerial = "";
		}
		ndport.setMessage(orderSerial);
		deliverResult(this.response, responseCode, ndport);
	}

	private byte[] buildRequestBody() {
		// Contract id 2 with a parameter map, as in the purchase request.
		byte contractId = 2;
		RequestEncoder encoder = new RequestEncoder(contractId, commandCode, this.context);
		HashMap params = buildParams();
		return encoder.buildWithParams(params);
	}

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", this.context);
		HashMap map = new HashMap();
		// ProductCount is sent as text, e.g. 2 becomes "2"; PayDescription is left out when null.
		map.put("ProductId", this.productId);
		map.put("ProductCount", String.valueOf(this.productCount));
		if (this.payDescription != null)
			map.put("PayDescription", this.payDescription);

		return map;
	}

	/**
	 * Returns the engine's id at once; the payment result comes later through deliverResult.
	 */
	public int execute(String productId, int productCount, String pay,
			Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
		this.productId = productId;
		this.productCount = productCount;
		this.payDescription = pay;
		registerHandlers();
		Logger.debug(this.tag, "begin request data!", this.context);
		return sendRequest();
	}
}
