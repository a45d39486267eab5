/*
 * List footer that shows a progress bar while loading. setLoading toggles the bar once inflation
 * has bound it.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 列表视图脚部
 * 
 * 
 */
public class NdListViewFooter extends RelativeLayout {
	private ProgressBar progressBar;
	
	public NdListViewFooter(Context context) {
		super(context);
	}

	public NdListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdListViewFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(ResourceIds.ViewIds.list_footer_progress);
	}
	
	public void setLoading(boolean loading) {
		// INVISIBLE rather than GONE keeps the bar's space, so the footer height does not change
		// when loading stops.
		int progressBarVisibility = loading ? View.VISIBLE : View.INVISIBLE;
		progressBar.setVisibility(progressBarVisibility);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
