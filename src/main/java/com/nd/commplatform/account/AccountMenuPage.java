/*
 * Shows a menu page with a confirm and a cancel button, each of which replaces the current page
 * through MessageBus with another page id; the page has a fixed title and loads no data.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.core.account.ResourceIds.LayoutRes;
import com.nd.commplatform.core.account.ResourceIds.StringRes;
import com.nd.commplatform.widget.BasePage;

public class AccountMenuPage extends BasePage {

	protected View confirmButton, cancelButton;

	public AccountMenuPage(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(LayoutRes.account_menu, null);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;

		label = getContext().getString(StringRes.account_menu_title);
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = false;
		scrollable = true;
	}

	/**
	 * Compares the clicked view by identity with the two buttons stored in onViewCreated: confirm
	 * replaces the page with 1112, cancel with 1107, and any other view does nothing.
	 */
	class ButtonClickListener implements View.OnClickListener {

		private ButtonClickListener() {}

		@Override
		public void onClick(View v) {
			if (v == confirmButton) {
				MessageBus.replacePage(1112, null);
			} else if (v == cancelButton){
				MessageBus.replacePage(1107, null);
			}
		}

	}

	@Override
	protected void onViewCreated(View view) {		
		// One listener instance serves both buttons.
		final ButtonClickListener listener = new ButtonClickListener();

		confirmButton = view.findViewById(ResourceIds.IdRes.confirm_button);		
		confirmButton.setOnClickListener(listener);

		cancelButton = view.findViewById(ResourceIds.IdRes.cancel_button);
		cancelButton.setOnClickListener(listener);
	}

	@Override
	protected void onDataLoaded(boolean hasData, int errorCode) {
	}

}
