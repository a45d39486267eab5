/*
 * Logs in to a third-party platform taken from message-bus bundle 4002, using the typed account
 * and password. On the first data load the page reads the platform and puts its name in the title.
 * The action listener calls loginWithPlatform. On success it either records the profile locally
 * and goes back, or falls through to submitRequest, which completes the login through
 * AccountService.requestSubmit. Both paths record which platform was used in PlatformConfigStore
 * and replace the profile in UserInfoManager.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.BindingInfo;
import com.nd.commplatform.entry.PlatformInfo;
import com.nd.commplatform.widget.BasePage;

public class LoginPage2 extends BasePage
{
	private PlatformInfo platform;
	
	private EditText accountInput;
	private EditText passwordInput;
	private TextView hintView;
	
	public LoginPage2(Context context)
	{
		super(context);
	}
	
	/**
	 * A null platform leaves the default login title and skips notifyStart.
	 */
	private void showPlatform(PlatformInfo platform)
	{
		if (platform != null)
		{
			label = getContext().getString(
				ResourceIds.StringRes.platform_login_title, platform.getName());
			notifyStart();
		}
	}
	
	/**
	 * Each request's callback is registered through addGlobalRequest before the request is sent.
	 * On success it logs code 0 under keys 1 and 3, records the binding code as the used platform,
	 * stores the profile and goes back. On failure it pops a page and shows an error toast.
	 */
	private void submitRequest()
	{
		ResultCallback callback = new ResultCallback()
		{
			public void onResult(int code, BindingInfo badge)
			{
				updateLoading(false);
				if (code == 0)
				{
					ErrorLogger.putResult(1, code);
					ErrorLogger.putResult(3, code);
					
					PlatformConfigStore store = new PlatformConfigStore(getContext());
					store.recordUsage(getContext(), String.valueOf(badge.getCode()));
					
					UserInfoManager.getInstance().setProfile(badge);
					
					MessageBus.goBack();
				}
				else
				{
					MessageBus.popPage((DataBundle) null);
					ToastUtil.showError(this, getContext(), code);
				}
			}

			@Override
			public void callback(int code, Object badge)
			{
				onResult(code, (BindingInfo) badge);
			}
		};
		addGlobalRequest(callback);
		updateLoading(false);
		AccountService.getInstance().requestSubmit(getContext(), callback);
		updateLoading(true);
	}

	@Override
	protected View createView(LayoutInflater inflater)
	{
		return inflater.inflate(ResourceIds.LayoutRes.platform_login, null);
	}
	
	@Override
	public BasePage setPageId(int pageId)
	{
		InputUtil.attachSuggestions(accountInput);
		return super.setPageId(pageId);
	}

	@Override
	protected void prepare()
	{
		cancelable = true;
		reloadable = true;
		label = getContext().getString(ResourceIds.StringRes.login_title);
		dirty = true;
		subtitle = getContext().getString(ResourceIds.StringRes.login_action);
		clickListener = new LoginClickListener();
		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View created)
	{
		accountInput = (EditText) created.findViewById(ResourceIds.IdRes.account_input);
		InputUtil.attachSuggestions(accountInput);
		
		passwordInput = (EditText) created.findViewById(ResourceIds.IdRes.password_input);
		hintView = (TextView) created.findViewById(ResourceIds.IdRes.hint_text);
		hintView.setVisibility(View.GONE);
	}

	/**
	 * Bundle 4002 is read but not removed; without it, platform stays null and the action button
	 * does nothing.
	 */
	@Override
	protected void onDataLoaded(boolean firstRequest, int code)
	{
		if (firstRequest)
		{
			DataBundle bundle = MessageBus.getPage(4002);
			if (bundle != null)
			{
				platform = (PlatformInfo) bundle.getAttribute("platform");
				showPlatform(platform);
			}
		}
	}
	
	/**
	 * Sends the platform login and chooses between finishing locally and calling submitRequest.
	 */
	class LoginClickListener implements View.OnClickListener
	{
		private LoginClickListener()
		{
		}

		@Override
		public void onClick(View view)
		{
			// Guards against a click before onDataLoaded has found a platform.
			if (platform == null)
			{
				return;
			}
			final String account = accountInput.getText().toString();
			final String password = passwordInput.getText().toString();
			
			ResultCallback callback = new ResultCallback()
			{
				@Override
				public void callback(int code, Object result)
				{
					updateLoading(false);
					if (code == 0)
					{
						boolean autoLogin = AccountService.getInstance().isAutoLogin();
						String guid = AccountService.getInstance().getChannelId();
						
						// Finishes locally only when a channel id exists, auto-login is on and the
						// account is not a guest; otherwise submitRequest completes the login.
						if (guid != null && guid.length() > 0 && autoLogin && !AccountService.getInstance().isGuestAccount())
						{
							// platform.getId() must be a decimal integer string, because parseInt
							// throws otherwise.
							BindingInfo profile = new BindingInfo(
								Integer.parseInt(platform.getId()), account, true);
							
							UserInfoManager.getInstance().setProfile(profile);
	
							PlatformConfigStore store = new PlatformConfigStore(getContext());
							store.recordUsage(getContext(), platform.getId());
							
							ErrorLogger.putResult(1, code);
							
							MessageBus.goBack();
						}
						else
						{
							submitRequest();
						}
					}
					else
					{
						ToastUtil.showError(this, getContext(), code);
					}
				}
			};
			updateLoading(false);
			replaceRequest(0x01, callback, true);
			updateLoading(true);
			AccountService.getInstance().loginWithPlatform(Integer.parseInt(platform.getId()), account, password, false,
				getContext(), callback);
		}
	}
}
