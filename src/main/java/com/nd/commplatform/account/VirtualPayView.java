/*
 * Purchase page that spends virtual currency on a product. onDataLoaded takes the buy info from
 * SdkChecker when an SDK operation is pending, or from the current intent's productInfo extra,
 * then shows the nickname, product lines and balance. The pay button picks a path: without payment
 * enabled it sends a new pay password as a change with no old password; when isRealNameRequired is
 * true it checks the entered pay password; otherwise it buys directly. Each successful path ends
 * in startPurchase, which updates the cached balance and moves to page 1303 or shows an error
 * dialog.
 */
package com.nd.commplatform.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.CurrencyAmount;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.widget.BasePage;

import java.text.DecimalFormat;

public class VirtualPayView extends BasePage {
	private View container;
	private NdBuyInfo buyInfo;
	private TextView priceText;
	private TextView productNameText;
	private TextView quantityText;
	private TextView totalText;
	private Button payButton;
	private TextView balanceText;

	public VirtualPayView(Context context) {
		super(context);
	}

	/**
	 * Colors the leading run of digits and dots. For "12.50 Gold", the loop stops at the space
	 * with endIndex 5, so "12.50" is colored. Text that starts with any other character is left
	 * unchanged.
	 */
	private void colorLeadingDigits(TextView view, int colorId) {
		String text = view.getText().toString();
		int endIndex = -1;
		int length = text.length();
		for (int i = 0; i < length; ++i) {
			char ch = text.charAt(i);
			if ((ch < '0') || (ch > '9'))
				if (ch != '.')
					break;
			endIndex = i + 1;
		}

		if (endIndex > 0) {
			SpannableString spannable = new SpannableString(text);
			spannable.setSpan(new ForegroundColorSpan(getContext()
					.getResources().getColor(colorId)), 0, endIndex, 33);

			view.setText(spannable);
		}
	}

