/*
 * Starts a file download through the shared NetworkEngine and sends its events back to one caller.
 * requestDownload stores its arguments, builds a NetCallback whose five listeners all filter on
 * the stored requestId, then sends the file request and returns the id the engine gave it. On
 * completion, the engine's response text goes to the ResultCallback with code 0, and the progress
 * listener gets the app id. Nonzero status or error codes report -2 with a null value. Progress
 * and state changes go only to the optional DownloadProgressListener.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.ResultCallback;

public class AppDownloadRequest {
	private final String TAG = "ND2DownApp";
	
	private final short code = -2099;
		
	private String url = null;
	private String savePath = null;
	private int appId = -1;
	
	private int requestId;
	
	private Context context;
	private ResultCallback callback;
	private ApkInstallHelper.DownloadProgressListener downloadListener;
	
	private NetCallback downloader;

	/**
	 * Re-attaches the downloader under the stored requestId before the response text for that same
	 * field id is read from the engine.
	 */
	private void onDownloaded(final int requestId)
	{
		attachDownloader();
		if (callback != null) {
			callback.callback(0, NetworkEngine.getInstance().getResponseText(this.requestId));
		}
	}
	
	/**
	 * This must run before startRequest, because the request is sent with this downloader. Every
	 * listener drops events whose id differs from requestId, so other requests on the shared
	 * engine never reach this caller.
	 */
	private void registerListeners()
	{
		downloader = new NetCallback();
		downloader.setResponseListener(new NetCallback.OnCompleteListener() {

			@Override
			public void onResponse(int responseId, int code) {
				if (responseId == requestId) {
					onDownloaded(responseId);
					if(downloadListener != null){
						downloadListener.onResult(responseId, appId);
					}
				}
			}

		});
		downloader.setStatusListener(new NetCallback.CodeListener() {

			@Override
			public void onStatus(int id, int code) {
				if (code != 0
						&& id == requestId) {
					if (callback != null) {
						callback.callback(-2, null);
					}
				}
			}

		});
		downloader.setErrorListener(new NetCallback.ExceptionListener() {

			@Override
			public void onError(int id, int code, Exception ex) {
				if (id != requestId) {
					return;
				}
				if (code != 0
						&& callback != null) {
					callback.callback(-2, null);
				}
			}

		});
		
		downloader.setCompletionListener(new NetCallback.CompletionListener() {
			
			@Override
			public void onCompletion(int id, int state) {
				if(id == requestId && downloadListener != null){
					downloadListener.onStateChanged(id, state);
				}
			}
		});
		
		downloader.setProgressListener(new NetCallback.ProgressListener() {
			
			@Override
			public void onProgress(int id, long total, long current) {
				if(id == requestId && downloadListener != null){
					downloadListener.onProgress(id, total, current);
				}
			}
		});
	}

	/**
	 * Exceptions from attachHandler are printed and swallowed, so onDownloaded still goes on to
	 * deliver the response text.
	 */
	private void attachDownloader() {
		try {
			NetworkEngine.getInstance().attachHandler(requestId, downloader);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private int startRequest() {
		PendingRequest request = new PendingRequest();

		NetworkEngine engine = NetworkEngine.getInstance();
		// The returned id becomes the filter every listener compares against, and it is also what
		// requestDownload returns.
		requestId = engine.sendFileRequest(url, savePath, false, null,
				downloader, context);
		return requestId;
	}

	/**
	 * launchableName is stored as the save path for the downloaded file.
	 */
	public int requestDownload(int appId, String url, String launchableName, Context context,
			ResultCallback callback,
			ApkInstallHelper.DownloadProgressListener downloadListener) {
		this.appId = appId;
		this.url = url;
		this.savePath = launchableName;
		this.context = context;
		this.callback = callback;
		this.downloadListener = downloadListener;
		
		registerListeners();

		Log.d(TAG, "begin request data!");

		return startRequest();
	}

}
