/*
 * Shows a purchase confirmation and runs the payment. On a successful load it takes the purchase
 * details from a pending SDK request, or else from the current intent's "productInfo" extra. It
 * shows the cached balance, the product and its total, then asks for a fresh balance. The action
 * button picks one of three paths: set a password when payment is not enabled, check a pay
 * password when real-name is required, or pay at once; the first two call pay only on response
 * code 0. Requests are tracked by id through BasePage (1 for the password dialogs, 2 for the
 * payment), and reloadable is false only while a payment is running.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.widget.BasePage;

import java.text.DecimalFormat;

public class BuyProductPage extends BasePage {
	private TextView balanceView;
	private TextView coinView;
	private TextView nameView;
	private TextView countView;
	private TextView totalView;
	private Button actionButton;
	private NdBuyInfo buyInfo;
		
	/**
	 * Decides the path from the two AccountService flags; the payment-enabled check wins, so
	 * real-name is only consulted once payment is enabled.
	 */
	class ActionClickListener implements OnClickListener {
		private ActionClickListener() {
		}

		@Override
		public void onClick(View v) {
			if (!AccountService.getInstance().isPaymentEnabled()) {
				showCardDialog();
			} else if (AccountService.getInstance().isRealNameRequired()) {
				showInputPayDialog();
			} else {
				pay();
			}
		}
	}

	public BuyProductPage(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.nd_page_buy_product, null);
	}

	@Override
	protected void prepare() {
		// reloadable starts true here; pay clears it and its callback sets it back, and onKeyDown
		// reads it to decide whether Back is consumed.
		cancelable = true;
		reloadable = true;
		label = getContext().getString(R.string.nd_title_buy_product);
		dirty = false;
		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View contentView) {
		balanceView = (TextView)contentView.findViewById(R.id.nd_buy_product_balance);
		nameView = (TextView)contentView.findViewById(R.id.nd_buy_product_name);
		countView = (TextView)contentView.findViewById(R.id.nd_buy_product_count);
		totalView = (TextView)contentView.findViewById(R.id.nd_buy_product_price);
		coinView = (TextView)contentView.findViewById(R.id.nd_coin_price);
		actionButton = (Button)contentView.findViewById(R.id.nd_buy_button);
		actionButton.setOnClickListener(new ActionClickListener());
	}
	
	@Override
	protected void onDataLoaded(boolean success, int requestId) {
		if (success) {
			// A pending SDK request takes precedence over the intent extra. If the extra is
			// absent, buyInfo is null; refreshProductInfo then shows nothing and pay returns at
			// once.
			if ( SdkChecker.hasPending() ) {
				buyInfo = SdkChecker.getBuyInfo();
			} else {
				try {
					buyInfo = (NdBuyInfo)MessageBus.getCurrentIntent()
							.getParcelableExtra("productInfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			// The cached balance is shown immediately; refreshBalance below replaces it once the
			// server answers.
			Double balance = UserInfoManager.getInstance().getBalance();
			if (balance != null) {
				balanceView.setText(getContext().getString(R.string.nd_coin_price, balance));
				highlightNumber(balanceView, R.color.nd_balance);
			}
			coinView.setText(AccountService.getInstance().getNickName());
			
			refreshBalance();
			refreshProductInfo();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// the back key is swallowed while a payment is running
			handled = !reloadable;
			break;
		default:
			// Keys other than Back are left to BasePage.
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	// colours the leading number (digits and dots) of the view's text
	private void highlightNumber(TextView view, int colorId) {
		String txt = view.getText().toString();
		int len = txt.length();
		int end = -1;
		// Scans from the start and stops at the first character that is neither a digit nor a dot.
		// Example: "12.50 coins" gives end = 5, so "12.50" is coloured; "-3" or " 12" gives end =
		// -1 and the text is left as it is.
		for (int i = 0; i < len; i++) {
			char c = txt.charAt(i);
			if ( ( ( c >= '0' ) && ( c <= '9' ) ) || c == '.' ) {
				end = i + 1;
			} else {
				break;
			}
		}

		if (end > 0) {
			SpannableString sepanned = new SpannableString(txt);
			// colorId is a colour resource id, resolved through the context's resources.
			sepanned.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(colorId)),
					0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			view.setText(sepanned);
		}
	}

	/**
	 * Asks for a new password; on success payment is switched on and the purchase continues
	 * through pay.
	 */
	private void showCardDialog() {
		LayoutInflater factory = LayoutInflater.from(getContext());
		final View textEntryView = factory.inflate(
				R.layout.nd_password_input_dlg, null);
		
		TextView tips = (TextView)textEntryView.findViewById(R.id.nd_pw_title);
		tips.setText(R.string.nd_gtap_password_title);
		
		final EditText input = (EditText)textEntryView.findViewById(R.id.nd_pw_input);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(textEntryView);

		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String newPsw = input.getText().toString();
				// An empty entry only shows a hint. An entry failing DateUtils.isValidPassword
				// shows the invalid hint and sends nothing.
				if (newPsw != null && newPsw.length() != 0) {
					if (!DateUtils.isValidPassword(newPsw)) {
						ToastUtil.showMessage(getContext(), R.string.nd_invalid_password_hint);
					} else {
						// On code 0 payment is marked enabled before pay runs, so the next tap
						// goes straight to pay or the pay-password dialog.
						ResultCallback callback = new ResultCallback() {
							
							@Override
							public void callback(int responseCode, Object data) {
								updateLoading(false);
						
								if (responseCode == 0) {
									AccountService.getInstance().setPaymentEnabled(true);
									pay();
								} else {
									ToastUtil.showError(this, getContext(), responseCode);
								}
							}
						};
						
						// Registers the callback under id 1 with replaceRequest, then shows the
						// loading indicator and sends the change request.
						updateLoading(false);
						replaceRequest(1, callback, true);
						
						updateLoading(true);
						AccountService.getInstance().changePassword(null, newPsw, getContext(), callback);
						dialog.cancel();
					}
				} else {
					ToastUtil.showMessage(getContext(),
							getContext().getString(R.string.nd_psw_input_hint));
				}
			}
		});
		
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		AlertDialog dialog = builder.show();
		// With outside touches ignored, only the buttons or Back close the dialog.
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Submits buyInfo and handles the outcome; callers reach it from the action button or after a
	 * successful password step.
	 */
	private void pay() {
		// A request still registered under id 2 means a payment is in flight, so repeated taps
		// cannot submit twice.
		if ( (buyInfo == null) || getRequest(2) != null ) {
			return;
		}
		
		// Clearing reloadable makes onKeyDown consume Back until the callback restores it.
		reloadable = false;
		notifyStart();

		ResultCallback callback = new ResultCallback() {
			
			public void onResult(int responseCode, Double balance) {
				
				reloadable = true;
				notifyStart();
				updateLoading(false);
				
				// The balance from the response is stored even when the payment failed.
				UserInfoManager.getInstance().setBalance(balance);
				
				// On success the pending SDK slot is set to 0, or the result (2, 0) is logged, and
				// the page is replaced with page 1203.
				if (responseCode == 0) {
					if (SdkChecker.hasPending()) {
						SdkChecker.setPendingSlot(0);
					} else {
						ErrorLogger.putResult(2, responseCode);
					}

					MessageBus.replacePage(1203, null);
					
				} else {
					// On failure the pending slot gets -2, or the logger records -18003. The
					// message comes from the code: -4003 shows the cancelled text, -23002 the
					// need-change text, and any other code the generic failure text.
					if ( SdkChecker.hasPending() ) {
						SdkChecker.setPendingSlot(-2);
					} else {
						ErrorLogger.putResult(2, -18003);
					}
					
					String desc = null;
					if ( responseCode == -4003 ) {
						desc = getContext().getString(R.string.nd_buy_has_canceled);
					} else if (responseCode == -23002) {
						desc = getContext().getString(R.string.nd_buy_need_change);
					} else {
						desc = getContext().getString(R.string.nd_buy_failed);
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage(desc);
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					
					AlertDialog dialog = builder.show();
					dialog.setCanceledOnTouchOutside(false);
				}
				
				// Unregistering id 2 lets the guard at the top of pay allow a new attempt.
				removeRequests(2);
			}
			
			@Override
			public void callback(int responseCode, Object data) {
				// data is expected to be a Double; any other type throws ClassCastException here.
				onResult(responseCode, (Double)data);
			}
		};
		
		updateLoading(false);
		replaceRequest(2, callback, true);
		
		updateLoading(true);
		AccountService.getInstance().submitBuyInfo(buyInfo, getContext(), callback);
	}

	/**
	 * Asks for the pay password and calls pay once the server accepts it with code 0. Unlike
	 * showCardDialog, the entry gets no format check; only an empty entry is refused.
	 */
	private void showInputPayDialog() {
		LayoutInflater factory = LayoutInflater.from(getContext());
		final View textEntryView = factory.inflate(
				R.layout.nd_password_input_dlg, null);

		final EditText input = (EditText)textEntryView.findViewById(R.id.nd_pw_input);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(textEntryView);

		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String newPsw = input.getText().toString();
				if (newPsw != null && newPsw.length() != 0) {
					ResultCallback callback = new ResultCallback() {
						
						@Override
						public void callback(int responseCode, Object data) {
							updateLoading(false);
							
							Log.d("MainActivity", ";responseCode=" +String.valueOf(responseCode));
							if (responseCode == 0) {
								pay();
								
							} else {
								ToastUtil.showError(this, getContext(), responseCode);
							}
						}
					};
					
					updateLoading(false);
					// Shares id 1 with showCardDialog, so a newer check replaces an earlier one
					// still registered.
					replaceRequest(1, callback, true);
					
					updateLoading(true);
					new PayPasswordCheckRequest().checkPayPassword( newPsw, getContext(), callback);
					
					dialog.cancel();
					
				} else {
					ToastUtil.showMessage(getContext(), getContext().getString(R.string.nd_psw_input_hint));
				}
			}
		});
		
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		
		AlertDialog dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Total is price times count, formatted with two decimals: price 1.5 and count 3 give "4.50",
	 * which then goes into the string resource and is highlighted.
	 */
	private void refreshProductInfo() {
		if (buyInfo != null) {
			nameView.setText(buyInfo.getProductName());
			countView.setText(buyInfo.getCount() + "");
			
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			double price = buyInfo.getPrice();
			int count = buyInfo.getCount();
			totalView.setText(getContext().getString(R.string.nd_buy_product_count, decimalFormat.format(price * count)));
			highlightNumber(totalView, R.color.nd_total_price);
		}
	}
	/**
	 * Fetches the current balance, registered through addGlobalRequest rather than under an id.
	 */
	private void refreshBalance() {
		ResultCallback callback = new ResultCallback() {
		
			public void onResult(int responseCode, Double balance) {
				
				updateLoading(false);
				
				// Stored before the check, so a failed or null result also overwrites the cached
				// balance.
				UserInfoManager.getInstance().setBalance(balance);
				
				// The view changes only when the code is 0 and the balance is not null; any other
				// outcome shows an error toast.
				if (responseCode == 0 && balance != null) {
					balanceView.setText(getContext().getString(R.string.nd_coin_price, balance));
					highlightNumber(balanceView, R.color.nd_balance);
				} else {
					ToastUtil.showError(this, getContext(), responseCode);
				}
			}
			
			@Override
			public void callback(int responseCode, Object data) {
				onResult(responseCode, (Double)data);
			}
		};
		
		addGlobalRequest(callback);
		
		updateLoading(true);
		AccountService.getInstance().requestBalance(getContext(), callback);
	}
}
