/*
 * The subset of AccountApi's requests used by the login and register forms. Each returns its
 * request id, and cancel drops all pending requests.
 */
package com.bridetra.platform.api;

/**
 * The account requests a form screen sends, and their cancel.
 */
public interface RequestHandle {
	int login(LoginCallback callback, String username, String password, int loginType, String verifyCode,
			String authToken1, String authToken2, String authToken3);

	int loginThirdParty(String uid, String accessToken, int loginType, LoginCallback callback);

	int register(LoginCallback callback, String username, String password, String userId, String sessionId);

	void cancel();
}
