package com.apk.tw.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for the apk.tw SDK's web dialog (not served): a dialog with a close button
 * (android.R.id.closeButton) over a WebView that opens the given page and tells the UpdateView of
 * each page it finishes loading.
 */
public class CustomDialog extends Dialog {
	private final WebView mWebView;
	private UpdateView mUpdateView;

	public interface UpdateView {
		void payfinish(WebView wv, String url, CustomDialog cd);

		void close(CustomDialog d);
	}

	public CustomDialog(Activity activity, String url, int theme) {
		super(activity, theme);
		Button close = new Button(activity);
		close.setId(android.R.id.closeButton);
		close.setText("X");
		close.setOnClickListener(v -> {
			if (mUpdateView != null)
				mUpdateView.close(this);
			else
				dismiss();
		});
		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				if (mUpdateView != null)
					mUpdateView.payfinish(view, pageUrl, CustomDialog.this);
			}
		});
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(close);
		layout.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		mWebView.loadUrl(url);
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void setUpdateView(UpdateView updateView) {
		mUpdateView = updateView;
	}

	public void setBackgroundColorTransparent() {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
