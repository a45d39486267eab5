/*
 * Shows a form for an account name and a password, checks the input and asks AccountService to
 * bind that account. prepare sets the page flags and installs SubmitClickListener as the page's
 * click listener. onViewCreated keeps the two input fields that the listener later reads. A
 * successful bind turns off the update check, shows a saved message and pops the page. A failed
 * one shows the error and leaves the form open.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.Res.LayoutIds;
import com.nd.commplatform.account.Res.StringIds;
import com.nd.commplatform.account.Res.ViewIds;
import com.nd.commplatform.widget.BasePage;

public class AccountEditPage extends BasePage{
	
	protected EditText accountInput;
	protected EditText passwordInput;

	public AccountEditPage(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(LayoutIds.account_edit, null);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = getContext().getString(StringIds.account_edit_title);
		dirty = true;
		subtitle = getContext().getString(StringIds.account_edit_action);
		clickListener = new SubmitClickListener();
		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View view) {
		accountInput = (EditText)view.findViewById(ViewIds.account_input);
		passwordInput = (EditText)view.findViewById(ViewIds.password_input);
	}

	@Override
	protected void onDataLoaded(boolean success, int errno) {
		
	}
	
	class SubmitClickListener implements OnClickListener {
		private SubmitClickListener() {
			
		}

		@Override
		public void onClick(View view) {
			String account = accountInput.getText().toString();
			String password = passwordInput.getText().toString();
			// The checks run in a fixed order: account, then empty password, then password format.
			// Only the first failure is shown; for example, an empty account with an empty
			// password shows only account_empty.
			if(account == null || account.length() == 0) {
				ToastUtil.showMessage(getContext(), StringIds.account_empty);
			} else if(password == null || password.length() == 0) {
				ToastUtil.showMessage(getContext(), StringIds.password_empty);
			} else if(!DateUtils.isValidPassword(password)) {
				ToastUtil.showMessage(getContext(), StringIds.password_invalid);
			} else {
				ResultCallback callback = new ResultCallback() {
					@Override
					public void callback(int errorCode, Object result) {
						 // This runs on both outcomes, so the loading state set to true before the
						 // request is cleared whether the bind succeeds or fails.
						 updateLoading(false);
						if(errorCode == 0) {
							// The update check is switched off only after a successful bind, so a
							// failed attempt leaves it as it was.
							AccountService.getInstance().setUpdateCheck(false, AccountEditPage.this.getContext());
							ToastUtil.showMessage(getContext(), StringIds.account_saved);
							MessageBus.popPage(null);
						} 
						else {
							ToastUtil.showError(this, AccountEditPage.this.getContext(), errorCode);
						}
					}
				};
				
				updateLoading(false);
				replaceRequest(1, callback, true);
				updateLoading(true);
				AccountService.getInstance().bindAccount(account, password, getContext(), callback);
			}
		}
	}
}
