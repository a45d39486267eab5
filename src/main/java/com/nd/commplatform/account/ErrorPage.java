/*
 * Shows a purchase-failure screen that cannot be cancelled and has no title. The done button and
 * the Back key do the same thing: resume a pending SDK request, or go back when none is pending. A
 * help link replaces the page with page 1107, and the friend link simply goes back. The contact
 * line is given a coloured span inside its text.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nd.commplatform.widget.BasePage;

public class ErrorPage extends BasePage {

	protected View confirmView;

	public ErrorPage(Context context) {
		super(context);
	}

	/**
	 * Leaves the page either by handing control back to the pending SDK request or by going back
	 * one page.
	 */
	class ConfirmClickListener implements OnClickListener {
		private ConfirmClickListener() {
		}

		@Override
		public void onClick(View v) {
			if ( SdkChecker.hasPending() ) {
				SdkChecker.resumePending();
				
			} else {
				MessageBus.goBack();
			}
		}
	}
	
	class HelpClickListener implements OnClickListener {
		private HelpClickListener() {
		}

		@Override
		public void onClick(View v) {
			MessageBus.replacePage(1107, null);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		ViewGroup container = (ViewGroup) inflater.inflate(
				R.layout.nd_page_error, null);
		return container;
	}

	@Override
	protected void prepare() {
		cancelable = false;
		reloadable = false;
		label = null;
		dirty = false;
		subtitle = null;
		clickListener = null;
		animated = false;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View contentView) {
		TextView text = (TextView) contentView.findViewById(R.id.nd_shop_id);
		text.setText(getContext().getString(R.string.nd_buy_error));

		confirmView = contentView.findViewById(R.id.nd_action);
		confirmView.setBackgroundResource(R.drawable.nd_positive_button_background);
		((Button) confirmView).setText(R.string.nd_gtap_done);
		confirmView.setOnClickListener(new ConfirmClickListener());

		// The delete control in the shared layout is hidden here.
		contentView.findViewById(R.id.nd_del).setVisibility(View.GONE);

		text = (TextView) contentView.findViewById(R.id.tg_help);
		text.setOnClickListener(new HelpClickListener());

		text = (TextView) contentView.findViewById(R.id.tg_contact);
		SpannableStringBuilder spanned = new SpannableStringBuilder(getContext().getString(R.string.nd_tg_contact));
		// Colours characters 10 to 18 of the contact string. The resource text must be at least 18
		// characters long, or setSpan throws IndexOutOfBoundsException.
		spanned.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.nd_title_active)), 10, 18,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		text.setText(spanned);

		text = (TextView) contentView.findViewById(R.id.tg_friend);
		text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageBus.goBack();
			}
		});
	}
	
	/**
	 * Nothing is loaded; the view is complete once onViewCreated runs.
	 */
	@Override
	protected void onDataLoaded(boolean success, int requestId) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// handled stays true here, so Back is always consumed after resuming or going back.
			if ( SdkChecker.hasPending() ) {
				SdkChecker.resumePending();
			} else {
				MessageBus.goBack();
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
}
