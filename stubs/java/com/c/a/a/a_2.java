package com.c.a.a;

/**
 * Stand-in for the outside OAuth SDK (com.c.a.a, not served): an access token and when it
 * expires.
 */
public class a_2 {
	private final String token;
	private final long expiresTime;

	/** expiresIn: seconds from now. */
	public a_2(String token, String expiresIn) {
		this.token = token;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
		}
		expiresTime = System.currentTimeMillis() + seconds * 1000;
	}

	/** Whether the token is set and not expired. */
	public boolean a() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String b() {
		return token;
	}

	/** Expiry time, ms since 1970. */
	public long d() {
		return expiresTime;
	}
}
