/*
 * Shows the payment-success page: a message, an action button, a help link, a notice with a
 * highlighted span and a close link. The action button and the back key both resume a pending
 * SdkChecker operation when one exists, and otherwise go back through MessageBus. The help link
 * replaces the page with page 1107, and the close link goes back.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nd.commplatform.widget.BasePage;

public class PaySuccessView extends BasePage {
	protected View actionButton;

	public PaySuccessView(Context context) {
		super(context);
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return (ViewGroup) inflater.inflate(ResourceIds.LayoutIds.pay_success_view, null);
	}

	@Override
	protected void prepare() {
		// Turns off cancelling, reloading, the title label, animation and scrolling for this page.
		this.cancelable = false;
		this.reloadable = false;
		this.label = null;
		this.dirty = false;
		this.subtitle = null;
		this.clickListener = null;
		this.animated = false;
		this.scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
		TextView mainMessageText = (TextView) view
				.findViewById(ResourceIds.ViewIds.pay_success_message);
		mainMessageText.setText(getContext().getString(
				ResourceIds.StringIds.pay_success));

		this.actionButton = view.findViewById(ResourceIds.ViewIds.pay_success_action);
		this.actionButton.setBackgroundResource(ResourceIds.DrawableIds.pay_success_action_bg);
		((Button) this.actionButton).setText(ResourceIds.StringIds.pay_success_action_text);

		((Button) this.actionButton)
				.setOnClickListener(new ActionClickListener());
		// Visibility 8 is View.GONE, so the secondary view takes no space.
		view.findViewById(ResourceIds.ViewIds.pay_success_secondary).setVisibility(
				8);
		TextView helpText = (TextView) view
				.findViewById(ResourceIds.ViewIds.pay_success_help);
		helpText.setOnClickListener(new HelpClickListener());

		TextView urlText = (TextView) view.findViewById(ResourceIds.ViewIds.pay_success_notice);
		String message = getContext().getString(ResourceIds.StringIds.pay_success_notice_text);
		SpannableStringBuilder ssb = new SpannableStringBuilder(message);
		// Colors characters 10 through 17 of the notice. The string must be at least 18 characters
		// long, or setSpan throws.
		ssb.setSpan(
				new ForegroundColorSpan(getContext().getResources().getColor(
						ResourceIds.Colors.notice_highlight)), 10, 18, 34);

		urlText.setText(ssb);

		TextView cancelText = (TextView) view
				.findViewById(ResourceIds.ViewIds.pay_success_close);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageBus.goBack();
			}
		});
	}

	@Override
	protected void onDataLoaded(boolean makeItLoaded, int errorCode) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		switch (keyCode) {
		// Key code 4 is the back key. It is consumed in both branches, so BasePage never handles
		// it, while other keys fall through to the base class.
		case 4:
			Log.d("ND91PaySuccessView", SdkChecker.hasPending()+"");
			if (SdkChecker.hasPending())
				SdkChecker.resumePending();
			else
				MessageBus.goBack();
			consume = true;
			break;
		default:
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	class ActionClickListener implements View.OnClickListener {
		private ActionClickListener() {
		}

		@Override
		public void onClick(View view) {
			if (SdkChecker.hasPending())
				SdkChecker.resumePending();
			else
				MessageBus.goBack();
		}
	}

	class HelpClickListener implements View.OnClickListener {
		private HelpClickListener() {
		}

		@Override
		public void onClick(View view) {
			MessageBus.replacePage(1107, null);
		}
	}
}
