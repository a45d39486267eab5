/*
 * Shows a single text line as the page body. It starts the saved-account login only when the page
 * is loaded with forceReload set.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.account.MessageBus;
import com.nd.commplatform.account.core.ResourceIds;

/**
 * Built-in tab page while no full page can be shown: on its first load it logs in with the saved
 * account (MessageBus.loginFromDialog), showing the loading state until the login answers.
 */
public class AutoLoginWidget extends BasePage {

	public AutoLoginWidget(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		TextView text = new TextView(getContext());
		text.setText(ResourceIds.StringRes.autoLoginText);
		return text;
	}

	@Override
	protected void prepare() {
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onDataLoaded(boolean forceReload, int state) {
		// A plain reload, such as the reload(false, ...) that WidgetHost.showWidget makes, leaves
		// only the text on screen; the login starts only on a forced reload.
		if (forceReload) {
			MessageBus.loginFromDialog(this);
		}
	}
}
