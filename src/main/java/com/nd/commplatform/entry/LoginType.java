/*
 * Ordinals follow declaration order: AccountLogin 0, GuestLogin 1, NotLogin 2.
 */
package com.nd.commplatform.entry;

/**
 * How the current user is signed in.
 */
public enum LoginType {
	AccountLogin, GuestLogin, NotLogin
}
