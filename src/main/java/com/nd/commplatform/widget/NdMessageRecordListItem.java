/*
 * Row view for a message record list, inflated from XML. After inflation it binds its title, time
 * and content text views by id, and the three setters write text straight into them.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.account.core.ResourceIds;

public class NdMessageRecordListItem extends RelativeLayout {
	public TextView titleView;
	public TextView timeView;
	public TextView contentView;
	
	public NdMessageRecordListItem(Context context) {
		super(context);
	}
	
	public NdMessageRecordListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdMessageRecordListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initViews() {
		titleView = (TextView) findViewById(ResourceIds.IdRes.recordTitle);
		timeView = (TextView) findViewById(ResourceIds.IdRes.recordTime);
		contentView = (TextView) findViewById(ResourceIds.IdRes.recordContent);
	}
	
	/**
	 * The setters depend on onFinishInflate having bound the views; on a row created without
	 * inflation the fields are still null.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setTime(String time) {
		timeView.setText(time);
	}
	
	public void setContent(String content) {
		contentView.setText(content);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
