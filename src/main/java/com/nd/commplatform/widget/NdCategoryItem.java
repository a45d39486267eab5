/*
 * Category row holding one title text view, looked up by ID once the layout is inflated and
 * exposed for callers to set.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 分类项视图
 * 
 * 
 */
public class NdCategoryItem extends RelativeLayout {
	public TextView title;
	
	public NdCategoryItem(Context context) {
		super(context);
	}

	public NdCategoryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdCategoryItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Leaves title null if the inflated layout has no category_title child.
	 */
	private void initViews() {
		title = (TextView) findViewById(ResourceIds.ViewIds.category_title);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
