/*
 * Page where the user types and confirms a new password for an account handed over by another
 * page. notifyPasswordChanged stores the account in bundle 10004 and shows page 4006; when data
 * loads successfully, loadAccount reads that bundle once and unregisters it. Pressing submit
 * checks the password rules and the match, then calls AccountService.resetPassword and shows a
 * toast for the outcome.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.internal.account.ResourceIds.LayoutIds;
import com.nd.commplatform.internal.account.ResourceIds.StringIds;
import com.nd.commplatform.internal.account.ResourceIds.ViewIds;
import com.nd.commplatform.widget.BasePage;

public class PasswordChangePage extends BasePage {

	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private View submitButton;

	/**
	 * Null until loadAccount finds bundle 10004; it is sent as-is to resetPassword.
	 */
	private String account;

	public PasswordChangePage(Context context){
		super(context);
	}

	/**
	 * The bundle key 10004 must match the one loadAccount reads, or the new page gets no account.
	 */
	public static void notifyPasswordChanged(String account) {
		final DataBundle args = new DataBundle(10004);
		args.setAttribute("account", account);
		MessageBus.showPageWithFlag(4006, false, args);
	}

	private void submitPassword() {
		String password = newPasswordInput.getText().toString();
		// The rule check comes first, so an illegal password reports that even if the confirmation
		// differs.
		if (!DateUtils.isValidPassword(password)) {
			ToastUtil.showMessage(getContext(),
					StringIds.NDUI_INPUT_ILLEGAL_PASSWORD);
		} else if (password.compareTo(confirmPasswordInput.getText().toString()) != 0) {
			ToastUtil.showMessage(getContext(),
					StringIds.NDUI_INPUT_DIFFERENT_PASSWORD);
		} else {
			// The button stays disabled until the callback runs, which blocks a second submit
			// during the request.
			submitButton.setEnabled(false);
			ResultCallback processor = new ResultCallback() {

				public void handleResult(int result, String account) {
					submitButton.setEnabled(true);
					updateLoading(false);
					switch (result) {
					case 0:
						ToastUtil.showMessage(getContext(),
								StringIds.NDUI_MODIFY_PWD_SUCCESS);
						// Success closes this page; failures keep it open for another try.
						MessageBus.popPage(null); 
						break;
					default:
						// A non-null message from the server is shown as text; otherwise the code
						// is mapped through showError.
						if( null != account ){
							ToastUtil.showMessage(getContext(), account);
						}else{
							ToastUtil.showError(this, getContext(), result);
						}
						break;
					}
				}
				@Override
				public void callback(int arg0, Object arg1) {
					// The callback's object must be a String or null for this cast to succeed.
					String param = (String) arg1;
					handleResult(arg0, param);
				}

			};
			addGlobalRequest(processor);
			updateLoading(true);
			// resetPassword receives the account from the bundle, not from any field on this page.
			AccountService.getInstance().resetPassword(account, password,
					getContext(), processor);
		}
	}

	private void loadAccount() {
		DataBundle pageBundle = MessageBus
				.getPage(10004);
		if (pageBundle != null) {
			account = (String) pageBundle.getAttribute("account");
			// Unregistering means the account is consumed once; a later load without a new bundle
			// keeps the old value.
			MessageBus.unregisterPage(pageBundle);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(LayoutIds.NDUI_PAGE_MODIFY_PASSWORD, null);
	}

	@Override
	public BasePage setPageId(int pageId) {
		return super.setPageId(pageId);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = getContext().getString(StringIds.NDUI_TITLE_MODIFY_PWD);
		dirty = false;
		subtitle = "";
		clickListener = null;
		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View rootLayout) {
		newPasswordInput = (EditText)rootLayout.findViewById(ViewIds.new_password);
		confirmPasswordInput = (EditText)rootLayout.findViewById(ViewIds.new_password_confirm);
		submitButton = rootLayout.findViewById(ViewIds.commit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPassword();
			}
		});
	}

	@Override
	protected void onDataLoaded(boolean success, int resultCode) {
		clearFocus();
		if (success) {
			loadAccount();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
