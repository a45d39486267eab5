/*
 * Asks for the account's currency settings and balance, stores several reply fields in
 * SessionState2 and hands a CurrencyAmount to deliverResult. The send carries no parameters, only
 * the packet RequestEncoder builds for command 621. execute, registerHandlers, sendRequest and
 * handleResponse run in the same order and share the same state as in the purchase and payment
 * requests. The id returned by NetworkEngine gates every listener, its PendingRequest is kept
 * until the response arrives, and a result code of 0 leads to handleQueryResult.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.CurrencyAmount;
import com.nd.commplatform.entry.NdVirtualCurrency;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class QueryAccountRequest extends BaseRequest {
	private HashMap pendingRequests;
	/**
	 * Id of the latest send; callbacks with any other id are ignored.
	 */
	private int requestId;
	/**
	 * Last parsed reply; -2 and -3 may be delivered while this is null or still holds the previous
	 * reply.
	 */
	private ResponseParser response;
	private NetCallback handler;
	private final short commandCode = 621;

	public QueryAccountRequest() {
		this.pendingRequests = new HashMap();
	}

	private void registerHandlers() {
		this.handler = new NetCallback();
		this.handler.setResponseListener(new NetCallback.OnCompleteListener() {
			public void onResponse(int requestId, int status) {
				if (requestId == QueryAccountRequest.this.requestId)
					QueryAccountRequest.this.handleResponse(requestId);
			}
		});
		this.handler.setStatusListener(new NetCallback.CodeListener() {
			public void onStatus(int id, int statusCode) {
				// Only a nonzero status for the current id fails the request, with code -2.
				if ((statusCode != 0)
						&& (id == QueryAccountRequest.this.requestId))
					QueryAccountRequest.this.deliverResult(
							QueryAccountRequest.this.response, -2, null);
			}
		});
		this.handler.setErrorListener(new NetCallback.ExceptionListener() {
			public void onError(int id, int statusCode,
					Exception exception) {
				if ((id == QueryAccountRequest.this.requestId)
						&& (statusCode != 0))
					QueryAccountRequest.this.deliverResult(
							QueryAccountRequest.this.response, -2, null);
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
		// Reads the entry sendRequest stored; releaseRequest then removes it, so a repeated
		// response for the same id finds no entry.
		PendingRequest pending = (PendingRequest) this.pendingRequests
				.get(Integer.valueOf(requestId));
		releaseRequest();
		// Missing or empty data, like data ResponseParser rejects, ends with -3.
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
		// 0 leads to handleQueryResult, 2 also clears the session flag and ticket in
		// SessionState2, and other codes pass straight to deliverResult.
		int resultCode = this.response.getSessionId();
		switch (resultCode) {
		default:
			Logger.error(this.tag, "this error code is " + resultCode, this.context);
			deliverResult(this.response, resultCode, null);
			break;
		case 0:
			Logger.debug(this.tag, "success request data!", this.context);
			handleQueryResult(resultCode);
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
		// Stored only after the send returns, since the id comes from the engine.
		this.pendingRequests.put(Integer.valueOf(this.requestId),
				pending);
		return this.requestId;
	}

	private void handleQueryResult(int resultCode) {
		// SessionState2 fields are set before the amount is built, so they change even if a later
		// parse fails.
		SessionState2.apiVersion = this.response
				.getField("NeedCheckPayPassword");
		String hasPassword = this.response.getField("HasPassword");
		// A missing HasPassword counts as true; otherwise only a trimmed "1" does, e.g. " 1 " is
		// true and "0" is false.
		if (hasPassword == null)
			SessionState2.cacheEnabled = true;
		else
			SessionState2.cacheEnabled = hasPassword.trim().equals("1");

		CurrencyAmount amount = new CurrencyAmount();
		String currency = this.response.getField("Name");
		String ratio = this.response.getField("Ratio");
		String unit = this.response.getField("Unit");
		String moneyType = this.response.getField("Money");
		NdVirtualCurrency.CurrencyType currencyType = NdVirtualCurrency.CurrencyType.BEAN91;
		// Missing, blank or "0" Money gives BEAN91, "1" gives CUSTOM, and any other text keeps the
		// BEAN91 default.
		if ((moneyType == null) || (moneyType.trim().equals("".trim()))
				|| (moneyType.equals("0")))
			currencyType = NdVirtualCurrency.CurrencyType.BEAN91;
		else if (moneyType.equals("1"))
			currencyType = NdVirtualCurrency.CurrencyType.CUSTOM;
		NdVirtualCurrency ndcurrency = new NdVirtualCurrency();
		ndcurrency.setType(currencyType);
		ndcurrency.setName(currency);
		// A missing or non-integer Ratio makes Integer.parseInt throw NumberFormatException, which
		// leaves this method before any result is delivered.
		ndcurrency.setAmount(Integer.parseInt(ratio));
		ndcurrency.setDescription(unit);
		amount.setCurrency(ndcurrency);
		String balance = this.response.getField("Balance");
		// A non-blank balance is reformatted with two decimals, e.g. "5" becomes "5.00" and
		// "3.456" becomes "3.46".
		if ((balance != null) && (!balance.trim().equals("".trim()))) {
			double value = Double.parseDouble(balance);
			// fixed symbols so the text can be parsed back below
			balance = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(value);
		}
		// The shared text is stored whether it was reformatted, empty or null.
		SessionState2.balanceText = balance;
		// A null or empty balance leaves the amount unset.
		if (balance != null && balance.length() > 0) {
			amount.setAmount(Double.parseDouble(balance));
		}
		deliverResult(this.response, resultCode, amount);
	}

	private byte[] buildRequestBody() {
		// Contract id 0 here, unlike the 2 used by the requests that send parameters.
		byte contractId = 0;
		return new RequestEncoder(contractId, commandCode, this.context)
				.buildPacket();
	}

	/**
	 * Returns the engine's id for the send; the outcome arrives later through deliverResult.
	 */
	public int execute(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
		registerHandlers();
		Logger.debug(this.tag, "begin request data!", this.context);
		return sendRequest();
	}
}
