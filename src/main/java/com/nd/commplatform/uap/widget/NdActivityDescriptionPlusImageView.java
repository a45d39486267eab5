/*
 * Activity description view that also exposes an extra image view, found after inflation, on top
 * of what its parent class looks up.
 */
package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 活动简介（带图片）视图
 * 
 * 
 */
public class NdActivityDescriptionPlusImageView extends
		NdActivityDescriptionExtView {
	public ImageView plusImage;

	public NdActivityDescriptionPlusImageView(Context context) {
		super(context);
	}

	public NdActivityDescriptionPlusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdActivityDescriptionPlusImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initPlusImage() {
		plusImage = (ImageView) findViewById(ResourceIds.ViewIds.activity_plus_image);
	}
	
	@Override
	protected void onFinishInflate() {
		// The parent's onFinishInflate runs first, so the description and subtitle views are bound
		// before the image is looked up.
		super.onFinishInflate();
		initPlusImage();
	}
}
