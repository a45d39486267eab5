/*
 * Collects a remark and submits a goods order for the product stored on page bundle 5002,
 * addressed to the user in that bundle's "uin" attribute. The title-bar action sends the order. Id
 * 1 marks a submission in flight, and the callback removes it when the answer arrives. A
 * successful first order item shows a toast, logs the result (2, -4004), and then resumes the
 * pending SDK request or goes back.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.GoodsOrder;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.OrderResult;
import com.nd.commplatform.widget.BasePage;

public class RemarkPage extends BasePage {
	private EditText messageInput;

	public RemarkPage(Context context) {
		super(context);
	}
	
	class SubmitClickListener implements View.OnClickListener {
		private SubmitClickListener() {
		}

		@Override
		public void onClick(View v) {
			// A request already registered under id 1 means an order is in flight, so the tap is
			// ignored.
			if (getRequest(1) != null) {
				return;
			}
			
			ResultCallback callback = new ResultCallback() {

				public void onResult(int responseCode, OrderResult result) {

					updateLoading(false);

					if (responseCode == 0) {

						// An answer with no items counts as a failure, and only the first item's
						// success flag is checked.
						if (result.getItemCount() == 0) {
							ToastUtil.showMessage(getContext(), R.string.nd_pay_failure);

						} else {
							if (result.getItem(0).isSuccess()) {
								ToastUtil.showMessage(getContext(), R.string.nd_pay_succeeded);
								
								ErrorLogger.putResult(2, -4004);

								if ( SdkChecker.hasPending() ) {
									SdkChecker.resumePending();
								} else {
									MessageBus.goBack();
								}
								
							} else {
								ToastUtil.showMessage(getContext(), R.string.nd_pay_failure);
							}
						}

					} else {
						ToastUtil.showError( this, getContext(), responseCode);
					}

					// Runs for every outcome, so a new submission is possible after any answer.
					removeRequests(1);
				}

				@Override
				public void callback(int responseCode, Object data) {
					onResult(responseCode, (OrderResult) data);
				}
			};

			updateLoading(false);
			replaceRequest(1, callback, true);

			updateLoading(true);

			AccountService.getInstance().submitGoodsOrder(buildRequest( messageInput.getText().toString()), getContext(), callback);
		}
	}

	/**
	 * Needs bundle 5002 holding an NdBuyInfo under "productInfo" and a String under "uin". It
	 * builds one order with a single entry that maps the purchase's order id to that user.
	 */
	private GoodsOrder buildRequest(String message) {
		DataBundle page = MessageBus.getPage(5002);
		final NdBuyInfo buyInfo = (NdBuyInfo)page.getAttribute("productInfo");
		String toid = (String)page.getAttribute("uin");
		
		GoodsOrder request = new GoodsOrder(buyInfo.getProductId(), buyInfo.getProductName(), buyInfo.getPrice(),
				buyInfo.getAmount(), buyInfo.getCount(), buyInfo.getRemark(), message);

		request.addEntry(buyInfo.getOrderId(), toid);
		return request;
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.nd_page_remark, null);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = getContext().getString(R.string.nd_title_add_pay_friend);
		dirty = true;
		subtitle = getContext().getString(R.string.nd_title_ok);
		clickListener = new SubmitClickListener();
		animated = false;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View contentView) {
		// Looked up through the page's findViewById rather than the contentView argument.
		messageInput = (EditText) findViewById(R.id.nd_message_input);
		messageInput.setHint(R.string.nd_remark_hint);
		messageInput.setMinLines(4);
	}

	@Override
	protected void onDataLoaded(boolean success, int requestId) {
	}
}
