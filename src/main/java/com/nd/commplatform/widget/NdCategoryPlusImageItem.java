/*
 * Category row with an icon beside the title. Both are found by resource ID after inflation and
 * exposed as public fields.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 分类项（带图标）视图
 * 
 * 
 */
public class NdCategoryPlusImageItem extends RelativeLayout {
	public ImageView icon;
	public TextView title;
	
	public NdCategoryPlusImageItem(Context context) {
		super(context);
	}

	public NdCategoryPlusImageItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdCategoryPlusImageItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		icon = (ImageView) findViewById(ResourceIds.ViewIds.category_icon);
		// Each lookup searches only this view's own subtree, so several rows in a list that use
		// the same IDs do not clash.
		title = (TextView) findViewById(ResourceIds.ViewIds.category_title);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
