/*
 * Lets the user bind an account name and secret to one third-party platform, or update an existing
 * binding for it. The platform and the list of already bound accounts arrive in the DataBundle
 * registered under 4004, read in onDataLoaded; submitting needs that data first, because
 * findBinding and both submit paths use selectedPlatform. SubmitClickListener calls bindNewAccount
 * when the list holds no binding for the platform and updateAccount otherwise. On success either
 * path records the binding in the received list, shows a confirmation dialog and pops the page
 * once that dialog is dismissed.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.core.account.ResourceIds.StringRes;
import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

public class PlatformBindPage extends BasePage {

	protected EditText nameInput;
	protected EditText secretInput;
	private TextView statusLabel;
	private PlatformInfo selectedPlatform;
	private List bindedAccounts;

	public PlatformBindPage(Context context) {
		super(context);
	}

	private void showPlatform(PlatformInfo item) {
		if (item != null) {
			label = getContext().getString(StringRes.platform_bind_title_format,
					item.getName());
			notifyStart();
		}
	}

	/**
	 * Returns the first entry of bindedAccounts whose numeric code, turned into a string, equals
	 * the platform id ignoring case; for example code 12 matches id "12". A null or empty list
	 * gives null, and the platform itself must not be null.
	 */
	private BindingInfo findBinding(PlatformInfo info) {
		String infoId = info.getId();
		
		int bindCount;
		if (this.bindedAccounts != null
				&& (bindCount = this.bindedAccounts.size()) != 0) {
			for (int i = 0; i < bindCount; i++) {
				if (String
						.valueOf(((BindingInfo) bindedAccounts.get(i)).getCode())
						.equalsIgnoreCase(infoId)) {
					return (BindingInfo) bindedAccounts.get(i);
				}
			}
			return null;
		} else {
			return null;
		}
	}

	private void bindNewAccount() {
		final String name = this.nameInput.getText().toString();
		final String secret = this.secretInput.getText().toString();
		// The name is checked before the secret, so with both empty only the name-required message
		// shows and no request is sent.
		if (TextUtils.isEmpty(name)) {
			ToastUtil
					.showMessage(this.getContext(), StringRes.name_required);
		} else if (TextUtils.isEmpty(secret)) {
			ToastUtil
					.showMessage(this.getContext(), StringRes.secret_required);
		} else {

			final ResultCallback bindResult = new ResultCallback() {

				@Override
				public void callback(int code, Object r) {

					updateLoading(false);

					// On success the binding is added to the in-memory list so later findBinding
					// calls treat the platform as bound; parseInt requires the platform id to be a
					// decimal number.
					if (code == 0) {
						BindingInfo info = new BindingInfo();
						info.setCode(Integer.parseInt(selectedPlatform.getId()));
						info.setMessage(nameInput.getText().toString());
						bindedAccounts.add(info);

						String message = getContext().getString(
								StringRes.bind_success_format,
								selectedPlatform.getName(),
								nameInput.getText().toString(),
								AccountService.getInstance().getNickName());
						AlertDialog.Builder b = new AlertDialog.Builder(
								getContext());
						b.setMessage(message);
						b.setPositiveButton(
								StringRes.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										dialog.cancel();
									}
								});
						// The OK button cancels the dialog, so both it and any other cancel end in
						// popPage, while setCanceledOnTouchOutside(false) keeps outside taps from
						// closing it.
						b.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								MessageBus.popPage((DataBundle) null);
							}
						});
						b.show().setCanceledOnTouchOutside(false);
					} else {
						ToastUtil.showError(this, getContext(), code);
					}
				}
			};

			// The loading state is cleared before the callback replaces request 1 and is set again
			// only once the service call is issued; the callback clears it when a result arrives.
			updateLoading(false);
			replaceRequest(1, bindResult, true);

			updateLoading(true);
			AccountService.getInstance().bindPlatformAccount(
					selectedPlatform.getId(), name, secret, getContext(),
					bindResult);
		}
	}

	private void updateAccount() {
		final String name = this.nameInput.getText().toString();
		final String secret = this.secretInput.getText().toString();

		final ResultCallback registerResult = new ResultCallback() {

			// With code 0 only a result r of 1 counts as success; any other value shows the
			// bind-failed message, and a non-zero code shows the error for that code.
			public void onResult(int code, Integer r) {
				updateLoading(false);
				if (code == 0) {
					if (r == 1) {
						// add the new account to memory list if this platform
						// isn't binded before
						BindingInfo matchedPlatform = findBinding(selectedPlatform);
						// A platform with no binding gets a new entry; an existing one, such as a
						// disabled binding reopened from the platform list, is updated in place
						// with the trimmed name and marked enabled.
						if (matchedPlatform == null) {
							BindingInfo info = new BindingInfo();
							info.setCode(Integer.parseInt(selectedPlatform
									.getId()));
							info.setMessage(nameInput.getText().toString());
							bindedAccounts.add(info);
						} else {
							matchedPlatform.setMessage(nameInput.getText()
									.toString().trim());
							matchedPlatform.setCode(Integer
									.parseInt(selectedPlatform.getId()));
							matchedPlatform.setEnabled(true);
						}

						String message = getContext().getString(
								StringRes.bind_success_format,
								selectedPlatform.getName(),
								nameInput.getText().toString(),
								AccountService.getInstance().getNickName());
						AlertDialog.Builder b = new AlertDialog.Builder(
								getContext());
						b.setMessage(message);
						b.setPositiveButton(
								StringRes.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										dialog.cancel();
									}
								});
						b.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								MessageBus.popPage((DataBundle) null);
							}
						});
						b.show().setCanceledOnTouchOutside(false);
					} else {
						ToastUtil.showMessage(getContext(),
										StringRes.bind_failed);
					}
				} else {
					ToastUtil.showError(this, getContext(),
							code);
				}
			}

			@Override
			public void callback(int code, Object r) {
				onResult(code, (Integer) r);
			}

		};

		updateLoading(false);
		replaceRequest(1, registerResult, true);

		updateLoading(true);
		AccountService.getInstance().requestRegister(getContext(),
				selectedPlatform.getId(), null, name, secret, false,
				registerResult);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutRes.platform_bind, null);
	}

	@Override
	public BasePage setPageId(int pageId) {
		InputUtil.attachSuggestions(nameInput);
		return super.setPageId(pageId);
	}

	@Override
	protected void prepare() {
		this.cancelable = true;
		this.reloadable = true;
		this.label = getContext().getString(
				ResourceIds.StringRes.platform_bind_title);
		this.dirty = true;
		this.subtitle = getContext().getString(StringRes.submit);
		// Setting SubmitClickListener here is what lets the submit action reach bindNewAccount or
		// updateAccount.
		this.clickListener = new SubmitClickListener();
		this.animated = false;
		this.scrollable = true;
	}

	@Override
	protected void onViewCreated(View view) {

		this.nameInput = (EditText) view.findViewById(ResourceIds.IdRes.name_input);
		InputUtil.attachSuggestions(nameInput);
		this.secretInput = (EditText) view.findViewById(ResourceIds.IdRes.secret_input);
		this.statusLabel = (TextView) view.findViewById(ResourceIds.IdRes.status_label);
		// The hint stays hidden until onDataLoaded has a platform name to put in it.
		this.statusLabel.setVisibility(View.GONE);

	}

	class SubmitClickListener implements View.OnClickListener {

		private SubmitClickListener() {}

		@Override
		public void onClick(View v) {
			// The path is chosen by findBinding at click time, so a binding added by an earlier
			// successful submit sends the next submit to updateAccount.
			if (PlatformBindPage.this.findBinding(PlatformBindPage.this.selectedPlatform) == null) {
				PlatformBindPage.this.bindNewAccount();
			} else {
				PlatformBindPage.this.updateAccount();
			}
		}
	}

	@Override
	protected void onDataLoaded(boolean hasData, int errorCode) {
		if (hasData) {
			DataBundle bundle = MessageBus
					.getPage(4004);
			// Without the bundle the method returns, leaving the generic title and the hidden
			// hint.
			if (bundle != null) {
				this.selectedPlatform = (PlatformInfo) bundle
						.getAttribute("platform");
				this.bindedAccounts = (List) bundle.getAttribute("binded");
			} else {
				return;
			}
			this.statusLabel.setText(this.getContext().getString(
					ResourceIds.StringRes.platform_bind_hint_format,
					selectedPlatform.getName()));
			this.statusLabel.setVisibility(View.VISIBLE);
			this.showPlatform(selectedPlatform);
			// The bundle is removed once read, so a later load with data finds nothing and returns
			// early.
			MessageBus.removePage(4004);
		}

	}
}
