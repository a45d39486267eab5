/*
 * Passes a message to a tips page through bundle 10003: showTips stores the text and shows page
 * 4007. On a successful load the page reads "tips", unregisters the bundle so the text is used
 * once, and shows it with the current user name. The action and close buttons both pop the page.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.widget.BasePage;

public class TipsPage extends BasePage {

	private String tips;
	private TextView tipsView;
	private TextView infoView;


	public TipsPage(Context context) {
		super(context);
	}

	public static void showTips(String tips) {
		DataBundle page = new DataBundle(10003);
		page.setAttribute("tips", tips);
		MessageBus.showPageWithFlag(4007, false, page);
	}

	private void loadTips() {
		DataBundle page = MessageBus.getPage(10003);
		// Without the bundle, tips keeps its previous value, which starts as null, and that is
		// what gets shown.
		if (page != null) {
			tips = (String) page.getAttribute("tips");
			MessageBus.unregisterPage(page);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.nd_page_tips, null);
	}

	@Override
	protected void prepare() {
		cancelable = false;
		reloadable = false;
		label = null;
		dirty = false;
		animated = false;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View contentView) {
		findViewById(R.id.nd_action).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						MessageBus.popPage(null);
					}
				});

		findViewById(R.id.nd_tips_close).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						MessageBus.popPage(null);
					}
				});
		tipsView = (TextView) findViewById(R.id.nd_tips);
		infoView = (TextView) findViewById(R.id.nd_info);

	}

	@Override
	protected void onDataLoaded(boolean success, int requestId) {
		// Focus is cleared whether or not the load succeeded.
		clearFocus();
		if (success) {
			loadTips();
			tipsView.setText(tips);
			infoView.setText(getContext().getString(R.string.nd_show_tips_info,
					AccountService.getInstance().getUserName()));
		}
	}
}
