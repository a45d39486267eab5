/*
 * Lets the user enter a phone number, request a verification code for it, and submit the code to
 * bind the number to the account. requestCode sends the number, and on success startCountdown
 * locks the get-code button for a timed interval. submitBinding validates the number and the code,
 * then calls verifyCode; on success it either opens PhoneBindPage2 with the number or shows a
 * result dialog. The number is prefilled from bundle 10006, which launchPhoneVerify fills before
 * showing page 4001, and each request is registered with addGlobalRequest and wrapped in
 * updateLoading.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

public class PhoneVerifyPage extends BasePage {
	private EditText phoneInput;
	private EditText codeInput;
	
	private Button getCodeButton;
	private Button submitButton;
	private TextView countdownText;
	
	private String savedPhone;
	private int countdown = 40;
	private Handler countdownHandler;
	
	public PhoneVerifyPage(Context context) {
		super(context);
	}
		
	public static void launchPhoneVerify(String phoneNo) {
		DataBundle data = new DataBundle(10006);
		data.setAttribute("phoneNumber", phoneNo);
		MessageBus.showPageWithFlag(4001, false, data);
	}
	
	/**
	 * Builds a modal result dialog. The back key is consumed and outside touches are ignored, so
	 * the dialog closes only through the confirm button, which pops this page when backby is true.
	 */
	private void showDialog(final boolean backby, String title, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(getContext());
		
		b.setTitle(title);
		b.setMessage(message);
		b.setPositiveButton(Res.StringRes.dialog_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (backby)
					MessageBus.popPage(null);
			}
		});
		
		b.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean handeled = false;
				
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						handeled = true;
						break;
				}
				
				return handeled;
			}

		});
		
		b.show().setCanceledOnTouchOutside(false);
	}
	/**
	 * Shows page 4001 as launchPhoneVerify does, but with the flag set to true and no data bundle.
	 */
	public static void dismissPhoneVerify() {
        MessageBus.showPageWithFlag(4001, true, null);
    }
	/**
	 * After trimming, accepts exactly 11 characters that are all ASCII digits, and shows its own
	 * toast on rejection. For example, "13800000000" passes, "138-0000-0000" fails at the first
	 * '-', and a blank string gets the empty-number message.
	 */
	private boolean validatePhone(String phoneNo) {
		boolean valid = false;
		
		phoneNo = phoneNo.trim();
		
		if (!TextUtils.isEmpty(phoneNo)) {
			valid = phoneNo.length() == 11;
			for (int i = 0; i < phoneNo.length(); i++) {
				if (phoneNo.charAt(i) < '0' || phoneNo.charAt(i) > '9') {
					valid = false;
					break;
				}
			}
			
			if (!valid) {
				ToastUtil.showMessage(getContext(), Res.StringRes.phone_number_invalid);
			} else {
				valid = true;
			}
		} else {
			ToastUtil.showMessage(getContext(), Res.StringRes.phone_number_empty);
		}
        
		return valid;
	}
	
	/**
	 * Uses a looser check than validatePhone: once dashes are removed, the text only needs at
	 * least 11 characters, so "138-0000-0000" passes here, and the raw text with its dashes is
	 * what is sent.
	 */
	private void requestCode() {
		String phoneNumber = phoneInput.getText().toString();
		  
		if (phoneNumber == null || phoneNumber.trim().equals("".trim())) {
			ToastUtil.showMessage(getContext(), Res.StringRes.phone_number_empty);
			return;
		} else {
			String trimPhonNumber = phoneNumber.replace("-", "".trim());
			if(trimPhonNumber.length() < 11){
				ToastUtil.showMessage(getContext(), Res.StringRes.phone_number_invalid);
				return;
			}
		}
		codeInput.requestFocus();
		
		getCodeButton.setEnabled(false);
		
		// The callback re-enables the button before it handles the result; on success
		// startCountdown disables it again until the countdown ends.
		ResultCallback resultCallback = new ResultCallback() {
			
			@Override
			public void callback(int ret, Object object) {
				getCodeButton.setEnabled(true);
				updateLoading(false);
				
				switch (ret) {
				case 0:
					// The duration value 1 is Toast.LENGTH_LONG.
					Toast.makeText(getContext(), Res.StringRes.code_sent, 1).show();
					
					startCountdown();
					break;

				default:
					ToastUtil.showError(this, getContext(), ret);
					break;
				}
			}
		};
		
		addGlobalRequest(resultCallback);
		updateLoading(true);
		AccountService.getInstance().requestPhoneNo(phoneNumber, getContext(), resultCallback);
	}
	
	/**
	 * The first message is sent at once, so the text shows 40 immediately. Each tick shows the
	 * count, schedules the next tick one second later and then decrements, giving 40, 39, down to
	 * 1. The tick after 1 re-enables the button, hides the text and resets the count to 40 for the
	 * next request.
	 */
	private void startCountdown() {
		getCodeButton.setEnabled(false);
		countdownText.setVisibility(View.VISIBLE);
		
		// Ticks once a second until the code may be requested again
		countdownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if (countdown > 0) {
					countdownText.setText(getContext().getString(Res.StringRes.resend_countdown, countdown));
					countdownHandler.sendMessageDelayed(new Message(), 1000);
					countdown--;
				} else {
					getCodeButton.setEnabled(true);
					countdownText.setVisibility(View.INVISIBLE);
					countdown = 40;
				}
			}
		};
		
		countdownHandler.sendMessage(new Message());
	}
	
	/**
	 * Validation trims the number, but verifyCode and PhoneBindPage2 receive the raw text, spaces
	 * included.
	 */
	private void submitBinding() {
		final String phone = phoneInput.getText().toString();
		if (validatePhone(phone)) {
			String code = codeInput.getText().toString();
			if (code == null || code.trim().equals("".trim())) {
				ToastUtil.showMessage(getContext(), Res.StringRes.code_empty);
				return;
			}

			submitButton.setEnabled(false);

			ResultCallback resultCallback = new ResultCallback() {

				public void onResult(int ret, OperationResult object) {
					submitButton.setEnabled(true);
					updateLoading(false);
					switch (ret) {
					// A zero return first resets TaskRunner's binding state. A successful result
					// then moves on to PhoneBindPage2; otherwise a dialog shows the server message
					// or, when that is blank, a success text built from the nickname and the
					// number, and confirming it pops the page.
					case 0:
						TaskRunner.resetBinding(getContext());
						if (object != null && object.isSuccess()) {
							PhoneBindPage2.launchPhoneBind(phone);
						} else {
							if (object != null && object.getMessage() != null
									&& !object.getMessage().trim().equals("".trim())) {
								showDialog(true, getContext().getString(Res.StringRes.bind_result_title), object.getMessage());
							} else {
								showDialog(true, getContext().getString(Res.StringRes.bind_result_title), getContext()
										.getString(Res.StringRes.bind_success_message,
												new String[] { AccountService.getInstance().getNickName(), phone }));
							}
						}
						break;

					// Failures keep the page open: a server message goes into a dialog whose
					// confirm does not pop the page, and without one an error toast is chosen from
					// the code.
					default:
						if (object != null && object.getMessage() != null
								&& !object.getMessage().trim().equals("".trim()))
							showDialog(false, getContext().getString(Res.StringRes.bind_failed_title), object.getMessage());
						else
							ToastUtil.showError(this, getContext(), ret);
						break;
					}
				}

				@Override
				public void callback(int ret, Object object) {
					onResult(ret, (OperationResult) object);
				}
			};

			addGlobalRequest(resultCallback);
			updateLoading(true);
			AccountService.getInstance().verifyCode(code, phone, getContext(), resultCallback);
		}
	}

	/**
	 * The bundle is removed even when absent, so the number is prefilled only on the first load
	 * after a launch.
	 */
	private void loadSavedPhone() {
		DataBundle data = MessageBus.getPage(10006);
		if (data != null) {
			savedPhone = (String) data.getAttribute("phoneNumber");
		}
		
		MessageBus.removePage(10006);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(Res.LayoutRes.phone_verify, null);
	}

	@Override
	protected void onDataLoaded(boolean dataLoaded, int state) {
		clearFocus();
		
		if (dataLoaded) {
			loadSavedPhone();
			
			phoneInput.setText(savedPhone);
		}
	}

	@Override
	protected void onViewCreated(View view) {
		((TextView) findViewById(Res.IdRes.account_text)).setText(getContext().getString(
				Res.StringRes.account_header, AccountService.getInstance().getNickName()));
		
		findViewById(Res.IdRes.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageBus.popPage(null);
			}
		});
		
		submitButton = (Button) findViewById(Res.IdRes.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitBinding();
			}
		});
		
		getCodeButton = (Button) findViewById(Res.IdRes.get_code_button);
		getCodeButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				requestCode();
			}		
		});
		
		countdownText = (TextView) findViewById(Res.IdRes.countdown_text);
		
		phoneInput = (EditText) findViewById(Res.IdRes.phone_input);
		codeInput = (EditText) findViewById(Res.IdRes.code_input);
	}

	@Override
	protected void prepare() {
		cancelable = false;
		reloadable = false;
		label = null;
		dirty = false;
		animated = false;
		scrollable = false;
	}
}
