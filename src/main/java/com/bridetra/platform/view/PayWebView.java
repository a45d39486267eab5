/*
 * A WebView with JavaScript on and a plain WebViewClient. loadPayPage builds the page address from
 * the server URL, the logged-in user's id and session, and the order's amount, id and description.
 * The listener is stored here but never called.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridetra.platform.login.LoginServiceImpl;
import com.bridetra.platform.net.HttpClient;

/**
 * The bank card pay page of the account server, opened for an order inside the pay centre.
 */
public class PayWebView extends WebView {
	private PayWebViewListener listener;

	public PayWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// A default WebViewClient keeps navigations inside this view instead of handing them to
		// the browser.
		setWebViewClient(new WebViewClient());
	}

	public void setPayListener(PayWebViewListener listener) {
		this.listener = listener;
	}

	/** Loads the page for amount of the order orderId (payDesc: what is bought). */
	public void loadPayPage(String amount, String orderId, String payDesc) {
		// appendQueryParameter encodes each value, so spaces or ampersands in payDesc do not break
		// the query. The user and session ids are read from LoginServiceImpl at call time, so the
		// page needs a completed login.
		loadUrl(Uri.parse(HttpClient.serverUrl("http://gamesdk.m.bridetra.com/gamesdk/bankCardPay")).buildUpon()
				.appendQueryParameter("userid", LoginServiceImpl.getInstance().getUserId())
				.appendQueryParameter("sessionid", LoginServiceImpl.getInstance().getSessionId())
				.appendQueryParameter("amount", amount).appendQueryParameter("orderid", orderId)
				.appendQueryParameter("paydesc", payDesc).build().toString());
	}
}
