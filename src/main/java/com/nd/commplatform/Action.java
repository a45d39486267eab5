/*
 * A one-method interface; implementers release what they hold in dispose.
 */
package com.nd.commplatform;

/**
 * A callback the app hands to the SDK (UrlConstants.appCallback); the SDK activities dispose it
 * when they close.
 */
public interface Action {
	public void dispose();
}
