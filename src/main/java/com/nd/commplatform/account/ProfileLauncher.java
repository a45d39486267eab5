/*
 * open turns an int id into its decimal string and calls launch, so both end in
 * FriendWebDialog.openWithAppId.
 */
package com.nd.commplatform.account;

/**
 * Opens an app's page of the user center (the friends web window) for an app id or address.
 */
public class ProfileLauncher {

	public static void launch(String appId) {
		FriendWebDialog.openWithAppId(appId);
	}

	public static void open(int appId) {
		launch(String.valueOf(appId));
	}
}
