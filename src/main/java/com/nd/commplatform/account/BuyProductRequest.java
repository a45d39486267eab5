/*
 * Sends a purchase request for a product and turns the reply into a FeatureInfo that goes to
 * deliverResult. execute stores the arguments and registerHandlers builds a fresh NetCallback.
 * sendRequest then encodes the parameters with RequestEncoder, sends them through NetworkEngine,
 * keeps the returned id in requestId and keeps a PendingRequest in pendingRequests. When the
 * response listener fires for that id, handleResponse frees the entry, parses the body with
 * ResponseParser and picks a path by its result code, while status and error listeners report -2
 * instead. requestId, response and handler are shared by these steps, so each execute call
 * replaces the previous request's state.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.FeatureInfo;

import java.util.HashMap;

public class BuyProductRequest extends BaseRequest {
	/**
	 * Maps each sent id to the PendingRequest the engine fills; an entry lives from sendRequest
	 * until releaseRequest removes it.
	 */
	private HashMap pendingRequests;
	/**
	 * Id the engine returned for the latest send; every listener ignores callbacks carrying any
	 * other id.
	 */
	private int requestId;
	/**
	 * Last parsed reply; it is still null, or the previous reply, when -2 or -3 is delivered
	 * before a new parse.
	 */
	private ResponseParser response;
	private NetCallback handler;
	private int appId;
	private String productId;
	private int buyCount;
	private String extParam;
	/**
	 * Command number 604, used both for the address lookup and for the encoded packet.
	 */
	private final short commandCode = 604;

	public BuyProductRequest() {
		this.pendingRequests = new HashMap();
	}

	private void registerHandlers() {
		this.handler = new NetCallback();
		this.handler.setResponseListener(new NetCallback.OnCompleteListener() {
			public void onResponse(int id, int status) {
				if (id == BuyProductRequest.this.requestId)
					BuyProductRequest.this.handleResponse(id);
			}
		});
		this.handler.setStatusListener(new NetCallback.CodeListener() {
			public void onStatus(int id, int statusCode) {
				// Only a nonzero status for the current id fails the request, with code -2; status
				// 0 is ignored.
				if ((statusCode != 0) && (id == BuyProductRequest.this.requestId))
					BuyProductRequest.this.deliverResult(BuyProductRequest.this.response, -2, null);
			}
		});
		this.handler.setErrorListener(new NetCallback.ExceptionListener() {
			public void onError(int id, int statusCode, Exception exception) {
				if ((id == BuyProductRequest.this.requestId) && (statusCode != 0))
					BuyProductRequest.this.deliverResult(BuyProductRequest.this.response, -2, null);
			}
		});
	}

	private void releaseRequest() {
		try {
			// Runs before the body is checked, so failed replies free their map entry too.
			NetworkEngine.getInstance().attachHandler(this.requestId, this.handler);
			this.pendingRequests.remove(Integer.valueOf(this.requestId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Relies on the entry put by sendRequest; releaseRequest removes it, so only the first
	 * response for an id finds one.
	 */
	private void handleResponse(int requestId) {
		PendingRequest pending = (PendingRequest) this.pendingRequests
				.get(Integer.valueOf(requestId));
		releaseRequest();
		// A null or empty body is reported as -3 without any parsing.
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
		// The code read by getSessionId picks the path: 0 builds the purchase result, 2 also
		// clears the session flag and ticket in SessionState2, and any other value passes to
		// deliverResult unchanged.
		int code = this.response.getSessionId();
		switch (code) {
		default:
			Logger.error(this.tag, "this error code is " + code, this.context);
			deliverResult(this.response, code, null);
			break;
		case 0:
			Logger.debug(this.tag, "success request data!", this.context);
			handleBuyResult(code);
			break;
		case 2:
			Logger.error(this.tag, "this error code is " + code, this.context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			deliverResult(this.response, code, null);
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
		// The map entry is added only after this returns, since the id comes from the engine.
		this.requestId = engine.sendRequestWithBody(addressName, bodyBytes,
				pending, null, this.handler, this.context);
		this.pendingRequests.put(Integer.valueOf(this.requestId),
				pending);
		return this.requestId;
	}

	private void handleBuyResult(int resultCode) {
		FeatureInfo info = new FeatureInfo();
		String status = this.response.getField("CanBuy");
		info.setEnabled(false);
		// Only an exact "1" enables the result; missing, blank, "0" or other text leave it
		// disabled, and " 1" also stays disabled because only the blank test trims.
		if ((status != null) && (!status.trim().equals("".trim()))) {
			if (status.equals("1")) {
				info.setEnabled(true);
			} else if (status.equals("0")) {
				info.setEnabled(false);
			}
		}
		if (info.isEnabled() == false) {
			info.setTitle(this.response.getField("ErrDesc"));
			// A missing or non-numeric ErrCode is printed and skipped, so the level keeps whatever
			// FeatureInfo starts with.
			try {
				info.setLevel(Integer.parseInt(this.response
						.getField("ErrCode")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// On success OrderSerial goes into the summary; the code passed on is always 0, as only
		// case 0 calls this method.
		if (info.isEnabled()) {
			info.setSummary(this.response.getField("OrderSerial"));
		}
		deliverResult(this.response, resultCode, info);
	}

	private byte[] buildRequestBody() {
		byte contractId = 2;
		RequestEncoder encoder = new RequestEncoder(contractId, commandCode, this.context);
		HashMap params = buildParams();
		return encoder.buildWithParams(params);
	}

	private HashMap buildParams() {
		Logger.debug("TAG", "Set request parameters!", this.context);
		HashMap param = new HashMap();
		// Every value is sent as text, e.g. appId 100 and buyCount 3 become "100" and "3";
		// ExtParam is left out when null, while ProductId is put even if null.
		param.put("AppId", String.valueOf(this.appId));
		param.put("ProductId", this.productId);
		param.put("BuyCount", String.valueOf(this.buyCount));
		if (this.extParam != null)
			param.put("ExtParam", this.extParam);

		return param;
	}

	/**
	 * Returns the engine's id at once; the outcome arrives later through deliverResult.
	 */
	public int execute(int appId, String productId, int buyCount,
			String extparam, Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
		this.appId = appId;
		this.productId = productId;
		this.buyCount = buyCount;
		this.extParam = extparam;
		registerHandlers();
		Logger.debug(this.tag, "begin request data!", this.context);
		return sendRequest();
	}
}
