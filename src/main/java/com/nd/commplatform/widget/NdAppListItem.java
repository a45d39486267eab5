/*
 * List row for an application. It exposes the icon, name, rating bar and summary as public fields
 * that callers fill after the layout has been inflated.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 应用列表项视图
 * 
 * 
 */
public class NdAppListItem extends RelativeLayout {
	public ImageView icon;
	public TextView name;
	public RatingBar ratingBar;
	public TextView summary;
	
	public NdAppListItem(Context context) {
		super(context);
	}

	public NdAppListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdAppListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		icon = (ImageView) findViewById(ResourceIds.ViewIds.app_list_icon);
		name = (TextView) findViewById(ResourceIds.ViewIds.app_list_name);
		ratingBar = (RatingBar) findViewById(ResourceIds.ViewIds.app_list_rating);
		summary = (TextView) findViewById(ResourceIds.ViewIds.app_list_summary);
	}
	
	/**
	 * findViewById sees the children only once inflation has finished, which is why the lookups
	 * wait for onFinishInflate. Before that, every field is null.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
