package com.nd.commplatform.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The friends window of the user center: a dialog with the web page for the app. A login started
 * from it (MessageBus.loginFromView) clears the page's address when the login fails.
 */
public class FriendWebDialog extends Dialog {
	private final WebView webView;
	private final ProgressBar progress;
	private int loadCount;

	public FriendWebDialog(Activity activity, String url) {
		super(activity);
		FrameLayout frame = new FrameLayout(activity);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		frame.addView(webView);
		progress = new ProgressBar(activity);
		progress.setVisibility(View.GONE);
		frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		setContentView(frame);
		webView.loadUrl(url);
	}

	public static void openWithAppId(String appId) {
		Activity activity = MessageBus.getCurrentActivity();
		if (activity != null) {
			new FriendWebDialog(activity, ServiceType.userCenterUrl + "?AppId=" + appId + "&SessionId="
					+ AccountService.getInstance().getSessionToken()).show();
		}
	}

	public void clearUrl() {
		webView.loadUrl("about:blank");
	}

	public void updateLoading(boolean loading) {
		loadCount = Math.max(0, loadCount + (loading ? 1 : -1));
		progress.setVisibility(loadCount > 0 ? View.VISIBLE : View.GONE);
	}
}
