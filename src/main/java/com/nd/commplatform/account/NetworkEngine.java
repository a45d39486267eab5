/*
 * Process-wide access point that forwards every send, lookup and setting to one HttpTransport.
 * getInstance creates the engine on first use, and the private constructor is the only place the
 * static client is set. The request classes keep the int returned by a send as the id they match
 * against NetCallback messages.
 */
package com.nd.commplatform.account;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class NetworkEngine {
	private static NetworkEngine instance = null;
	private static HttpTransport client;

	private NetworkEngine() {
		client = new HttpTransport();
	}

	public static NetworkEngine getInstance() {
		if (instance == null)
			instance = new NetworkEngine();
		return instance;
	}

	public int sendRequest(String url, PendingRequest request, HashMap params,
			NetCallback callback, Context context) {
		return client.sendRequest(url, request, params, callback, context);
	}

	public int sendFileRequest(String url, String module, boolean none,
			HashMap params, NetCallback handler, Context context) {
		return client.sendFileRequest(url, module, none, params, handler, context);
	}

	/**
	 * Callers pass an address name from CommandRegistry as the first argument and a PendingRequest
	 * that they later read for the reply body.
	 */
	public int sendRequestWithBody(String appId, byte[] data,
			PendingRequest request, HashMap sessionIdCharMap,
			NetCallback handler, Context context) {
		return client.sendRequestWithBody(appId, data, request, sessionIdCharMap, handler,
				context);
	}

	public String getResponseText(int i) {
		return client.getResponseText(i);
	}

	public void attachHandler(int i, NetCallback handler) {
		client.attachHandler(i, handler);
	}

	public void setDebugMode(boolean debugMode) {
		client.setDebugMode(debugMode);
	}

	public HttpURLConnection getConnection(int i) {
		return client.getConnection(i);
	}
}
