/*
 * Page that sends a note for an account and reacts to the server's verdict. submitFeedback stores
 * its argument under the empty key of bundle 104 and replaces page 201. onDataLoaded reads that
 * bundle back into draft, and the submit action sends the input text together with that stored
 * value as the account. A result count of 1 closes this page and opens page 202 with the account
 * in bundle 105, the same bundle UserProfileView reads.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NamedCounter;
import com.nd.commplatform.widget.BasePage;

public class FeedbackView extends BasePage
{
	public FeedbackView(Context activity)
	{
		super(activity);
	}

	public static void submitFeedback(String feedback)
	{
		DataBundle bundle = new DataBundle(104);
		bundle.setAttribute("", feedback);
		MessageBus.replacePage(201, bundle);
	}


	private void restoreDraft()
	{
		// removePage is not called here, so the same bundle can be read again on later loads.
		draft = MessageBus.getPage(104);
	}

	@Override
	protected View createView(LayoutInflater inflater)
	{
		return inflater.inflate(ResourceIds.LayoutIds.feedback_view, null);
	}

	@Override
	protected void prepare()
	{
		cancelable = true;
		reloadable = true;
		label = getContext().getString(ResourceIds.StringIds.feedback_title);
		dirty = true;
		subtitle = getContext().getString(ResourceIds.StringIds.submit);

		clickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Without a restored bundle holding a value there is no account to send to, so the
				// click is ignored.
				if ((draft == null) || (draft.getAttribute("") == null)) {
					return;
				}
				updateLoading(true);
				final String account = (String) draft.getAttribute("");
				ResultCallback<NamedCounter> fcb = new ResultCallback<NamedCounter>()
				{
					public void callback(int responseCode, NamedCounter feedback)
					{
						updateLoading(false);
						if (responseCode == 0) {
							// Going by the toasts, count 1 means accepted, 2 pending and 3
							// refused; other counts show nothing here.
							switch (feedback.getCount())
							{
							case 1:
								ToastUtil.showMessage(getContext(), ResourceIds.StringIds.feedback_success);
								// requestCode is the one stored by the last restoring
								// onDataLoaded, or 0 if there was none.
								MessageBus.closePage(requestCode);

								DataBundle bundle = new DataBundle(105);
								bundle.setAttribute("", account);

								MessageBus.showPageWithFlag(202, false, bundle);
								break;
							case 2:
								ToastUtil.showMessage(getContext(), ResourceIds.StringIds.feedback_pending);
								break;
							case 3:
								ToastUtil.showMessage(getContext(), ResourceIds.StringIds.feedback_refused);
							}
						}
						// showError runs after every response, whatever the code.
						ToastUtil.showError(this, getContext(), responseCode);
					}
				};
				addGlobalRequest(fcb);

				String feedback = feedbackInput.getText().toString();
				AccountService.getInstance().setFriendNote(account, feedback, getContext(), fcb);
			}
		};
		super.animated = true;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view)
	{
		feedbackInput = ((EditText) findViewById(ResourceIds.ViewIds.text_input));
		feedbackInput.setHint(ResourceIds.StringIds.feedback_hint);
		// Input is limited to 20 characters and shown at least four lines tall, and it starts
		// prefilled with a tip from DateUtils.randomTip.
		feedbackInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		feedbackInput.setMinLines(4);
		feedbackInput.setText(DateUtils.randomTip(getContext()));
	}

	@Override
	protected void onDataLoaded(boolean restore, int requestCode)
	{
		if (restore) {
			// requestCode is kept only on restore, while the draft is re-read on every load.
			this.requestCode = requestCode;
		}
		restoreDraft();
	}

	private int requestCode = 0;
	private EditText feedbackInput;
	private DataBundle draft;
}
