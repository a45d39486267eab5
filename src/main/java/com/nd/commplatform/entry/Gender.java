/*
 * Ordinals follow declaration order: NULL 0, Male 1, Female 2.
 */
package com.nd.commplatform.entry;

/**
 * A user's gender; NULL when not given.
 */
public enum Gender {
	NULL, Male, Female
}
