/*
 * Shows a game-zone web page in a WebView. The page address carries the session, client and game
 * ids and is built once in onCreate. initViews loads the page when a network is available and
 * otherwise shows an error layout whose retry button runs initViews again. The WebViewClient
 * switches between the loading layout and the content, and changes the title depending on whether
 * the current URL is the game-zone page. Tel, mailto and .apk links are sent to other apps.
 */
package com.bridetra.platform.account2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.AppContext;
import com.bridetra.platform.net.NetworkUtils;
import com.bridetra.platform.login.LoginServiceImpl;
import com.bridetra.platform.p.DeviceInfo;
import com.bridetra.platform.p.ResourceUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Vertical game zone
 */
public class PrefectureWebActivity extends BaseActivity {

	private TextView titleView;
	private ImageView closeImage;
	private WebView webView;

	private LinearLayout errorLayout;
	private LinearLayout loadingLayout;

	private Handler handler;
	private FrameLayout contentFrame;

	private String pageUrl;

	/**
	 * Closes the page when the close button is clicked
	 */
	private OnClickListener closeListener = new OnClickListener() {
		public void onClick(View v) {
			PrefectureWebActivity.this.finish();
		}
	};

	/**
	 * Initializes the views and listeners, then loads the page if a
	 * network is available
	 */
	private void initViews() {
		handler = new Handler();
		// initViews runs again on every retry and registers this activity again each time.
		// onDestroy unregisters it.
		ActivityStack.getInstance().registerActivity(this);
		loadingLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(
				this, "dk_layout_progress_prefecture"));
		contentFrame = (FrameLayout) findViewById(ResourceUtil.getViewId(this,
				"bookstore_contentview"));
		showLoading();

