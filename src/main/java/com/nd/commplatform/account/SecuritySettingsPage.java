/*
 * Lets the user pick one of three security modes and toggle a switch guarded by a payment
 * password, keeping both in sync with AccountService. After a successful page load, loadSettings
 * fetches the current settings and shows the matching mode mark and switch state. The visible mark
 * panel is the only record of the chosen mode, and selectedPanel maps it back to a number. Each
 * option tap saves the mode at once, each switch change saves the switch code, and
 * SaveClickListener sends both and closes the page. Turning the switch on first requires a
 * password to be set or verified in a dialog.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.account.Res.LayoutIds;
import com.nd.commplatform.account.Res.StringIds;
import com.nd.commplatform.account.Res.ViewIds;
import com.nd.commplatform.entry.ModeConfig;
import com.nd.commplatform.entry.ModeResult;
import com.nd.commplatform.entry.ResultCode;
import com.nd.commplatform.widget.BasePage;

public class SecuritySettingsPage extends BasePage{

	/**
	 * The three option views are the tap targets. The three panels are their marks, and
	 * showOnlyPanel keeps at most one of them visible.
	 */
	protected View option1View;
	protected View option2View;
	protected View option3View;
	protected View option1Panel;
	protected View option2Panel;
	protected View option3Panel;
	private CompoundButton privacySwitch;
	/**
	 * Holds the last loaded settings. It stays null until loadSettings' callback assigns it, and
	 * option taps are ignored until then.
	 */
	private ModeResult settings;

	public SecuritySettingsPage(Context context) {
		super(context);
	}
	
	/**
	 * Returns the first visible mark panel in option order, or null when all are hidden, as after
	 * a failed load.
	 */
	private View selectedPanel() {
		if(option1Panel.getVisibility() == View.VISIBLE)
			return option1Panel;
		if(option2Panel.getVisibility() == View.VISIBLE)
			return option2Panel;
		if(option3Panel.getVisibility() == View.VISIBLE)
			return option3Panel;
		else
			return null;
	}
	
	private void onOptionClicked(View view) {
		if (settings == null) {
			return;
		}
		
		View panel = null;
		if (view == option1View) {
			panel = option1Panel;
		} else if (view == option2View) {
			panel = option2Panel;
		} else if (view == option3View) {
			panel = option3Panel;
		}
		// Showing the panel first makes selectedPanel below read the mode of the tapped option. A
		// view that matches none of the three hides all panels.
		showOnlyPanel(panel);
		
		ResultCallback callback = new ResultCallback() {

			public void onSettingsResult(int ndAnalyticsErrorCode, ModeResult result) {
				updateLoading(false);
				if (ndAnalyticsErrorCode == 0) {
					ToastUtil.showMessage(getContext(), StringIds.settings_saved);
				} else {
					ToastUtil.showError(this, getContext(), ndAnalyticsErrorCode);
				}
			}

			@Override
			public void callback(int errorCode, Object data) {
				onSettingsResult(errorCode, (ModeResult)data);
			}
		};
		updateLoading(false);
		replaceRequest(2, callback, true);
		updateLoading(true);
	
		// The mapping is option1 to 0, option3 to 2, and anything else, null included, to 1. For
		// example, with no visible panel mode 1 is sent.
		panel = selectedPanel();
		int mode = 0;
		if (panel == option1Panel) {
			mode = 0;
		} else {
			mode = 1;
			if (panel == option3Panel) {
				mode = 2;
			}
		}
		// Only the mode is sent; the switch code is not part of this request.
		ModeResult result = new ModeResult();
		ModeConfig modeConfig = new ModeConfig();
		modeConfig.setMode(mode);
		result.setMode(modeConfig);
		
		AccountService.getInstance().applyModeResult(result, getContext(), callback);
	}
	
	/**
	 * Fetches the current settings through resetUserSettings and reflects them in the marks and
	 * the switch.
	 */
	private void loadSettings() {
		ResultCallback callback = new ResultCallback() {
			
			public void onSettingsResult(int ndAnalyticsErrorCode, ModeResult result) {
				updateLoading(false);
				if(ndAnalyticsErrorCode == 0) {
					if (result == null) {
						return ;
					}
					
					ModeConfig info = result.getMode();
					if(info != null) {
						// Mode 0 shows option1, mode 2 shows option3, and any other value shows
						// option2.
						View visiblePanel = option2Panel;
						if(info.getMode() == 0)
							visiblePanel = option1Panel;
						if(info.getMode() == 2)
							visiblePanel = option3Panel;
						showOnlyPanel(visiblePanel);
					}
					
					if (result.getCode() != null) {
						// Code 1 checks the switch; any other code unchecks it.
						privacySwitch.setChecked(result.getCode().getCode() == 1);
					}
				} 
				else {
					ToastUtil.showError(this, getContext(), ndAnalyticsErrorCode);
				}
				// This is reached on error and on a successful non-null result. A null success
				// result returns earlier and leaves settings unchanged.
				settings = result;
			}

			@Override
			public void callback(int errorCode, Object data) {
				onSettingsResult(errorCode, (ModeResult)data);
			}
		};
		
		updateLoading(false);
		replaceRequest(1, callback, true);
		updateLoading(true);
		AccountService.getInstance().resetUserSettings(getContext(), callback);
	}
	
	private void showOnlyPanel(View selected) {
		option1Panel.setVisibility(View.GONE);
		option2Panel.setVisibility(View.GONE);
		option3Panel.setVisibility(View.GONE);
		if(selected != null)
			selected.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends the switch state as code 1 for on or 0 for off. On failure the switch is set to
	 * !enabled, the state it had before the change.
	 */
	private void notifyLoading(final boolean enabled) {
		
		ResultCallback callback = new ResultCallback() {
			
			public void onSettingsResult(int ndAnalyticsErrorCode, ModeResult result) {
				updateLoading(false);
				if(ndAnalyticsErrorCode == 0) {
					ToastUtil.showMessage(getContext(), StringIds.settings_saved);
				} else {
					privacySwitch.setChecked(!enabled);
					ToastUtil.showError(this, getContext(), ndAnalyticsErrorCode);
				}
			}

			@Override
			public void callback(int errorCode, Object data) {
				onSettingsResult(errorCode, (ModeResult)data);
			}
		};
		
		updateLoading(false);
		replaceRequest(2, callback, true);
		updateLoading(true);
		
		ResultCode result = new ResultCode(enabled?1:0);
		AccountService.getInstance().applyResultCode(result, getContext(), callback);
	}
	
	/**
	 * Sets a first payment password and then turns the switch on.
	 */
	private void showSetPasswordDialog() {
		View linearContentView = LayoutInflater.from(getContext()).inflate(LayoutIds.input_dialog, null);
		
		TextView dialogTitle = (TextView)linearContentView.findViewById(ViewIds.dialog_title);
		dialogTitle.setText(StringIds.set_password_title);
		
		final EditText input = (EditText)linearContentView.findViewById(ViewIds.dialog_input);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(linearContentView);
		
		builder.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				
				String password = input.getText().toString();
				// An empty or invalid password shows a toast and sends nothing.
				if (password == null || password.length() == 0) {
					ToastUtil.showMessage(getContext(), getContext().getString(StringIds.new_password_empty));
					return ;
				}
				
				if (!DateUtils.isValidPassword(password)) {
					ToastUtil.showMessage(getContext(), StringIds.new_password_invalid);
					return ;
				}
				
				ResultCallback callback = new ResultCallback() {
					
					@Override
					public void callback(int ndAnalyticsErrorCode, Object data) {
						updateLoading(false);
						if(ndAnalyticsErrorCode == 0) {
							// The payment flag is set first, so a later switch-on goes through the
							// verify dialog instead of this one.
							AccountService.getInstance().setPaymentEnabled(true);
							// The switch is flipped and the new state sent with notifyLoading; if
							// that request fails, the switch flips back.
							privacySwitch.setChecked(!privacySwitch.isChecked());
							notifyLoading(privacySwitch.isChecked());
							dialog.cancel();
						} 
						else {
							ToastUtil.showError(this, getContext(), ndAnalyticsErrorCode);
						}
					}
				};
				
				updateLoading(false);
				replaceRequest(3, callback, true);
				updateLoading(true);
				
				AccountService.getInstance().changePassword(null, password, getContext(), callback);
			}
		});
		
		builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Verifies the existing payment password and then turns the switch on.
	 */
	private void showVerifyPasswordDialog() {
		View linearContentView = LayoutInflater.from(getContext()).inflate(LayoutIds.input_dialog, null);
		
		TextView dialogTitle = (TextView)linearContentView.findViewById(ViewIds.dialog_title);
		dialogTitle.setText(StringIds.verify_password_title);
		
		final EditText input = (EditText)linearContentView.findViewById(ViewIds.dialog_input);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(linearContentView);
		
		builder.setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				
				AccountService.getInstance().getNickName();
				String password = input.getText().toString();
				// Empty input shows a toast and sends nothing; the format is not checked here.
				if (TextUtils.isEmpty(password)) {
					ToastUtil.showMessage(getContext(), getContext().getString(StringIds.verify_password_empty));
					return ;
				}
				
				ResultCallback callback = new ResultCallback() {
					
					@Override
					public void callback(int ndAnalyticsErrorCode, Object data) {
						updateLoading(false);
						if(ndAnalyticsErrorCode == 0) {
							privacySwitch.setChecked(!privacySwitch.isChecked());
							notifyLoading(privacySwitch.isChecked());
							dialog.cancel();
						} else {
							ToastUtil.showError(this, getContext(), ndAnalyticsErrorCode);
						}
					}
				};
				updateLoading(false);
				updateLoading(true);
				AccountService.getInstance().checkPayPassword(password, getContext(), callback);
			}
		});
		
		builder.setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(LayoutIds.security_settings, null);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = getContext().getString(StringIds.security_settings_title);
		dirty = false;
		subtitle = getContext().getString(StringIds.save);
		clickListener = new SaveClickListener();
		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View view) {
		ToggleClickListener listener = new ToggleClickListener();
		option1View = view.findViewById(ViewIds.option1);
		option1View.setOnClickListener(listener);
		option2View = view.findViewById(ViewIds.option2);
		option2View.setOnClickListener(listener);
		option3View = view.findViewById(ViewIds.option3);
		option3View.setOnClickListener(listener);
		option1Panel = view.findViewById(ViewIds.option1_mark);
		option2Panel = view.findViewById(ViewIds.option2_mark);
		option3Panel = view.findViewById(ViewIds.option3_mark);
		privacySwitch = (CompoundButton)view.findViewById(ViewIds.privacy_switch);
		privacySwitch.setOnClickListener(listener);
	}

	@Override
	protected void onDataLoaded(boolean success, int errno) {
		// All marks are hidden first, so none shows until loadSettings answers. If loading failed
		// they stay hidden, and a save sends mode 1.
		option1Panel.setVisibility(View.GONE);
		option2Panel.setVisibility(View.GONE);
		option3Panel.setVisibility(View.GONE);
		if(success)
			loadSettings();
	}

	class ToggleClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			if(view == privacySwitch) {
				// CompoundButton toggles itself before a click listener runs, so this restores the
				// state from before the tap.
				privacySwitch.setChecked(!privacySwitch.isChecked());
				if(privacySwitch.isChecked()) {
					// The switch was on: it turns off without a password, and code 0 is sent.
					privacySwitch.setChecked(!privacySwitch.isChecked());
					notifyLoading(privacySwitch.isChecked());
				} else {
					// The switch was off: turning it on needs a password, which is set if none
					// exists yet and verified otherwise.
					if(!AccountService.getInstance().isPaymentEnabled()) {
						showSetPasswordDialog();
					} else {
						showVerifyPasswordDialog();
					}
				}
			} else {
				onOptionClicked(view);
			}
		}
		
		private ToggleClickListener() {
			
		}
	}
	
	/**
	 * Sends the mode from the visible panel together with the switch code. It pops the page on
	 * success and stays with an error toast on failure.
	 */
	class SaveClickListener implements OnClickListener {
		private SaveClickListener() {
			
		}

		@Override
		public void onClick(View view) {
			
			View panel = selectedPanel();
			int mode = 0;
			if (panel == option1Panel) {
				mode = 0;
			} else {
				mode = 1;
				if (panel == option3Panel) {
					mode = 2;
				}
			}
			ModeResult result = new ModeResult();
			ModeConfig modeConfig = new ModeConfig();
			modeConfig.setMode(mode);
			result.setMode(modeConfig);
			result.setCode(new ResultCode(privacySwitch.isChecked()? 1: 0));
			
			ResultCallback callback = new ResultCallback() {
				
				public void onSettingsResult(int ndAnalyticsErrorCode, ModeResult result) {
					updateLoading(false);
					if(ndAnalyticsErrorCode == 0) {
						ToastUtil.showMessage(getContext(), StringIds.settings_saved);
						MessageBus.popPage(null);
					} 
					else {
						ToastUtil.showError(this, getContext(), ndAnalyticsErrorCode);
					}
				}

				@Override
				public void callback(int errorCode, Object data) {
					onSettingsResult(errorCode, (ModeResult)data);
				}
			};
			
			updateLoading(false);
			replaceRequest(2, callback, true);
			updateLoading(true);
			AccountService.getInstance().applyModeResult(result, getContext(), callback);
		}
	}
}
