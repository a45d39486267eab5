/*
 * Callback contract for a download's start, errors, byte progress and completion.
 */
package com.nd.commplatform.account;

public interface DownloadCallback {
	
	void onStart();
	
	void onError(int error);
	
	void onProgress(long current, long all);
	
	void onFinish();
	
}