		// Set the view controls
		titleView = (TextView) findViewById(ResourceUtil.getViewId(this,
				"dk_tv_title"));
		closeImage = (ImageView) findViewById(ResourceUtil.getViewId(this,
				"dk_payment_iv_close"));
		webView = (WebView) findViewById(ResourceUtil.getViewId(this,
				"dk_web_view_prefecture"));
		errorLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this,
				"dk_layout_net_error"));

		// JavaScript is enabled before any page is loaded, so the first page can run scripts.
		webView.getSettings().setJavaScriptEnabled(true);

		closeImage.setOnClickListener(closeListener);

		titleView.setText(String.format(getString(ResourceUtil.getStringId(
				PrefectureWebActivity.this, "dk_prefecture_game_title")),
				DeviceInfo.getAppName(PrefectureWebActivity.this)));

		/**
		 * The first time to determine whether there is a network
		 * connection before loading, if not shown is not connected,
		 * after the reconnection can also be refreshed to display the
		 * content of the text
		 */
		if (!NetworkUtils.isNetworkAvailable()) {
			// The network is only checked here. If it returns while the error layout is showing,
			// the user has to press retry to load the page.
			showNetError();
		} else {
			setupWebView();
		}
	}

	/**
	 * To determine the content of the access to originality zone or
	 * elsewhere interface, because to determine the different
	 * navigation navigation to levels
	 */
	private boolean isPrefectureUrl(String url) {
		String searchStr = "sdks?id=";
		return url.contains(searchStr);
	}

	/**
	 * Initialize WebView event
	 */
	private void setupWebView() {
		// The page corresponding to the navigation address of the web page
		webView.loadUrl(pageUrl);
		errorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);

		// Register the fast charge JS bridge
		webView.addJavascriptInterface(new FastChargeJsBridge(),
				"DkPrefectureFastChargeJSBridge");

		// Set the page loading event callback method
		webView.setWebViewClient(new WebViewClient() {
			/**
			 * Control webview this web page access in interior, or call
			 * external URI to access, like the common Browser
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// If the URL can't be parsed, file stays empty and only the scheme checks apply.
				// For example, "tel:123" fails in java.net.URL but still matches "tel:".
				URL u = null;
				String file = "";
				try {
					u = new URL(url);
					file = u.getPath();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				// mail, phone and .apk links are handed to other apps
				if (url.startsWith("mailto:") || url.startsWith("tel:")
						|| file.endsWith(".apk")) {
					// Dial links open the dialer, mail links open a chooser with an empty title,
					// and any other matched link (a path ending in .apk) is opened with
					// ACTION_VIEW.
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse(url));
						startActivity(intent);
					} else if (url.startsWith("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse(url));
						startActivity(Intent.createChooser(intent, ""));
					} else {
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				} else {
					// Every other link loads in this same WebView, and the method always returns
					// true, so the WebView never handles a link by itself.
					view.loadUrl(url);
				}
				return true;
			}

			/**
			 * After the loaded page will callback: called when finished
			 * loading URL, url for page address
			 */
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The loading layout is hidden on every finished page, including pages that failed
				// to load.
				showContent();
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			/**
			 * Shows the loading layout and sets the title depending on
			 * whether the game zone page itself is loading
			 */
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
				// The game-zone title is shown only when the URL equals pageUrl exactly. Any other
				// address, including one that differs only in its fragment, gets the generic
				// title.
				if (!pageUrl.equals(url)) {
					titleView.setText(ResourceUtil.getStringId(
							PrefectureWebActivity.this,
							"dk_prefecture_other_title"));
				} else {
					titleView.setText(String
							.format(getString(ResourceUtil.getStringId(
									PrefectureWebActivity.this,
									"dk_prefecture_game_title")),
									DeviceInfo
											.getAppName(PrefectureWebActivity.this)));

				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				/**
				 * Pages with an invalid certificate are not loaded
				 */
				handler.cancel();
			}
		});

	}

	/**
	 * Shows the network error layout with a retry button
	 */
	private void showNetError() {
		// Provide re-connection button when connection fails
		Button retryButton = (Button) findViewById(ResourceUtil.getViewId(
				PrefectureWebActivity.this, "dk_btn_prefecture_retry"));

		// Hides the WebView but leaves the loading layout that initViews already showed as it is.
		errorLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		retryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				initViews();
			}
		});

	}

	/**
	 * Builds the URL of the game zone page
	 */
	private String buildPageUrl() {
		// The game id is added twice: once as a query parameter and once in the "#sdks?id="
		// fragment. The session id is read when this is called, so pageUrl keeps the session that
		// was active in onCreate.
		return "http://api.sdkvendor.example/agame/?fr=sdkvendor_wapgame_sdk&pageid=Oxos2yrt&usid="
				+ LoginServiceImpl.getInstance().getSessionId()
				+ "&clientid="
				+ AppContext.getInstance().getConfig()
						.getClientId()
			+ "&gameid="
			+ AppContext.getInstance().getConfig().getGameId()
			+ "#sdks?id="
			+ AppContext.getInstance().getConfig().getGameId();
	}

	/**
	 * Display loading layout
	 */
	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		contentFrame.setVisibility(View.GONE);
	}

	/**
	 * Display content
	 */
	private void showContent() {
		loadingLayout.setVisibility(View.GONE);
		contentFrame.setVisibility(View.VISIBLE);
	}

	// ##################### Override function
	// #####################

	/**
	 * Overridden onCreate function
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(PrefectureWebActivity.this,
				"dk_user_prefecture_web"));
		// pageUrl must be set before initViews, because setupWebView and onPageStarted read it.
		pageUrl = buildPageUrl();
		initViews();
	}

	/**
	 * Overridden onDestroy function
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the stack that initViews registered it with.
		ActivityStack.getInstance().unregisterActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds AppContext from the application context when its stored context is null.
		if(AppContext.getInstance().getContext() ==null){
			AppContext.getInstance().init(getApplicationContext());
		}
	}

	class FastChargeJsBridge {}
	
}
