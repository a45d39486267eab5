package com.bridetra.platform.view;

/**
 * Handed to PayWebView by the pay centre.
 */
public interface PayWebViewListener {
}
