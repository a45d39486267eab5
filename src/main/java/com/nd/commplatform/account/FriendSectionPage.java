/*
 * Lets the user pick a friend to message. The panel is inflated in createView and given a
 * selection listener; after a successful load a FriendCacheObserver is subscribed to
 * AccountService so each update replaces the panel's friend array, and the page registers itself
 * as state listener. onState unsubscribes that observer when the state is 1 and refreshes the
 * panel on every state.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.nd.commplatform.core.ui.Res.Colors;
import com.nd.commplatform.core.ui.Res.LayoutIds;
import com.nd.commplatform.core.ui.Res.StringIds;
import com.nd.commplatform.friend.NdFriendSectionPanel;
import com.nd.commplatform.widget.BasePage;

import java.util.List;

public class FriendSectionPage extends BasePage implements BasePage.StateListener {
	
	// Members
	private NdFriendSectionPanel friendPanel;
	private FriendCacheObserver sectionListener;
	
	
	public FriendSectionPage(Context context) {
		super(context);
	}

	public static void openFriendPicker() {
		// Page 114 is the code SendMessagePage checks in onDataLoaded to pick up the chosen
		// receiver.
		MessageBus.replacePage(114, null);
	}

	private void setSections(CopyableUserInfo[] sections) {
		friendPanel.setFriends(sections);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		friendPanel = (NdFriendSectionPanel) inflater.inflate(
				LayoutIds.friend_section_panel, null);
		return friendPanel;
	}

	@Override
	protected void prepare() {
		Context context = super.getContext();
		cancelable = true;
		reloadable = false;
		label = context.getString(StringIds.friend_section_title);
		dirty = true;
		subtitle = context.getString(StringIds.friend_section_button);
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title-bar button closes the picker without passing any selection.
				MessageBus.popPage((DataBundle) null);
			}
		};
		animated = true;
		scrollable = false;
	}

	@Override
	protected void onViewCreated(View view) {
		friendPanel.setItemListener(new NdFriendSectionPanel.ItemSelectedListener() {
			
			// On picking a friend, open the send message page
			@Override
			public void onItemSelected(CopyableUserInfo item) {
				String nickname = item.getNickName();
				String remark = item.getExtra();
				// A remark that is null, empty or only whitespace falls back to the nickname; for
				// example nickname "a" with remark "  " gives "a", while remark "b" gives "b".
				nickname = (remark == null || remark.trim().equals("")) ? nickname
						: remark;
				SendMessagePage.openSendMessage(item.getUserName(), nickname);
			}
		});
		setBackgroundResource(Colors.friend_section_background);
	}

	@Override
	protected void onDataLoaded(boolean successful, int code) {
		if (successful) {
			friendPanel.initList();

			// Receive update
			sectionListener = new FriendCacheObserver() {
				
				@Override
				public void onDataUpdated(List friends) {
				// The list is copied into a new array of exactly its size, so the panel receives a
				// fresh array on each update.
				CopyableUserInfo[] sections = new CopyableUserInfo[friends.size()];
				friends.toArray(sections);
					setSections(sections);
				}
			};
			// Add observer
			AccountService.getInstance().addListener(
					sectionListener);
			
			// Listen for state
			setStateListener(this);
		}
	}

	@Override
	public void onState(int state) {
		// Only state 1 removes the observer; the null check covers a load that never succeeded and
		// so never subscribed.
		if (sectionListener != null && 1 == state) {
			AccountService.getInstance()
					.removeListener(sectionListener);
		}
		if (friendPanel != null) {
			friendPanel.refresh();
		}
	}

	
}
