/*
 * Top bar built in code, with a logo at the left edge and an icon at the right edge, both
 * vertically centred on a background colour resource. Tapping the right icon calls
 * MessageBus.goBack. All three constructors run the same initViews, so the bar is the same whether
 * created in code or from XML.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.commplatform.account.MessageBus;
import com.nd.commplatform.account.core.ResourceIds;

public class NdTopBar extends RelativeLayout {
	
	private ImageView rightIcon;
	private ImageView logoView;

	public NdTopBar(Context context) {
		super(context);
		initViews();
	}
	
	public NdTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public NdTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	private void initViews() {
		setBackgroundResource(ResourceIds.Colors.topBarBackground);
		logoView = new ImageView(super.getContext());
		logoView.setImageResource(ResourceIds.DrawableIds.topBarLogo);
		logoView.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(logoView, lp);
		
		rightIcon = new ImageView(super.getContext());
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(rightIcon, lp1);
		// The right icon is drawn as the view's background drawable, not as its image.
		rightIcon.setBackgroundResource(ResourceIds.DrawableIds.topBarRightIcon);
		rightIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		rightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation is left to MessageBus; the bar holds no page state.
				MessageBus.goBack();
			}
		});
	}
}
