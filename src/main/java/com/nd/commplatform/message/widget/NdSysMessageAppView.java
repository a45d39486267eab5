/*
 * Row view for an app entry among system messages. Once its layout is inflated, it looks up an
 * icon, a title and an arrow by resource ID and exposes them as public fields for callers to fill.
 */
package com.nd.commplatform.message.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 系统消息-应用信的视图
 * 
 * 
 */
public class NdSysMessageAppView extends RelativeLayout {
	public ImageView icon;
	public TextView titleView;
	public ImageView arrowView;
	
	public NdSysMessageAppView(Context context) {
		super(context);
	}

	public NdSysMessageAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdSysMessageAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Looks up children under this view only. Any ID missing from the inflated layout leaves its
	 * field null.
	 */
	private void initViews() {
		icon = (ImageView) findViewById(ResourceIds.ViewIds.sys_message_app_icon);
		titleView = (TextView) findViewById(ResourceIds.ViewIds.sys_message_app_title);
		arrowView = (ImageView) findViewById(ResourceIds.ViewIds.sys_message_app_arrow);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
