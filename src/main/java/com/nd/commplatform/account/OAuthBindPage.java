/*
 * Binds a third-party platform account by running that platform's OAuth login in a WebView created
 * by the page. onDataLoaded reads the platform and the current bindings list from the bundle
 * stored under page 4004, asks AccountService for auth info and loads its login URL.
 * BindWebViewClient checks each page start for the callback redirect. When the redirect arrives,
 * its query or fragment goes to bindAccount: a new binding is added to the list when none matches
 * the platform, otherwise the existing entry is marked enabled, and after the bind call the page
 * is popped on success or failure. authInfo, platform and bindings are set in onDataLoaded before
 * the web client reads them.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.Res.LayoutIds;
import com.nd.commplatform.account.Res.StringIds;
import com.nd.commplatform.account.Res.ViewIds;
import com.nd.commplatform.entry.AuthInfo;
import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class OAuthBindPage extends BasePage{
	
	private WebView webView;
	private WebViewClient webViewClient;
	private PlatformInfo platform;
	/**
	 * A raw List of BindingInfo taken from the bundle; it is null until onDataLoaded reads it.
	 */
	private List bindings;
	private ProgressBar progressBar;
	private AuthInfo authInfo;
	
	public OAuthBindPage(Context context) {
		super(context);
	}
	
	/**
	 * Returns the first binding whose code, as a string, matches the platform id ignoring case. It
	 * returns null when the list is null or nothing matches. handleRedirect uses the result to
	 * choose between adding a binding and enabling an existing one.
	 */
	private BindingInfo findBinding(PlatformInfo pfm) {
		String id = pfm.getId();
		if(bindings != null) {
			for(int i = 0, count = bindings.size(); i < count; i++) {
				if(String.valueOf(((BindingInfo)bindings.get(i)).getCode()).equalsIgnoreCase(id))
					return (BindingInfo)bindings.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Appends the binding returned by the server and closes the page; bindings must be non-null
	 * here.
	 */
	private void addBinding(BindingInfo bind) {
		bindings.add(bind);
		MessageBus.popPage(null);
	}
	
	/**
	 * Sends the OAuth query for a platform that already has a binding entry. On success it marks
	 * the first entry whose code string equals the platform id exactly as enabled. The page is
	 * popped on success and on failure, with an error toast first on failure.
	 */
	private void submitAuthQuery(String authQuery) {
		ResultCallback callback = new ResultCallback() {
			
			@Override
			public void callback(int ndAnalyticsErrorCode, Object data) {
				updateLoading(false);
				if(ndAnalyticsErrorCode == 0) {
					for(int i = 0, count = bindings.size(); i < count; i++) {
						if(String.valueOf(((BindingInfo)bindings.get(i)).getCode()).equals(platform.getId())) {
							((BindingInfo)bindings.get(i)).setEnabled(true);
							break;
						}
					}
					MessageBus.popPage(null);
				} 
				else {
					ToastUtil.showError(this, getContext(), ndAnalyticsErrorCode);
					MessageBus.popPage(null);
				}
			}
		};
		
		addGlobalRequest(callback);
		updateLoading(false);
		AccountService.getInstance().bindAccount(platform.getId(), authQuery, getContext(), callback);
		updateLoading(true);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(LayoutIds.oauth_bind, null);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = null;
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = false;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
		progressBar = (ProgressBar)view.findViewById(ViewIds.progress_bar);
		LinearLayout container = (LinearLayout)findViewById(ViewIds.web_container);
		// The WebView is built in code and added to web_container, filling it in both directions
		// (-1 is MATCH_PARENT).
		webView = new WebView(getContext());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.WHITE);
		webView.setVerticalScrollBarEnabled(true);
		WebSettings settings = webView.getSettings();
		// The WebView does not keep form data such as the typed login, and JavaScript is enabled
		// for the login pages.
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(0);
		container.addView(webView, new LinearLayout.LayoutParams(-1, -1));
		// Any state change reported for the page clears the WebView cache, disk files included.
		setStateListener(new StateListener() {
			@Override
			public void onState(int status) {
				webView.clearCache(true);
			}
		});
	}

	@Override
	protected void onDataLoaded(boolean success, int errno) {
		// Focus goes to the WebView even when loading failed, so key input reaches it.
		if(webView != null) {
			webView.requestFocus();
		}
		
		// The clients are installed only on success; without BindWebViewClient no redirect is
		// caught.
		if(success) {
			webViewClient = new BindWebViewClient();
			webView.setWebViewClient(webViewClient);
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					webView.getContext().startActivity(intent);
				}
			});
			webView.setWebChromeClient(new BindChromeClient());
			// The bundle is removed once read, so it is consumed once. When it is absent nothing
			// is requested, the title stays unset and the WebView stays blank.
			DataBundle data = MessageBus.getPage(4004);
			if(data != null) {
				platform = (PlatformInfo)(PlatformInfo)data.getAttribute("platform");
				bindings = (List)(List)data.getAttribute("binded");
				MessageBus.removePage(4004);
				// The title is bind_title formatted with the platform's name.
				label = getContext().getString(StringIds.bind_title, new Object[] {
					platform.getName() 
				});
				notifyStart();
				ResultCallback callback = new ResultCallback() {
					// On success the auth info is kept for handleRedirect, which compares page
					// URLs with its redirect URL, and the login page is loaded. On failure only an
					// error toast is shown and the page stays open.
					public void onAuthInfo(int errorCode, AuthInfo result) {
						updateLoading(false);
						if(errorCode == 0) {
							authInfo = result;
							webView.loadUrl(result.getLoginUrl());
						} 
						else {
							ToastUtil.showError(this, OAuthBindPage.this.getContext(), errorCode);
						}
					}

					@Override
					public void callback(int errorCode, Object data) {
						onAuthInfo(errorCode, (AuthInfo)data);
					}
				};
				
				addGlobalRequest(callback);
				updateLoading(false);
				AccountService.getInstance().requestUserInfo(getContext(), platform.getId(), callback);
				updateLoading(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Catches the OAuth callback at page start, before the redirect target is shown.
	 */
	class BindWebViewClient extends  WebViewClient  {

		private BindWebViewClient() {
			
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView web, String url) {
			return super.shouldOverrideUrlLoading(web, url);
		}

		@Override
		public void onPageStarted(WebView web, String url, Bitmap icon) {
			super.onPageStarted(web, url, icon);
			// Checking at page start lets stopLoading cancel the redirect target before it
			// renders; the return value of handleRedirect is not used here.
			handleRedirect(web, url);
		}

		@Override
		public void onPageFinished(WebView web, String url) {
			super.onPageFinished(web, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The whole page content is replaced by the load_error layout. error_message is looked
			// up after addView because it exists only in that newly added layout.
			removeAllViews();
			addView(LayoutInflater.from(getContext()).inflate(LayoutIds.load_error, null), new LinearLayout.LayoutParams(-1, -1));
			TextView messageText = (TextView)findViewById(ViewIds.error_message);
			messageText.setText(description);
		}

		@Override
		public void onReceivedSslError(WebView web, SslErrorHandler handler, SslError error) {
			// Cancelling makes the WebView stop loading a page whose certificate fails instead of
			// continuing.
			handler.cancel();
		}
		
		// Catches the OAuth callback redirect and completes or updates the binding with its query.
		private boolean handleRedirect(WebView web, String url) {
			// Any one of three markers counts as the callback: the URL starts with the redirect
			// URL, or contains oauth_verifier, or contains access_token.
			if(url.startsWith(authInfo.getRedirectUrl())
					|| url.indexOf("oauth_verifier") >= 0
					|| url.indexOf("access_token") >= 0) {
				webView.stopLoading();
				// A callback holding both "error=" and "denied" closes the page without any
				// request; for example, a query "error=access_denied" contains both.
				if(url.indexOf("error=") >= 0 && url.indexOf("denied") >= 0) {
					MessageBus.popPage(null);
					return true;
				}
				
				try {
					URL parsedUrl = new URL(url);
					String query = parsedUrl.getQuery();
					// getQuery() is null when the URL has no '?'. The fragment is used then, and an
					// empty string is sent if there is neither.
					if(TextUtils.isEmpty(query)) {
						query = parsedUrl.getRef();
					}
					if(TextUtils.isEmpty(query)) {
						query = "";
					}
					
					// With no matching entry, a new binding is created from the server result and
					// added. With an existing entry, submitAuthQuery only enables it.
					if(findBinding(platform) == null) {
						ResultCallback callback = new ResultCallback() {
							
							public void onBindingResult(int ndAnalyticsErrorCode, BindingInfo binding){
								updateLoading(false);
								if(ndAnalyticsErrorCode == 0) {
									addBinding(binding);
								} else {
									MessageBus.popPage(null);
									ToastUtil.showError(this, getContext(), ndAnalyticsErrorCode);
								}
							}
							
							@Override
							public void callback(int errorCode, Object data) {
								onBindingResult(errorCode, (BindingInfo)data);
							}
						};
						
						addGlobalRequest(callback);
						updateLoading(false);
						AccountService.getInstance().bindAccount(platform.getId(), query, getContext(), callback);
						updateLoading(true);
					} else {
						submitAuthQuery(query);
					}
				} catch(MalformedURLException e) {
					// A malformed URL is only logged; true is still returned, loading stays
					// stopped and the page stays open.
					e.printStackTrace();
				}
				return true;
			} else {
				// Any other URL loads normally.
				return false;
			} 
		}
	}
	
	class BindChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView web, String url, String message, final JsResult result) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			alert.setMessage(message).setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(false).create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView web, String url, String s1, final JsResult result) {
			android.app.AlertDialog.Builder confirm = new android.app.AlertDialog.Builder(getContext());
			confirm.setMessage(s1);
			confirm.setPositiveButton(android.R.string.ok, new android.app.AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			confirm.setNeutralButton(android.R.string.cancel, new android.app.AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			confirm.setCancelable(false);
			android.app.AlertDialog dialog = confirm.show();
			dialog.setCanceledOnTouchOutside(false);
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The bar is visible for progress 0 to 99 and hidden at 100 or any other value.
			if(progress >= 0 && progress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onCloseWindow(WebView window) {
			// A page that closes its window closes this page.
			MessageBus.popPage(null);
		}
		
		private BindChromeClient() {
			
		}
	}
}