	/**
	 * Dialog for setting a pay password. Empty input, or input rejected by
	 * DateUtils.isValidPassword, only shows a toast and sends no request. On code 0, payment is
	 * marked enabled and the purchase starts; other codes show an error toast.
	 */
	private void showRedeemDialog() {
		View view = LayoutInflater.from(getContext()).inflate(
				ResourceIds.LayoutIds.pay_password_dialog, null);
		TextView messageText = (TextView) view
				.findViewById(ResourceIds.ViewIds.pay_password_dialog_message);
		messageText.setText(ResourceIds.StringIds.pay_password_set_hint);
		final EditText input = (EditText) view
				.findViewById(ResourceIds.ViewIds.pay_password_dialog_input);
		// Input type 1 is plain text, so the new password is typed visibly.
		input.setInputType(1);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(view);
		builder.setPositiveButton(ResourceIds.StringIds.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = input.getText().toString();
						if ((value == null) || (value.length() == 0)) {
							ToastUtil
									.showMessage(VirtualPayView.this.getContext(),
											VirtualPayView.this.getContext()
													.getString(
															ResourceIds.StringIds.input_empty));
							return;
						}

						if (!DateUtils.isValidPassword(value)) {
							ToastUtil.showMessage(VirtualPayView.this.getContext(),
									ResourceIds.StringIds.pay_password_invalid);
							return;
						}

						ResultCallback callback = new ResultCallback() {
							@Override
							public void callback(int responseCode,
									Object response) {
								VirtualPayView.this.updateLoading(false);
								if (responseCode == 0) {
									AccountService.getInstance()
											.setPaymentEnabled(true);
									VirtualPayView.this.startPurchase();
								} else {
									ToastUtil.showError(this,
											VirtualPayView.this.getContext(),
											responseCode);
								}
							}
						};
						VirtualPayView.this.updateLoading(false);

						// The callback is handed to replaceRequest under key 1 before the request
						// is sent, so it is in place when the response arrives.
						VirtualPayView.this.replaceRequest(1, callback, true);
						VirtualPayView.this.updateLoading(true);
						AccountService.getInstance().changePassword((String) null, value,
								VirtualPayView.this.getContext(), callback);
						dialog.cancel();
					}
				});
		builder.setNegativeButton(ResourceIds.StringIds.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Touches outside the dialog do not dismiss it.
		builder.show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Dialog asking for the existing pay password, which PayPasswordCheckRequest checks. Code 0
	 * starts the purchase; any other code shows an error toast. Unlike showRedeemDialog, it keeps
	 * the layout's own message and input type and does no format check.
	 */
	private void showRechargeDialog() {
		View view = LayoutInflater.from(getContext()).inflate(
				ResourceIds.LayoutIds.pay_password_dialog, null);

		final EditText input = (EditText) view
				.findViewById(ResourceIds.ViewIds.pay_password_dialog_input);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setView(view);
		builder.setPositiveButton(ResourceIds.StringIds.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = input.getText().toString();
						if ((value == null) || (value.length() == 0)) {
							ToastUtil
							.showMessage(VirtualPayView.this.getContext(),
									VirtualPayView.this.getContext()
											.getString(
													ResourceIds.StringIds.input_empty));
							return;
						}
						ResultCallback callback = new ResultCallback() {
							@Override
						public void callback(int responseCode,
								Object response) {
								VirtualPayView.this.updateLoading(false);
								Log.d("MainActivity",
										";responseCode="
												+ String.valueOf(responseCode));
								if (responseCode == 0)
									VirtualPayView.this.startPurchase();
								else
									ToastUtil.showError(this,
											VirtualPayView.this.getContext(),
											responseCode);
							}
						};
						VirtualPayView.this.updateLoading(false);

						VirtualPayView.this.replaceRequest(1, callback, true);
						VirtualPayView.this.updateLoading(true);

						new PayPasswordCheckRequest().checkPayPassword(value,VirtualPayView.this.getContext(),callback);
						dialog.cancel();
					}
				});
		builder.setNegativeButton(ResourceIds.StringIds.cancel,
				new DialogInterface.OnClickListener() {
					@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
		});
		builder.show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns early without buy info or while a key-2 request is still registered, which prevents
	 * a second submission. reloadable stays false while the purchase runs, and onKeyDown uses it
	 * to swallow the back key.
	 */
	private void startPurchase() {
		if ((this.buyInfo == null) || (getRequest(2) != null))
			return;
		this.reloadable = false;
		notifyStart();

		ResultCallback callback = new ResultCallback() {
			// On success, the Double is written as the new balance into the cached currency info,
			// and a successful result is recorded with the product id as order id. A pending SDK
			// slot is set to 0, and page 1303 replaces this one. On failure, -18003 is recorded
			// and a pending slot is set to -2. A dialog shows the rejected message for -4003, or
			// the general error otherwise. Both paths end with removeRequests(2), which the guard
			// at the top of startPurchase checks.
			public void handleResult(int responseCode, Double balance) {
				VirtualPayView.this.reloadable = true;
				VirtualPayView.this.notifyStart();
				VirtualPayView.this.updateLoading(false);
				if (responseCode == 0) {
					CurrencyAmount info = UserInfoManager.getInstance()
							.getCurrencyInfo();
					if (info != null) {
						info.setAmount(balance.doubleValue());
					}

					NdVirtualPayResult res = new NdVirtualPayResult();
					res.setSuccess(true);
					res.setResultCode(0);
					res.setOrderId(VirtualPayView.this.buyInfo.getProductId());
					ErrorLogger.setPayResult(res);
					ErrorLogger.putResult(2, 0);
					if (SdkChecker.hasPending()) {
						SdkChecker.setPendingSlot(0);
					}
					MessageBus.replacePage(1303, null);
				} else {
					ErrorLogger.putResult(2, -18003);
					if (SdkChecker.hasPending()) {
						SdkChecker.setPendingSlot(-2);
					}

					String errorMessage = null;

					if (responseCode == -4003) {
						errorMessage = VirtualPayView.this.getContext()
								.getString(ResourceIds.StringIds.pay_error_rejected);
					} else {
						errorMessage = VirtualPayView.this.getContext()
								.getString(ResourceIds.StringIds.pay_error);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							VirtualPayView.this.getContext());
					builder.setMessage(errorMessage);
					builder.setPositiveButton(ResourceIds.StringIds.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					builder.show().setCanceledOnTouchOutside(false);
				}
				VirtualPayView.this.removeRequests(2);
			}

			@Override
			public void callback(int responseCode, Object response) {
				// Casts the response to Double, so a response of another type throws
				// ClassCastException.
				handleResult(responseCode, (Double) response);
			}
		};
		updateLoading(false);

		replaceRequest(2, callback, true);
		updateLoading(true);

		AccountService.getInstance().submitBuyInfo(this.buyInfo, getContext(), callback);
	}

	/**
	 * Skips filling when there is no buy info or its order id is empty. The total is price times
	 * count in 0.00 form followed by the currency name and unit. For example, price 1.5 and count
	 * 3 give "4.50", and that leading "4.50" is then colored.
	 */
	private void updateProductInfo() {
		if ((this.buyInfo == null) || (TextUtils.isEmpty(this.buyInfo.getOrderId())))
			return;
		this.container.setVisibility(0);
		this.productNameText.setText(this.buyInfo.getOrderId());
		this.quantityText.setText(this.buyInfo.getCount() + "");
		DecimalFormat df = new DecimalFormat("0.00");
		double unitPrice = this.buyInfo.getPrice();
		int count = this.buyInfo.getCount();
		UserInfoManager session = UserInfoManager.getInstance();
		df.format(count * unitPrice);
		String totalStr = df.format(unitPrice * count)
				+ session.getCurrencyName(getContext())
				+ session.getCurrencyUnit(getContext());
		this.totalText.setText(totalStr);

		colorLeadingDigits(this.totalText, ResourceIds.Colors.price_highlight);
	}

	/**
	 * A CUSTOM currency shows the amount with its description and name; any other type shows only
	 * the amount. The leading number is then colored.
	 */
	private void updatePriceText() {
		CurrencyAmount info = UserInfoManager.getInstance().getCurrencyInfo();
		NdVirtualCurrency currency = UserInfoManager.getInstance()
				.getCurrencyInfo().getCurrency();
		if (currency.getType() == NdVirtualCurrency.CurrencyType.CUSTOM)
			this.priceText.setText(getContext().getString(
					ResourceIds.StringIds.balance_custom_currency,
					new Object[] {
							Double.valueOf(info.getAmount()),
							currency.getDescription(), currency.getName() }));
		else {
			this.priceText.setText(getContext().getString(
					ResourceIds.StringIds.balance_default_currency,
					new Object[] { Double.valueOf(info.getAmount()) }));
		}

		colorLeadingDigits(this.priceText, ResourceIds.Colors.balance_highlight);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.virtual_pay_view, null);
	}

	@Override
	protected void prepare() {
		this.cancelable = true;
		this.reloadable = true;
		this.label = getContext().getString(ResourceIds.StringIds.virtual_pay_title);
		this.dirty = false;
		this.animated = false;
		this.scrollable = true;
	}

	@Override
	protected void onViewCreated(View view) {
		this.priceText = ((TextView) view
				.findViewById(ResourceIds.ViewIds.virtual_pay_balance));
		this.container = view.findViewById(ResourceIds.ViewIds.virtual_pay_product_layout);
		this.productNameText = ((TextView) view
				.findViewById(ResourceIds.ViewIds.virtual_pay_product_name));
		this.quantityText = ((TextView) view
				.findViewById(ResourceIds.ViewIds.virtual_pay_product_count));
		this.totalText = ((TextView) view.findViewById(ResourceIds.ViewIds.virtual_pay_product_total));
		this.container.setVisibility(0);
		this.balanceText = ((TextView) view.findViewById(ResourceIds.ViewIds.virtual_pay_account));

		this.payButton = ((Button) view.findViewById(ResourceIds.ViewIds.virtual_pay_button));
		this.payButton.setOnClickListener(new PayButtonListener());
	}

	@Override
	protected void onDataLoaded(boolean success, int errorCode) {
		if (success) {
			if (SdkChecker.hasPending()) {
				this.buyInfo = SdkChecker.getBuyInfo();
			} else {
				// Reading the intent extra is wrapped so a missing intent or a bad parcel only
				// prints the exception and leaves buyInfo as it was.
				try {
					this.buyInfo = ((NdBuyInfo) MessageBus.getCurrentIntent()
						.getParcelableExtra("productInfo"));
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			this.balanceText.setText(AccountService.getInstance()
					.getNickName());
			updateProductInfo();
			updatePriceText();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		switch (keyCode) {
		case 4:
			// The back key (code 4) is consumed only while a purchase runs, because startPurchase
			// keeps reloadable false until its callback returns.
			consume = !this.reloadable;
			break;
		default:
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	class PayButtonListener implements View.OnClickListener {
		private PayButtonListener() {
		}

		@Override
		public void onClick(View view) {
			// The payment-enabled check comes first, so a user without payment enabled sets a
			// password before any real-name check applies.
			if (!AccountService.getInstance().isPaymentEnabled())
				VirtualPayView.this.showRedeemDialog();
			else if (AccountService.getInstance().isRealNameRequired())
				VirtualPayView.this.showRechargeDialog();
			else
				VirtualPayView.this.startPurchase();
		}
	}
}
