/*
 * Row for one application property, with an icon, a label and an arrow. All three are looked up by
 * resource ID once inflation finishes and are left for callers to set.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 应用属性视图
 * 
 * 
 */
public class NdAppPropertyItem extends RelativeLayout {
	public ImageView icon;
	public TextView label;
	public ImageView arrowView;
	
	public NdAppPropertyItem(Context context) {
		super(context);
	}

	public NdAppPropertyItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdAppPropertyItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A cast fails with ClassCastException if the layout puts a different widget type under one of
	 * these IDs.
	 */
	private void initViews() {
		icon = (ImageView) findViewById(ResourceIds.ViewIds.app_property_icon);
		label = (TextView) findViewById(ResourceIds.ViewIds.app_property_label);
		arrowView = (ImageView) findViewById(ResourceIds.ViewIds.app_property_arrow);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

}
