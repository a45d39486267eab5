/*
 * Composes a text message to one receiver. The receiver's uin and nickname arrive in a DataBundle
 * with id 3013, placed by openSendMessage when the friend picker returns, and are read back in
 * onDataLoaded only for code 114. The title button sends the text as MarkupText, guarded by a
 * request stored under key 102 so a second tap while sending does nothing.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.core.ui.Res.LayoutIds;
import com.nd.commplatform.core.ui.Res.StringIds;
import com.nd.commplatform.core.ui.Res.ViewIds;
import com.nd.commplatform.entry.MarkupText;
import com.nd.commplatform.widget.BasePage;

/**
 * @Description Send message page
 */
public class SendMessagePage extends BasePage {
	
	// UI members
	private EditText nicknameView;
	private ImageView pickButton;
	private EditText inputText;
	
	// Input arguments
	private String uin;
	private String nickname;
	

	public SendMessagePage(Context context) {
		super(context);
	}

	/**
	 * popPage leaves the picker and returns to the previous page with the bundle; the id 3013 here
	 * and in loadArguments must agree.
	 */
	public static void openSendMessage(String uin, String nickname) {
		DataBundle param = new DataBundle(3013);
		param.setAttribute("Uin", uin);
		param.setAttribute("Nickname", nickname);
		MessageBus.popPage(param);
	}
	
	private void loadArguments() {
		DataBundle parameter = MessageBus.getPage(3013);
		if (parameter != null) {
			uin = (String) parameter.getAttribute("Uin");
			nickname = (String) parameter.getAttribute("Nickname");
			// The bundle is removed only after it was found and read, so each selection is applied
			// once.
			MessageBus.removePage(3013);
			
			showNickname();
		}
	}

	private void showNickname() {
		nicknameView.setText(nickname);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(
				LayoutIds.send_message_page, null);
	}

	@Override
	protected void prepare() {
		animated = true;
		scrollable = false;
		cancelable = true;
		reloadable = true;
		label = getContext().getString(StringIds.send_message_title);
		dirty = true;
		subtitle = getContext().getString(StringIds.send_message_button);
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignore while a send request is pending
				if (getRequest(102) == null) {
					String content = inputText.getText().toString();
					// A missing receiver shows a toast and sends nothing; DateUtils.validateInput
					// decides whether the content may be sent.
					if (uin == null) {
						ToastUtil.showMessage(getContext(), StringIds.send_message_no_receiver);
					} else if (DateUtils.validateInput(
								getContext(), content)) {
						ResultCallback callback = new ResultCallback() {
							
							@Override
							public void callback(int status, Object result) {
								// The request is removed and loading cleared first, so the button
								// works again whichever way the send ended.
								removeRequests(102);
								updateLoading(false);
								
								if (status == 0) {
									ToastUtil.showMessage(getContext(), StringIds.send_message_success);
									MessageBus.popPage((DataBundle) null);
								} else {
									ToastUtil.showError(this, getContext(), status);
								}
							}
						};
						// The request is registered before sending so the getRequest check blocks
						// duplicate taps during the call.
						addRequest(102, callback);
						
						updateLoading(true);
						
						MarkupText text = new MarkupText();
						text.setText(content);
						
						AccountService.getInstance()
									.sendMarkupMessage(uin, text, 
											getContext(), callback);
					}
				}
			}
		};
	}

	@Override
	protected void onViewCreated(View view) {
		nicknameView = (EditText) findViewById(ViewIds.send_message_receiver);
		nicknameView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the receiver field acts like the pick button and opens the friend
				// picker.
				pickButton.performClick();
			}
		});
		inputText = (EditText) findViewById(ViewIds.send_message_content);
		pickButton = (ImageView) findViewById(ViewIds.send_message_pick_friend);
		pickButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FriendSectionPage.openFriendPicker();
			}
		});
		// Input is capped at 140 characters.
		inputText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(140) // Limit length
		});
		inputText.setMinLines(8);
	}

	@Override
	protected void onDataLoaded(boolean successful, int code) {
		// Code 114 is the friend picker's page id, so arguments are loaded only on a return from
		// it, reported with the load flag false.
		if (!successful && code == 114) {
			loadArguments();
		}
	}

}
