/*
 * Section header for the friend list, exposing a single title text view that is bound after
 * inflation.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 好友分组标签视图
 * 
 * 
 */
public class NdFriendSectionHeader extends RelativeLayout {
	public TextView title;
	
	public NdFriendSectionHeader(Context context) {
		super(context);
	}

	public NdFriendSectionHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdFriendSectionHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		// title is null before onFinishInflate has run, so callers should set it only on an
		// inflated view.
		title = (TextView) findViewById(ResourceIds.ViewIds.friend_section_title);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
