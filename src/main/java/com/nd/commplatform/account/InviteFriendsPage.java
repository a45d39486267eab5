/*
 * Lets the user edit an invitation text and send it to a list of friend items. open() puts the
 * list and text in a DataBundle keyed 110 and switches to page 117. On refresh, onDataLoaded reads
 * and discards that bundle, and a passed text replaces the default text set in onViewCreated. The
 * send handler collects each invitee's uin and calls sendNote. On success it marks every invitee
 * allowed and pops the page.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.widget.BasePage;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsPage extends BasePage {
	private EditText	inputView;
	private String		inviteDesc;
	private List		invitees;
	private ResultCallback inviteCallback;

	public InviteFriendsPage(Context context) {
		super(context);
	}

	public static void open(List invitees, String inviteDesc) {
		// The bundle key 110 must match the key loadArguments reads back.
		DataBundle bundle = new DataBundle(110);
		bundle.setAttribute("ndInviteFriendUserInfo_list", invitees);
		bundle.setAttribute("inviteDesc", inviteDesc);
		MessageBus.replacePage(117, bundle);
	}

	private void loadArguments() {
		DataBundle bundle = MessageBus.getPage(110);
		if (null != bundle) {
			invitees = (List) bundle.getAttribute("ndInviteFriendUserInfo_list");
			inviteDesc = (String) bundle.getAttribute("inviteDesc");
		}
		// The bundle is removed even when it was missing, so arguments are used once. A later
		// refresh finds null and keeps the fields already loaded.
		MessageBus.removePage(110);
	}

	@Override
	protected View createView(LayoutInflater minflater) {
		return minflater.inflate(ResourceIds.LayoutIds.textInput, null);
	}

	@Override
	protected void prepare() {
		cancelable = true;
		reloadable = true;
		label = getContext().getString(ResourceIds.StringIds.inviteTitle);
		dirty = true;
		subtitle = getContext().getString(ResourceIds.StringIds.send);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled here and re-enabled only inside the callback below.
				v.setEnabled(false);
				updateLoading(true);
				// The text is read at click time and shadows the inviteDesc field, so edits made
				// after loading are sent.
				final String inviteDesc = inputView.getText().toString();
				inviteCallback = new ResultCallback() {
					@Override
					public void callback(int error, Object data) {
						// Clears the request that addRequest(0, ...) registered before sendNote
						// started.
						removeRequests(0);
						if (error == 0) {
							ToastUtil.showMessage(getContext(), ResourceIds.StringIds.inviteSucceeded);
							// Every element must be a FriendItem, as in the id loop below, or the
							// cast throws.
							for (Object obj : invitees) {
								((FriendItem) obj).setAllowed(true);
							}
							MessageBus.popPage((DataBundle) null);
						} else {
							ToastUtil.showError(this, getContext(), error);
						}
						v.setEnabled(true);
						updateLoading(false);
					}
				};
				List<String> userIds = new ArrayList<String>();
				for (Object user : invitees) {
					FriendItem record = (FriendItem) user;
					userIds.add(record.friend.getUser().getUin());
				}
				// sendNote and the request registration happen only when at least one id was
				// collected.
				if (userIds.size() > 0) {
					addRequest(0, inviteCallback);
					AccountService.getInstance().sendNote(userIds, inviteDesc, getContext(), inviteCallback);
				}
			}
		};
		clickListener = listener;
		animated = false;
		scrollable = true;
	}

	@Override
	protected void onViewCreated(View view) {
		inputView = (EditText) findViewById(ResourceIds.ViewIds.contentInput);
		inputView.setHint(null);
		InputFilter[] filters = { new InputFilter.LengthFilter(300) };
		inputView.setFilters(filters);
		// The default text is formatted with the current session id. onDataLoaded overwrites it
		// when an invite text was passed in.
		inputView.setText(getContext().getString(ResourceIds.StringIds.inviteDefaultText, AccountService.getInstance().getSessionId()));
	}

	@Override
	protected void onDataLoaded(boolean refresh, int step) {
		// loadArguments must run before the check below, which reads the inviteDesc it sets.
		if (refresh) {
			loadArguments();
		}

		if (refresh) {
			if (inviteDesc != null) {
				inputView.setText(inviteDesc);
			}
		}
	}
}
