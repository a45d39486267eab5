/*
 * Shows the second step of phone binding: a tip naming the user and the bound number, and a button
 * that asks the account service for a bind code. launchPhoneBind stores the number in data bundle
 * 10001 and shows page 4002. When data loads, loadPhoneNo reads the number back and unregisters
 * the bundle before the tip text is formatted with the nickname and that number.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

public class PhoneBindPage2 extends BasePage {
	private String phoneNo;

	private Button sendButton;
	private TextView tipText;

	public PhoneBindPage2(Context context) {
		super(context);
	}

	public static void launchPhoneBind(String phoneNo) {
		DataBundle data = new DataBundle(10001);
		data.setAttribute("phoneNo", phoneNo);
		MessageBus.showPageWithFlag(4002, false, data);
	}

	/**
	 * Reads the number from bundle 10001 and unregisters it, so each launch's number is used once;
	 * if no bundle exists, phoneNo keeps its previous value, which is null on a fresh page.
	 */
	private void loadPhoneNo() {
		DataBundle data = MessageBus.getPage(10001);
		if (data != null) {
			phoneNo = (String) data.getAttribute("phoneNo");
			MessageBus.unregisterPage(data);
		}
	}

	/**
	 * The button stays disabled while the request is in flight and is re-enabled in the callback
	 * whatever the result, so taps during the request do not start another one.
	 */
	private void sendCode() {
		sendButton.setEnabled(false);

		ResultCallback resultCallback = new ResultCallback() {

			public void onResult(int ret, KeyValuePair object) {
				sendButton.setEnabled(true);
				updateLoading(false);

				switch (ret) {
				case 0:
					TipsPage.showTips(object.getKey());
					break;

				// On failure a null or blank server message falls back to an error looked up by
				// the return code; otherwise the server text is shown as it is.
				default:
					if (object.getValue() == null || object.getValue().trim().equals("".trim()))
						ToastUtil.showError(this, getContext(), ret);
					else
						ToastUtil.showMessage(getContext(), object.getValue());
					break;
				}
			}

			@Override
			public void callback(int ret, Object object) {
				onResult(ret, (KeyValuePair) object);
			}
		};

		addGlobalRequest(resultCallback);
		updateLoading(true);
		AccountService.getInstance().requestBindCode(getContext(), resultCallback);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(Res.LayoutRes.phone_bind_result, null);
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

	@Override
	protected void onViewCreated(View view) {
		findViewById(Res.IdRes.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageBus.popPage(null);
			}
		});

		sendButton = (Button) findViewById(Res.IdRes.send_bind_code_button);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendCode();
			}
		});

		tipText = (TextView) findViewById(Res.IdRes.bind_tip_text);
	}

	@Override
	protected void onDataLoaded(boolean dataLoaded, int state) {
		clearFocus();

		if (dataLoaded) {
			loadPhoneNo();
			tipText.setText(getContext().getString(Res.StringRes.bind_tip_format,
					new String[] { AccountService.getInstance().getNickName(), phoneNo }));
		}
	}
}
