package com.nd.commplatform.account;

import android.view.View;

import com.nd.commplatform.widget.NdFriendSectionListItem;

public class FriendSectionPresenter extends UserItemPresenter {

	private NdFriendSectionListItem view;

	/**
	 * The base presenter gets the inner item view, and this class keeps the outer view for the
	 * section header.
	 */
	public FriendSectionPresenter(NdFriendSectionListItem item, DataHolder model) {
		super(item.item, model);
		view = item;
	}

	/**
	 * Set new tip.
	 * 
	 * @param render  Render section header or just hide.
	 * @param tip  Tip to show, ignored if {@code render} is {@code false}.
	 */
	public void setTip(boolean render, String tip) {
		if (render) {
			view.header.title.setText(tip);
			view.header.setVisibility(View.VISIBLE);
		} else {
			view.header.setVisibility(View.GONE);
		}
	}

	public void bind(CopyableUserInfo item, boolean isLast, String tip) {
		// isLast alone decides whether the header is shown. The base bind always receives false.
		setTip(isLast, tip);
		super.bind(item, false);
	}

}
