/*
 * Shows a tweet page with the given text already filled in. The page opens in a WebView that is
 * the content of a dialog. pushTweet can be called from any thread and builds and shows the dialog
 * on the UI thread of PawAndroid.mActivity.
 */
package android.paw.appuser;

import android.app.Dialog;
import android.content.Context;
import android.paw.PawAndroid;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shares a text on Twitter in a web page inside a dialog. The text comes already URL-encoded
 * from PawAndroid.pushMessegeToTwitter.
 */
public class TwitterShareDialog extends Dialog {
	public static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";

	public TwitterShareDialog(Context context, String text) {
		super(context);
		setTitle("Twitter");
		WebView webView = new WebView(context);
		// With a plain WebViewClient set, links the page follows load inside this WebView instead
		// of opening a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// The text is added to the URL exactly as given, so an unencoded '&' or '#' in it would
		// end the text early.
		webView.loadUrl(TWEET_URL + text);
		setContentView(webView);
	}

	public static void pushTweet(final String text) {
		// Dialogs and WebViews must be created on the UI thread, and mActivity must already be set
		// when this runs.
		PawAndroid.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new TwitterShareDialog(PawAndroid.mActivity, text).show();
			}
		});
	}
}
