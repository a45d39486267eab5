/*
 * Page that binds a mobile number to an account with an SMS code. The send-code button validates
 * the account and an 11-digit number, calls requestPhoneNo and starts a 40-second countdown on
 * success. The confirm button also needs a non-empty code and calls bindPhone; success forwards
 * the account to PasswordChangePage. notifyAccountChanged hands an account in bundle 10005 to page
 * 4005, and a successful data load copies it into the account field.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.internal.account.ResourceIds.LayoutIds;
import com.nd.commplatform.internal.account.ResourceIds.StringIds;
import com.nd.commplatform.internal.account.ResourceIds.ViewIds;
import com.nd.commplatform.widget.BasePage;

public class PhoneBindPage extends BasePage {

	private EditText accountInput;
	private EditText phoneInput;
	private EditText codeInput;
	private View submitButton;
	private TextView countdownView;
	private View confirmButton;

	/**
	 * Seconds left before the send-code button re-enables; reset to 40 once the countdown reaches
	 * 0.
	 */
	private int countdownSeconds = 40;
	private Handler countdownHandler;
	/**
	 * Filled from bundle 10005 on data load and used only to prefill the account field;
	 * submissions read the field instead.
	 */
	private String account;

	public PhoneBindPage(Context context) {
		super(context);
	}

	/**
	 * Bundle key 10005 must match what loadSavedAccount reads; page 4005 then replaces the current
	 * one.
	 */
	public static void notifyAccountChanged(String account) {
		DataBundle args = new DataBundle(10005);
		args.setAttribute("account", account);
		MessageBus.replacePage(4005, args);
	}

	//绑定手机
	//手机短信
	private void submitBind() {
		String account = accountInput.getText().toString();
		// Account is checked before the phone number, so only the first failing field's toast
		// appears.
		if (requireAccountNotEmpty(account)) {
			String phonenumber = phoneInput.getText().toString();
			if (validatePhoneNumber(phonenumber)) {
				codeInput.requestFocus();
				// Disabled for the request; a success leaves it disabled through the countdown.
				submitButton.setEnabled(false);
				final ResultCallback processor = new ResultCallback() {

					@Override
					public void callback(int result, Object obj) {
						submitButton.setEnabled(true);
						updateLoading(false);
						switch (result) {
						//取信数量限制
						case -25004:
							ToastUtil.showMessage(getContext(),
									StringIds.NDUI_ERROR_BIND_MOBILE_CODE_OUT_OF_LIMIT);
							break;
						//成功
						case 0:
							Toast.makeText(getContext(),
									StringIds.NDUI_ACTION_CODE_SENDED,
									Toast.LENGTH_LONG).show();
							startCountdown();
							break;
						default:
							ToastUtil.showError(this, getContext(), result);
							break;
						}
					}

				};
				addGlobalRequest(processor);
				updateLoading(true);
				AccountService.getInstance().requestPhoneNo(phonenumber,
						getContext(), processor);
			}
		}
	}

	private boolean requireCodeNotEmpty(String code) {
		if (TextUtils.isEmpty(code.trim())) {
			ToastUtil.showMessage(getContext(),
					StringIds.NDUI_PHONE_CODE_NOT_INPUT);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Shows 40 at once, then one lower each second; when the count hits 0 the button re-enables,
	 * the text hides and the count returns to 40.
	 */
	private void startCountdown() {
		submitButton.setEnabled(false);
		countdownView.setVisibility(View.VISIBLE);
		countdownHandler = new Handler() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.os.Handler#handleMessage(android.os.Message)
			 */
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (countdownSeconds > 0) {
					countdownView.setText(getContext().getString(
							StringIds.NDUI_PHONE_CODE_SEND_SUCC,
							countdownSeconds));
					// Posting before decrementing means the value displayed is the one before this
					// tick's decrement.
					countdownHandler.sendMessageDelayed(new Message(), 1000);
					countdownSeconds--;
				} else {
					submitButton.setEnabled(true);
					countdownView.setVisibility(View.INVISIBLE);
					countdownSeconds = 40;
				}
			}

		};
		countdownHandler.sendMessage(new Message());
	}

	private boolean requireAccountNotEmpty(String account) {
		if (TextUtils.isEmpty(account.trim())) {
			ToastUtil.showMessage(getContext(), StringIds.NDUI_INPUT_ACCOUNT);
			return false;
		} else {
			return true;
		}
	}

	private boolean validatePhoneNumber(String phonenumber) {

		phonenumber = phonenumber.trim();
		if (!TextUtils.isEmpty(phonenumber)) {
			// Length must be exactly 11 and every character a digit after trimming; "12345678901"
			// passes, while "123 4567890" fails in the loop because of the space.
			boolean valid = phonenumber.length() == 11; //phoneNum length
			for (int i = 0; i < phonenumber.length(); ++i) {
				if (phonenumber.charAt(i) < '0' || phonenumber.charAt(i) > '9') {
					valid = false;
					break;
				}
			}
			if (!valid) {
				ToastUtil.showMessage(getContext(),
						StringIds.NDUI_INPUT_REALNUMBER);
				return false;
			} else {
				return true;
			}
		} else {
			ToastUtil.showMessage(getContext(),
					StringIds.NDUI_INPUT_MOBILE_NUMBER);
			return false;
		}
	}

	/**
	 * The account is final so the callback can pass it to PasswordChangePage after the request
	 * returns.
	 */
	private void submitCodeChange() {
		final String account = accountInput.getText().toString();
		if (requireAccountNotEmpty(account)) {
			String phonenumber = phoneInput.getText().toString();
			if (validatePhoneNumber(phonenumber)) {
				String code = codeInput.getText().toString();
				if (requireCodeNotEmpty(code)) {
					confirmButton.setEnabled(false);
					final ResultCallback processor = new ResultCallback() {

						@Override
						public void callback(int result,
								Object obj) {
							confirmButton.setEnabled(true);
							updateLoading(false);
							switch (result) {
							case 0: {
								// Success hands the account to the password page rather than
								// closing this one.
								PasswordChangePage.notifyPasswordChanged(account);
							}
								break;
							case -25004: //取信数量限制
								ToastUtil.showMessage(
										getContext(),
										StringIds.NDUI_ERROR_BIND_MOBILE_CODE_OUT_OF_LIMIT);
								break;
							default:
								ToastUtil.showError(this, getContext(),
										result);
							}
						}

					};
					addGlobalRequest(processor);
					updateLoading(true);
					// bindPhone takes the account, then the code, then the phone number, in that
					// order.
					AccountService.getInstance().bindPhone(account, code,
							phonenumber, getContext(), processor);
				}
			}
		}
	}

	private void loadSavedAccount() {
		DataBundle pageBundle = MessageBus
				.getPage(10005);
		if (pageBundle != null) {
			account = (String) pageBundle.getAttribute("account");
			MessageBus.unregisterPage(pageBundle);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(LayoutIds.NDUI_PAGE_BIND_MOBILE, null);
	}

	@Override
	public BasePage setPageId(int pageId) {
		return super.setPageId(pageId);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = getContext().getString(StringIds.NDUI_TITLE_BIND_MOBILE);
		dirty = false;
		subtitle = "";
		clickListener = null;
		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(final View rootLayout) {
		accountInput = (EditText) rootLayout.findViewById(ViewIds.user_name);
		phoneInput = (EditText) rootLayout.findViewById(ViewIds.phone_number);
		codeInput = (EditText) rootLayout.findViewById(ViewIds.validate_code);
		submitButton = rootLayout.findViewById(ViewIds.send_code_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submitBind();
			}
		});
		countdownView = (TextView) rootLayout.findViewById(ViewIds.countdown_text);
		confirmButton = rootLayout.findViewById(ViewIds.confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitCodeChange();
			}
		});
	}

	@Override
	protected void onDataLoaded(boolean success, int resultCode) {
		clearFocus();
		if (success) {
			loadSavedAccount();
			// Runs only when loading succeeds; without a new bundle the field gets whatever
			// account was loaded before.
			accountInput.setText(account);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
