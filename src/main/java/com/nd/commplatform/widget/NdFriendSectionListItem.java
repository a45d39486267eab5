/*
 * Friend list row that combines a section header with a user row. Both children are custom views
 * found by ID after inflation and exposed so callers can fill them.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 好友分组项视图
 * 
 * 
 */
public class NdFriendSectionListItem extends RelativeLayout {
	public NdFriendSectionHeader header;
	public NdUserListItem item;
	
	public NdFriendSectionListItem(Context context) {
		super(context);
	}

	public NdFriendSectionListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdFriendSectionListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		header = (NdFriendSectionHeader) findViewById(ResourceIds.ViewIds.friend_section_header);
		// The header's own onFinishInflate has already run at this point, because children finish
		// inflating before their parent does.
		item = (NdUserListItem) findViewById(ResourceIds.ViewIds.friend_section_user_item);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
