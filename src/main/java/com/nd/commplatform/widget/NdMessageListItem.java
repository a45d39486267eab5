/*
 * Row view for a message list, inflated from XML. Once inflation finishes it finds its avatar,
 * title, time, content and flag views by id and exposes them as public fields for the adapter to
 * fill.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.account.core.ResourceIds;

public class NdMessageListItem extends RelativeLayout {
	public ImageView avatarView;
	public TextView titleView;
	public TextView timeView;
	public TextView contentView;
	public ImageView flagView;
	
	public NdMessageListItem(Context context) {
		super(context);
	}
	
	public NdMessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdMessageListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(ResourceIds.IdRes.itemTitle);
		timeView = (TextView) findViewById(ResourceIds.IdRes.messageTime);
		avatarView = (ImageView) findViewById(ResourceIds.IdRes.itemAvatar);
		contentView = (TextView) findViewById(ResourceIds.IdRes.messageContent);
		// Carriage returns in the message content are shown as invisible characters.
		contentView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		
		flagView = (ImageView) findViewById(ResourceIds.IdRes.messageFlag);
	}
	
	/**
	 * The fields stay unset until this runs, so the row works only when inflated from a layout
	 * that contains these ids.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
