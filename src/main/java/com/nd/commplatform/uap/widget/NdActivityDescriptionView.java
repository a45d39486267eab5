/*
 * Plain activity description view holding a title and a subtitle text view that callers set
 * directly.
 */
package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 活动简介视图
 * 
 * 
 */
public class NdActivityDescriptionView extends RelativeLayout {
	public TextView titleView;
	public TextView subtitleView;
	
	public NdActivityDescriptionView(Context context) {
		super(context);
	}

	public NdActivityDescriptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdActivityDescriptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		// The title is found under the activity_description ID, which NdActivityDescriptionExtView
		// looks up as its description view.
		titleView = (TextView) findViewById(ResourceIds.ViewIds.activity_description);
		subtitleView = (TextView) findViewById(ResourceIds.ViewIds.activity_subtitle);
	}
	
	/**
	 * Both fields stay null until inflation finishes and this runs.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
