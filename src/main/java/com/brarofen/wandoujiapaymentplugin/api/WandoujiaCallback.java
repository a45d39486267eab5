/*
 * Receives a request's parsed result, plus an exception on failure.
 */
package com.brarofen.wandoujiapaymentplugin.api;

public interface WandoujiaCallback {
	void done(WandouObject params, WandouException e);
}
