/*
 * Holds a session id together with the user id it belongs to.
 */
package com.bridetra.platform.bean;

/**
 * A session the server handed out for a user (SessionManager.saveSessionInfo).
 */
public class SessionInfo {
	private String sessionId;
	private String userId;

	public String getSessionId() { return sessionId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
}
