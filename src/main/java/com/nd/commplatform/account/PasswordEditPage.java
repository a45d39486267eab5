/*
 * Collects a new password twice and, if both entries match and pass DateUtils.isValidPassword,
 * sends it through AccountService.changePassword. prepare sets the base page flags and installs
 * SavePasswordClickListener as the page's clickListener. onViewCreated binds the two inputs that
 * the listener later reads. When the call returns with code 0, the callback enables payment,
 * clears the update check, shows a success toast and pops the page; any other code is shown as an
 * error.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

public class PasswordEditPage extends BasePage {
	/**
	 * Key handed to replaceRequest for the password save call.
	 */
	private static final int UPDATE_PASSWORD = 1;
	/**
	 * Both inputs stay null until onViewCreated binds them, so the save listener depends on the
	 * view having been created first.
	 */
	protected EditText passwordInput;
	protected EditText confirmInput;

	@Override
	protected View createView(final LayoutInflater inflator) {
		return inflator.inflate(Res.layout.password_edit_page, null);
	}

	@Override
	protected void onViewCreated(final View view) {
		this.passwordInput = (EditText) view.findViewById(Res.id.password_input);
		this.confirmInput = (EditText) view.findViewById(Res.id.confirm_input);
	}

	@Override
	protected void onDataLoaded(final boolean success, final int errorCode) {
	}

	@Override
	protected void prepare() {
		this.cancelable = true;
		this.reloadable = true;
		this.label = this.getContext().getString(Res.string.password_edit_title);
		this.dirty = true;
		this.subtitle = this.getContext().getString(Res.string.password_edit_save);
		// This listener runs the whole validate-and-save flow.
		this.clickListener = new SavePasswordClickListener();
		this.animated = false;
		this.scrollable = true;
	}

	public PasswordEditPage(Context context) {
		super(context);
	}

	class SavePasswordClickListener implements View.OnClickListener {
		private SavePasswordClickListener() {
		}

		public void onClick(final View view) {
			String password = PasswordEditPage.this.passwordInput.getText()
					.toString();
			if (password == null) {
				password = "";
			}
			String confirm = PasswordEditPage.this.confirmInput.getText()
					.toString();
			if (confirm == null) {
				confirm = "";
			}
			// The match test runs before the validity test, so two different entries report
			// password_mismatch even if both would also fail validation. Only the confirm text
			// reaches the service, which is safe only because it has already been shown to equal
			// the first entry.
			if (!confirm.equals(password)) {
				ToastUtil.showMessage(PasswordEditPage.this.getContext(),
						Res.string.password_mismatch);
			} else if (!DateUtils.isValidPassword(confirm)) {
				ToastUtil.showMessage(PasswordEditPage.this.getContext(),
						Res.string.password_invalid);
			} else {
				// Whatever the result, the callback turns loading off before acting on errorCode.
				final ResultCallback callback = new ResultCallback() {
					@Override
					public void callback(final int errorCode, final Object data) {
						PasswordEditPage.this.updateLoading(false);
						if (errorCode == 0) {
							AccountService.getInstance().setPaymentEnabled(
									true);
							AccountService.getInstance().setUpdateCheck(false,
									PasswordEditPage.this.getContext());
							ToastUtil.showMessage(
									PasswordEditPage.this.getContext(),
									Res.string.password_set_success);
							MessageBus.popPage((DataBundle) null);
						} else {
							ToastUtil.showError(this,
									PasswordEditPage.this.getContext(),
									errorCode);
						}
					}
				};
				// Loading is turned off, the callback is registered under UPDATE_PASSWORD, and
				// loading is turned back on only then, just before the request is issued.
				PasswordEditPage.this.updateLoading(false);
				PasswordEditPage.this.replaceRequest(UPDATE_PASSWORD, callback,
						true);
				PasswordEditPage.this.updateLoading(true);
				// No old password is collected on this page; changePassword receives null for it.
				String oldPwd = null;
				AccountService.getInstance().changePassword(oldPwd, confirm, PasswordEditPage.this.getContext(), callback);
			}
		}
	}
}
