/*
 * LoginServiceImpl answers both from SessionManager's current account, returning null when none is
 * current.
 */
package com.bridetra.platform.login;

/**
 * The logged-in user as the account screens see it.
 */
public interface LoginService {
	String getUserId();

	String getSessionId();
}
