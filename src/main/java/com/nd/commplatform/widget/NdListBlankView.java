/*
 * Placeholder shown when a list has nothing to display. It switches between a primary and a
 * secondary message, with only one visible at a time.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 列表空白视图
 * 
 * 
 */
public class NdListBlankView extends RelativeLayout {
	private TextView primaryText;
	private TextView secondaryText;
	
	public NdListBlankView(Context context) {
		super(context);
	}

	public NdListBlankView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdListBlankView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Sets the background, shows only the primary text and loads its string. showEmpty calls this
	 * with the empty-list string.
	 */
	private void showWithBackground(int resId, int bgResId) {
		setBackgroundResource(bgResId);
		primaryText.setVisibility(View.VISIBLE);
		secondaryText.setVisibility(View.GONE);
		primaryText.setText(resId);
	}
	
	/**
	 * Keeps the current background and hides the primary text.
	 */
	public void showSecondary(int resId) {
		primaryText.setVisibility(View.GONE);
		secondaryText.setVisibility(View.VISIBLE);
		secondaryText.setText(resId);
	}
	
	public void showEmpty(int bgResId) {
		showWithBackground(ResourceIds.StringIds.list_blank_empty, bgResId);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Both texts are looked up here, so the show methods need a view that has finished
		// inflating.
		primaryText = (TextView) findViewById(ResourceIds.ViewIds.list_blank_primary_text);
		secondaryText = (TextView) findViewById(ResourceIds.ViewIds.list_blank_secondary_text);
	}
}
