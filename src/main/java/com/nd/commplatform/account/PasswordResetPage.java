/*
 * Page that resets a password through a phone verification code. The user enters an 11-digit phone
 * number, requests a code via requestPhoneNo, which starts a 40-second countdown before another
 * request is allowed, then submits the code via requestPhoneVerifyCode. On success it queries the
 * phone binding through TaskRunner, shows a sent-password toast and pops the page. Every data load
 * also queries the binding to fill a hint with the nickname and account name.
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

public class PasswordResetPage extends BasePage {

	private EditText phoneInput;
	private EditText codeInput;
	private View requestCodeButton;
	private TextView countdownView;
	private View resetButton;

	/**
	 * Seconds left before the code button re-enables; shared by every tick and reset to 40 when it
	 * reaches 0.
	 */
	private int countdownSeconds = 40;
	/**
	 * Created on the thread that calls startCountdown, so ticks run on that thread's looper.
	 */
	private Handler countdownHandler;
	private TextView hintView;

	public PasswordResetPage(Context context){
		super(context);
	}

	/**
	 * Whitespace-only input counts as empty, since the text is trimmed before the check.
	 */
	private boolean requireCodeNotEmpty(String code) {
		if (TextUtils.isEmpty(code.trim())) {
			ToastUtil.showMessage(getContext(),
					StringIds.NDUI_RESET_MOBILE_CODE_NOT_INPUT);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Replaces the current page with page 4003 and passes no bundle.
	 */
	public static void sendResetRequest() {
		MessageBus.replacePage(4003, null);
	}

	/**
	 * Accepts only exactly 11 characters, all ASCII '0' to '9', after trimming; for example "
	 * 12345678901 " passes, "1234567890" fails on length and "1234567890a" fails in the loop, both
	 * with the real-number message, while empty input gets the enter-number message.
	 */
	private boolean validatePhoneNumber(String phonenumber) {

		phonenumber = phonenumber.trim();
		if (!TextUtils.isEmpty(phonenumber)) {
			boolean valid = phonenumber.length() == 11;
			for (int i = 0; i < phonenumber.length(); ++i) {
				if (phonenumber.charAt(i) < '0' || phonenumber.charAt(i) > '9') {
					valid = false;
					break;
				}
			}
			if (!valid) {
				ToastUtil.showMessage(getContext(),
						StringIds.NDUI_RESET_REALNUMBER);
				return false;
			} else {
				return true;
			}
		} else {
			ToastUtil.showMessage(getContext(),
					StringIds.NDUI_RESET_MOBILE_NUMBER);
			return false;
		}
	}

	private void requestCode() {
		String phonenumber = phoneInput.getText().toString();
		if (validatePhoneNumber(phonenumber)) {
			// Focus moves to the code field before the request, so the user can type as soon as
			// the code arrives.
			codeInput.requestFocus();
			// Disabled for the request; on success startCountdown keeps it disabled, on failure
			// the callback re-enables it.
			requestCodeButton.setEnabled(false);
			ResultCallback processor = new ResultCallback() {

				@Override
				public void callback(int arg0, Object arg1) {
					requestCodeButton.setEnabled(true);
					updateLoading(false);
					switch(arg0) {
					case 0:
						Toast.makeText(getContext(),
								StringIds.NDUI_ACTION_CODE_SENDED,
								Toast.LENGTH_LONG).show();
						startCountdown();
						break;
					default:
						ToastUtil.showError(this, getContext(), arg0);
					}
				}
			};
			addGlobalRequest(processor);
			updateLoading(true);
			AccountService.getInstance().requestPhoneNo(phonenumber, getContext(), processor);
		}
	}

	/**
	 * The first message is sent at once and shows 40; each tick posts the next one a second later
	 * and decrements, so the text runs 40 down to 1 and at about 40 seconds the zero branch
	 * re-enables the button and restores 40.
	 */
	private void startCountdown() {
		requestCodeButton.setEnabled(false);
		countdownView.setVisibility(View.VISIBLE);
		countdownHandler = new Handler() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.os.Handler#handleMessage(android.os.Message)
			 */
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (countdownSeconds > 0) {
					countdownView.setText(getContext().getString(
							StringIds.NDUI_PHONE_CODE_SEND_SUCC,
							countdownSeconds));
					// The next tick is posted before the decrement, so the label shown is always
					// the value before counting down.
					countdownHandler.sendMessageDelayed(new Message(), 1000);
					countdownSeconds--;
				} else {
					requestCodeButton.setEnabled(true);
					countdownView.setVisibility(View.INVISIBLE);
					countdownSeconds = 40;
				}
			}

		};
		countdownHandler.sendMessage(new Message());
	}

	/**
	 * Checks the phone number first and the code second; either failure shows its own toast and
	 * sends nothing.
	 */
	private void submitReset() {
		String phonenumber = phoneInput.getText().toString();
		if (validatePhoneNumber(phonenumber)) {
			String code = codeInput.getText().toString();
			if (requireCodeNotEmpty(code)) {
				resetButton.setEnabled(false);
				final ResultCallback processor = new ResultCallback() {

					@Override
					public void callback(int arg0, Object arg1) {
						resetButton.setEnabled(true);
						updateLoading(false);
						switch (arg0) {
						case 0:
							// The loader is switched back on right after being cleared. It stays
							// visible through TaskRunner.requestBindPhone until onComplete.
							updateLoading(true);
							// The binding flag is cleared so this query actually runs instead of
							// reusing an earlier state.
							TaskRunner.setBinding(false);
							TaskRunner.requestBindPhone(getContext(),
									new TaskRunner.OnCompleteListener() {

										@Override
										public void onComplete() {
											updateLoading(false);
											TaskRunner
													.resetBinding(getContext());
											ToastUtil.showMessage(
													getContext(),
													StringIds.NDUI_RESET_SENT_NEW_PASSWORD);
											// The page is popped only after the binding query
											// finishes and the toast is shown.
											MessageBus.popPage(null);
										}
									});
							break;
						default:
							ToastUtil.showError(this, getContext(),
									arg0);
							break;
						}
					}
				};
				addGlobalRequest(processor);
				updateLoading(true);
				AccountService.getInstance().requestPhoneVerifyCode(phonenumber, code,
						getContext(), processor);
			}
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(LayoutIds.NDUI_PAGE_RESET_PASSWORD, null);
	}

	@Override
	public BasePage setPageId(int pageId) {
		return super.setPageId(pageId);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = getContext().getString(StringIds.NDUI_TITLE_RESET_PASSWORD);
		dirty = false;
		subtitle = "";
		clickListener = null;
		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View rootLayout) {
		hintView = (TextView) rootLayout.findViewById(ViewIds.reset_mobile_hint);
		// Hidden until the binding query in onDataLoaded completes and fills it.
		hintView.setVisibility(View.GONE);
		phoneInput = (EditText) rootLayout.findViewById(ViewIds.reset_phone_number);
		codeInput = (EditText) rootLayout.findViewById(ViewIds.reset_validate_code);
		requestCodeButton = rootLayout.findViewById(ViewIds.reset_send_code_button);
		requestCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				requestCode();
			}
		});
		countdownView = (TextView) rootLayout.findViewById(ViewIds.reset_countdown_text);
		resetButton = rootLayout.findViewById(ViewIds.reset_confirm_button);
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitReset();
			}
		});
	}

	@Override
	protected void onDataLoaded(boolean success, int resultCode) {
		clearFocus();
		// Runs on every data load, whatever success says. The binding flag is cleared so this load queries.
		updateLoading(true);
		TaskRunner.setBinding(false);
		TaskRunner.requestBindPhone(getContext(), new TaskRunner.OnCompleteListener() {
			
			@Override
			public void onComplete() {
				updateLoading(false);
				hintView.setVisibility(View.VISIBLE);
				// The hint is formatted with the current nickname and the account name that the
				// binding query leaves in TaskRunner.
				hintView.setText(getContext().getString(
						StringIds.NDUI_RESET_MOBILE_HINT, 
						AccountService.getInstance().getNickName(),
						TaskRunner.getAccountName()));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
