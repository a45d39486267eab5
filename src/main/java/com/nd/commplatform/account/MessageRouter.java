/*
 * Sends a message to the app detail page when it has entries, otherwise to the system detail page.
 */
package com.nd.commplatform.account;

/**
 * @Description Message router
 */
public class MessageRouter {
	
	public static void routeMessage(EntryGroup message) {
		if (message.hasEntries()) {
			AppMessagePage.showAppMessage(message);
		} else {
			SysMessagePage.showSysMessage(message);
		}
	}

}
