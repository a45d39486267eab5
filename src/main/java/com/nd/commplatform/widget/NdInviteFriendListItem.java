/*
 * Row for inviting a friend, with a name, an avatar, a status text and an action text. All are
 * bound by ID after inflation and exposed for callers.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 邀请好友列表项视图
 * 
 * 
 */
public class NdInviteFriendListItem extends RelativeLayout {
	public TextView name;
	public ImageView avatar;
	public TextView status;
	public TextView action;
	
	public NdInviteFriendListItem(Context context) {
		super(context);
	}

	public NdInviteFriendListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdInviteFriendListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		name = (TextView) findViewById(ResourceIds.ViewIds.list_item_name);
		avatar = (ImageView) findViewById(ResourceIds.ViewIds.list_item_avatar);
		// status is read from the generic list_item_info ID, the same ID NdLeaderBoardListItem
		// uses for its score. Both rows share the name, avatar and info IDs.
		status = (TextView) findViewById(ResourceIds.ViewIds.list_item_info);
		action = (TextView) findViewById(ResourceIds.ViewIds.invite_friend_action);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
