/*
 * Abstract base holding a raw data object that subclasses turn into an activity's header and body
 * text.
 */
package com.nd.commplatform.account;

/**
 *  Activity的头部和描述
 */
public abstract class ActivityDescription {
	protected Object data;
	
	public ActivityDescription(Object data) {
		this.data = data;
	}
	
	/**
	 *  获得Activity的头部
	 */
	protected abstract String getHeader();
	
	/**
	 *  获得Activity的描述
	 */
	protected abstract String getBody();
}
