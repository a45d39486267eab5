/*
 * Public fields with setters: setRequestCode stores the app id and setTag stores the app key, so
 * read requestCode and tag for those values.
 */
package com.nd.commplatform.entry;

import android.content.Context;

/**
 * Start-up parameters handed to CommPlatformManager.request: the context, the app id (requestCode)
 * and the app key (tag).
 */
public class LaunchParams {
	public Context context;
	public int requestCode;
	public String tag;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setRequestCode(int appId) {
		this.requestCode = appId;
	}

	public void setTag(String appKey) {
		this.tag = appKey;
	}
}
