/*
 * Logs the user in through a third-party platform's OAuth page, shown in an embedded WebView. When
 * data loads, the platform is read from the bundle of page 4002, requestUserInfo fetches an
 * AuthInfo, and its login URL is loaded. OAuthWebClient checks each page start for the callback
 * URL; when it appears, loading stops and the URL's query or fragment is sent to requestOAuth,
 * whose success stores the profile and goes back. ChromeClient turns script alerts and confirms
 * into dialogs and drives the progress bar.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.AuthInfo;
import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

import java.net.MalformedURLException;
import java.net.URL;

public class WebLoginPage extends BasePage {
	private PlatformInfo platform;
	private AuthInfo authInfo;

	private WebView webView;
	private WebViewClient webViewClient;
	private ProgressBar progressBar;

	/**
	 * Script dialogs cannot be cancelled and ignore outside touches, so each JsResult is settled
	 * only by a button press, and the page's script waits until then.
	 */
	class ChromeClient extends WebChromeClient {
		private ChromeClient() {
		}

		@Override
		public void onCloseWindow(WebView window) {
			MessageBus.popPage(null);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).show().setCanceledOnTouchOutside(false);

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

			AlertDialog.Builder b = new AlertDialog.Builder(getContext());

			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			b.setNeutralButton(android.R.string.cancel, new AlertDialog.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			b.setCancelable(false);
			b.show().setCanceledOnTouchOutside(false);
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The bar is visible only for progress from 0 to 99; for example, 45 shows it and 100
			// hides it.
			if (progress < 0 || progress >= 100)
				progressBar.setVisibility(View.GONE);
			else
				progressBar.setVisibility(View.VISIBLE);
		}

	}

	class OAuthWebClient extends WebViewClient {
		private OAuthWebClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			view.requestFocus();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Checking at page start lets handleRedirect stop loading as soon as the callback URL
			// begins to load.
			handleRedirect(view, url);
		}

		// Catches the OAuth callback and logs in with the returned query
		private boolean handleRedirect(WebView view, String url) {
			boolean redirected = false;

			// A URL counts as the callback when it starts with the redirect URL from AuthInfo, or
			// when it contains oauth_verifier or access_token anywhere. authInfo is assigned
			// before the login URL is loaded, so it is set by the time pages start.
			if (url.startsWith(authInfo.getRedirectUrl())
					|| url.indexOf("oauth_verifier") >= 0 || url.indexOf("access_token") >= 0) {
				webView.stopLoading();
				// A URL containing both "error=" and "denied" is treated as a refused login and
				// closes the page without sending a request.
				if (url.indexOf("error=") >= 0 && url.indexOf("denied") >= 0) {
					MessageBus.popPage(null);
					redirected = true;
				} else {
					try {
						URL parsedUrl = new URL(url);
						String query = parsedUrl.getQuery();
						// A callback URL with no query sends its fragment, or else an empty string,
						// never null.
						if (TextUtils.isEmpty(query)) {
							// For example, a callback ending in "#access_token=abc" has no query,
							// so "access_token=abc" is what gets sent.
							query = parsedUrl.getRef();
						}
						query = TextUtils.isEmpty(query) ? "" : query;

						ResultCallback resultCallback = new ResultCallback() {

							public void onResult(int ret, BindingInfo object) {
								updateLoading(false);
								TaskRunner.setBinding(false);

								// On success the profile is stored and the page goes back only
								// when a channel id is set; with an empty channel id nothing more
								// happens. Any failure pops the page and shows an error chosen by
								// the return code.
								if (0 == ret) {
									String channelId = AccountService.getInstance().getChannelId();
									if (channelId != null && channelId.length() > 0) {
										ErrorLogger.putResult(1, 0);

										new PlatformConfigStore(getContext()).recordUsage(getContext(),
												String.valueOf(object.getCode()));
										UserInfoManager.getInstance().setProfile(object);
										MessageBus.goBack();
									}
								} else {
									MessageBus.popPage(null);
									ToastUtil.showError(this, getContext(), ret);
								}
							}

							@Override
							public void callback(int ret, Object object) {
								onResult(ret, (BindingInfo) object);
							}
						};
						addGlobalRequest(resultCallback);

						updateLoading(false);
						AccountService.getInstance().requestOAuth(platform.getId(), query, getContext(), resultCallback);
						updateLoading(true);

					} catch (MalformedURLException e) {
						// A URL that cannot be parsed is only logged, and redirected is still set
						// to true.
						e.printStackTrace();
					}
					redirected = true;
				}
			}

			return redirected;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Pages with certificate errors are not loaded
			handler.cancel();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// On a load error the whole page content, WebView included, is replaced by the error
			// layout filling the parent, and the WebView's error description is shown in it.
			removeAllViews();
			addView(LayoutInflater.from(getContext()).inflate(Res.LayoutRes.web_load_error, null),
					new LinearLayout.LayoutParams(-1, -1));
			((TextView) findViewById(Res.IdRes.error_text)).setText(description);
		}
	}

	public WebLoginPage(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(Res.LayoutRes.web_login, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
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
		progressBar = (ProgressBar) view.findViewById(Res.IdRes.progress_bar);
		LinearLayout container = (LinearLayout) findViewById(Res.IdRes.web_container);
		
		// The WebView is created in code and added to web_container at full width and height.
		// JavaScript is enabled, which the ChromeClient alert and confirm handlers need in order
		// to receive anything.
		webView = new WebView(getContext());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(0xffffffff);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(0);
		container.addView(webView, new LinearLayout.LayoutParams(-1, -1));
		
		// Every state change clears the WebView cache, disk files included.
		setStateListener(new StateListener() {

			@Override
			public void onState(int to) {
				webView.clearCache(true);
			}
		});
	}

	@Override
	protected void onDataLoaded(boolean dataLoaded, int state) {
		// Clearing form data on each load stops previously typed form entries from being offered
		// again.
		webView.clearFormData();
		if (webView != null) {
			webView.requestFocus();
		}
		
		if (dataLoaded) {			
			webViewClient = new OAuthWebClient();
			webView.setWebViewClient(webViewClient);
			// Downloads are not handled in the WebView; the URL is handed to whatever activity
			// handles ACTION_VIEW for it.
			webView.setDownloadListener(new DownloadListener() {
				
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition,
						String mimetype, long contentLength) {
					Uri uri = Uri.parse(url);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					
					webView.getContext().startActivity(i);
				}
			});
			webView.setWebChromeClient(new ChromeClient());

			// The platform comes from the bundle registered under page 4002 and must be present,
			// because getId is called on it straight away; the title label is formatted with the
			// platform name.
			platform = (PlatformInfo) MessageBus.getPage(4002).getAttribute("platform");
			String platformId = platform.getId();
			label = getContext().getString(Res.StringRes.platform_login_title, platform.getName());
			
			notifyStart();

			ResultCallback resultCallback = new ResultCallback() {
				public void onResult(int ret, AuthInfo object) {
					updateLoading(false);

					// Only a successful reply sets authInfo and loads the login URL; on failure
					// the page stays empty and an error toast is shown.
					if (ret == 0) {
						authInfo = object;
						String url = object.getLoginUrl();
						webView.loadUrl(url);
					} else {
						ToastUtil.showError(this, getContext(), ret);
					}
				}

				@Override
				public void callback(int ret, Object object) {
					onResult(ret, (AuthInfo) object);
				}
			};
			addGlobalRequest(resultCallback);

			updateLoading(false);
			AccountService.getInstance().requestUserInfo(getContext(), platformId, resultCallback);
			updateLoading(true);
		}
	}
}
