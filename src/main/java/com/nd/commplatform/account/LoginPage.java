/*
 * Login screen where the user enters an account name, password and game id. The input is checked
 * locally, then AccountService.loginWithAccountRequest is called with the lower-cased name. When
 * onDataLoaded runs with fromCache true, it refills the fields, shows or hides nextView and, if no
 * name is known yet, asks AccountService.requestPhoneInfo for one. A PlatformInfo taken from the
 * page-4002 bundle, if present, is bound to the account after a successful login. The static
 * savedName links the two requests: it decides the fifth login argument and is cleared on success.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.Res.IdRes;
import com.nd.commplatform.account.Res.LayoutRes;
import com.nd.commplatform.account.Res.StringRes;
import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

public class LoginPage extends BasePage {
	
	/**
	 * Static, so it is shared by all instances of the page. It is set from the phone-info reply
	 * and compared with the typed name at login.
	 */
	private static String savedName;

	protected EditText nameField;
	protected EditText idField;
	protected EditText passwordField;
	protected CheckBox rememberBox;
	protected View forgotButton;
	protected View nextView;
	private PlatformInfo platformEntry;
	
	public LoginPage(Context context) {	
		
		super(context);
	}

	/**
	 * Checks the account name first (a nonzero verifier result means invalid), then the password.
	 * Only the first failure shows a toast.
	 */
	private boolean validateInput(String name, String password, String id) {
	   boolean isValid = false;
		if (AccountNameVerifier.validate(name) != 0	) {
			ToastUtil.showMessage(getContext(), StringRes.invalidAccount);
		} else if (!DateUtils.isValidPassword(password)) {
			ToastUtil.showMessage(this.getContext(), StringRes.invalidPassword);
		} else {
		   isValid = true;
		}
		return isValid;
	}

	private void fetchSavedName() {
		ResultCallback callback = new ResultCallback() {

			public void onResult(int result, String name) {
				updateLoading(false);
				if (result == 0) {
					savedName = name;
					// Fills the field only while it is still empty, so a late reply does not
					// overwrite what the user has typed.
					if (nameField.getText().toString().length() == 0) {
						nameField.setText(name);
					}
				} else {
					ToastUtil.showError(this, getContext(), result);
				}
			}

			@Override
			public void callback(int result, Object obj) {
				onResult(result, (String) obj);
			}

		};

		// Follows the same order as the login request: loading off, callback registered with
		// replaceRequest (slot 1 here, 2 for login), loading on, then the request is sent.
		updateLoading(false);
		replaceRequest(1, callback, true);
		updateLoading(true);

		AccountService.getInstance()
				.requestPhoneInfo(getContext(), callback);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(LayoutRes.loginPage, null);
	}

	@Override
	public BasePage setPageId(int pageId) {
		// nameField is assigned only in onViewCreated, where suggestions are also attached.
		InputUtil.attachSuggestions(nameField);

		return super.setPageId(pageId);
	}
	
	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = getContext().getString(StringRes.loginTitle);
		dirty = true;
		subtitle = getContext().getString(StringRes.loginSubtitle);
		clickListener = new SubmitClickListener();

		animated = false;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View parent) {
		nameField = (EditText) parent.findViewById(IdRes.loginName);
		InputUtil.attachSuggestions(nameField);

		idField = (EditText) parent.findViewById(IdRes.loginGameId);
		idField.setText(AccountService.getInstance().getGameId());

		passwordField = (EditText) parent.findViewById(IdRes.loginPassword);

		rememberBox = (CheckBox) parent.findViewById(IdRes.loginRemember);
		rememberBox.setOnCheckedChangeListener(new RememberListener());

		forgotButton = parent.findViewById(IdRes.loginForgot);
		forgotButton.setOnClickListener(new ForgotClickListener());

		nextView = parent.findViewById(IdRes.loginNext);

		// Clearing savedName means the next onDataLoaded with fromCache true fetches the name
		// again.
		savedName = null;
	}

	@Override
	protected void onDataLoaded(boolean fromCache, int status) {
		
		if (fromCache) {
			nameField.setText(savedName);
			idField.setText(AccountService.getInstance().getGameId());
		    
			String phoneNum = DateUtils
	                .getSubscriberId2(getContext());
			// nextView is visible only when a subscriber id is available and the service reports
			// no unread message.
			if (phoneNum != null && !AccountService.getInstance().hasUnreadMessage() ) {
				nextView.setVisibility(View.VISIBLE);
			} else {
				nextView.setVisibility(View.GONE);
			}
			// Inside this block fromCache is already true, so savedName alone decides whether the
			// phone-info request is sent.
			if ((fromCache) && (savedName == null)) {
				fetchSavedName();
			}

		}

		if (fromCache) {
			// When no bundle is waiting, platformEntry keeps the value it had before.
			DataBundle bundle = MessageBus.getPage(4002);
			if (bundle != null) {
				platformEntry = (PlatformInfo) bundle
						.getAttribute("platform");
			}
		}
		
	}

	class ForgotClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
		    MessageBus.replacePage(1007, null);
		}
	}

	class RememberListener 
			implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(
				CompoundButton button,
				boolean isChecked) {
			// The checkbox state becomes the page's dirty flag, and every change calls
			// notifyStart.
			dirty = isChecked;
			notifyStart();
		}
	}

	class SubmitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			final String userName = nameField.getText().toString();
			final String password = passwordField.getText().toString();
			String gameId = idField.getText().toString();

			if (!validateInput(userName, password, gameId))
				return;

			// The lower-cased name is used for the request, for the savedName comparison and in
			// the binding record. For example, "Alice" is sent as "alice".
			final String lowerName = userName.toLowerCase();

			// An empty game id field falls back to the id stored in AccountService.
			if ((gameId == null) || (gameId.length() == 0)) {
				gameId = AccountService.getInstance()
						.getGameId();
			}

			ResultCallback loginCallback = new ResultCallback() {

				@Override
				public void callback(int result, Object obj) {
					updateLoading(false);
					if (result == 0) {
						savedName = null;
						if (platformEntry != null) {
							// The platform id must parse as an integer; the binding record pairs
							// it with the lower-cased name and true.
							BindingInfo info = new BindingInfo(Integer.parseInt(platformEntry.getId()), lowerName, true);
							UserInfoManager.getInstance().setProfile(info);
							new PlatformConfigStore(getContext())
									.recordUsage(getContext(), platformEntry.getId());
						}
						// On success the result is recorded under keys 1 and 3 before goBack
						// leaves the page.
						ErrorLogger.putResult(1, result);
						ErrorLogger.putResult(3, result);
						MessageBus.goBack();
					} else if (-19043 == result) {
						if (platformEntry != null) {
							ToastUtil.showMessage(getContext(),
									getContext().getString(
									        StringRes.accountBoundFormat,
											nameField.getText().toString(),
											platformEntry.getName()));
						} else {
							ToastUtil.showError(this, getContext(), result);
						}
					} else {
						ToastUtil.showError(this, getContext(), result);
					}
				}
			};

			updateLoading(false);
			replaceRequest(2, loginCallback, true);
			updateLoading(true);

			// The fifth argument is true only when the lower-cased name equals the name from the
			// phone-info reply. For example, savedName "alice" and typed "Alice" give true.
			if ((savedName != null) && (savedName.equals(lowerName))) {
				AccountService.getInstance().loginWithAccountRequest(
						lowerName, password, gameId, true, true, getContext(),
						loginCallback);
			} else {
				AccountService.getInstance()
						.loginWithAccountRequest(lowerName, password, gameId, true, false,
								getContext(), loginCallback);
			}
		}
	}
}
