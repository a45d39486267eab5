/*
 * Shows a web page at UrlConstants.passwordFinderUrl, with the account from message bus entry 7001
 * appended as a usr query when one is present. onViewCreated builds and configures a WebView
 * inside the webPage layout. onDataLoaded, after a successful load, attaches the client callbacks
 * and loads the address. The clients intercept two special links to pop or replace this page, swap
 * the content for an error layout on load failure, show a progress bar while loading, and answer
 * JavaScript alert and confirm calls with native dialogs.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.widget.BasePage;

public class RechargeWebView extends BasePage {
	
	private WebView webView;
	private ProgressBar progressBar;
	
	/**
	 * Set in onViewCreated; onDataLoaded may append the account query before loading it.
	 */
	private String url;
	private WebViewClient client;

	public RechargeWebView(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.webPage, null);
	}

	@Override
	protected void prepare() {
		// Turns off every BasePage option set here: not cancelable, not reloadable, no label,
		// subtitle or click listener, not dirty, no animation and no scrolling.
		cancelable = false;
		reloadable = false;
		label = null;
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = false;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
		progressBar = (ProgressBar) view.findViewById(ResourceIds.ViewIds.loadingProgress);
		LinearLayout webViewRoot = (LinearLayout) findViewById(ResourceIds.ViewIds.webContainer);
		// The WebView is created in code rather than inflated, then added to the container to fill
		// it in both directions.
		webView = new WebView(getContext());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(true);
        
        url = UrlConstants.passwordFinderUrl;
        
        WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the page's scripts, including the alert and confirm calls that
		// ChromeClient turns into dialogs.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
		
		webView.requestFocus();
		webView.clearHistory();
		webViewRoot.addView(webView, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch down or up gives the WebView focus again so it can take key input.
				// Returning false still lets it handle the touch itself.
				switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_DOWN:
					if (!v.isFocused())
						v.requestFocus();
					break;
				}
				return false;
			}
        });
	}

	@Override
	protected void onDataLoaded(boolean succeed, int code) {
		// Nothing is wired or loaded when the data load failed.
		if (!succeed)
			return;
		client = new WebClient();
		webView.setWebViewClient(client);
		webView.setDownloadListener (new DownloadListener() {
			// Downloads are not handled in the view; the link is handed as a view intent to
			// whichever activity can open it.
			public void onDownloadStart(String url, String arg1, String arg2, String arg3,long arg4) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				webView.getContext().startActivity(intent);
			}
		});
		webView.setWebChromeClient(new ChromeClient());
		
		// The account is read from bundle 7001, which is then removed so it is used once. For
		// example, account "abc" loads the address plus "?usr=abc". A missing or empty account
		// leaves the address unchanged.
		DataBundle bundle = MessageBus.getPage(7001);
		if (bundle != null) {
			String account = (String) bundle.getAttribute("account");
			if (account != null && account.length() > 0) {
				url += ("?usr=" + account);
			}
		}
		
		MessageBus.removePage(7001);
		
		webView.loadUrl(url);
	}
	
	class WebClient extends WebViewClient {
		
		@Override
		public void onReceivedSslError(WebView webView,
				SslErrorHandler sslErrorHandler, SslError sslError) {
			// Any certificate error cancels the load instead of proceeding.
			sslErrorHandler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = true;
			
			// Links containing the blank prefix plus BackToClient pop this page, and those with
			// QueryConsumeRecord replace it with page 1107. Both return true so the WebView does
			// not load them. Other links get the default handling, which lets the WebView load
			// them.
			if (url.indexOf(UrlConstants.blankUrlPrefix + "BackToClient") != -1)
			{
				MessageBus.popPage((DataBundle) null);
			}else if(url.indexOf(UrlConstants.blankUrlPrefix + "QueryConsumeRecord") != -1)
			{
				MessageBus.replacePage(1107, null);
			}else
			{
				handled = super.shouldOverrideUrlLoading(view, url);
			}
			
			return handled;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces this page's whole content, the WebView included, with the loadError layout,
			// then shows the error description in it.
			removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View viewReload = inflater.inflate(
					ResourceIds.LayoutIds.loadError, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			addView(viewReload, params);
			TextView tvErrorDescription = (TextView) findViewById(ResourceIds.ViewIds.errorDescription);
			tvErrorDescription.setText(description);
		}

	}
	
	class ChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 0 to 99 shows the bar; 100 or any value outside that range hides it.
			if (newProgress >= 0 && newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			}else {
				progressBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onCloseWindow(WebView window) {
			// A script closing its window pops this page.
			MessageBus.popPage((DataBundle) null);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Returning true tells the WebView the alert is handled here. The dialog ignores back
			// and outside touches, so the script resumes only when OK confirms the result.
			new AlertDialog.Builder(getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).show()
					.setCanceledOnTouchOutside(false);
			return true;
		}
		
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// OK confirms and the neutral Cancel button cancels. Since back and outside touches do
			// nothing, one of these buttons is what answers the script.
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setMessage(message);
			dialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			dialog.setNeutralButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
			dialog.setCancelable(false);
			dialog.show().setCanceledOnTouchOutside(false);
			return true;
		}
		
	}
}
