/*
 * Row view for a fangle entry, inflated from XML. It binds the same title, subtitle, avatar,
 * description and Gallery views by id as NdUserFangleExtItem, but the description here is a plain
 * TextView.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.account.core.ResourceIds;

public class NdUserFangleItem extends RelativeLayout {
	
	public TextView titleView;
	public TextView subtitleView;
	public ImageView avatarView;
	public TextView descView;
	public Gallery gallery;
	
	public NdUserFangleItem(Context context) {
		super(context);
	}
	
	public NdUserFangleItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdUserFangleItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initViews() {
		titleView = (TextView)findViewById(ResourceIds.IdRes.itemTitle);
		titleView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		subtitleView = (TextView)findViewById(ResourceIds.IdRes.fangleSubtitle);
		avatarView = (ImageView)findViewById(ResourceIds.IdRes.itemAvatar);
		// Cast to TextView, so the layout may use any TextView subclass for the description.
		descView = (TextView)findViewById(ResourceIds.IdRes.itemDescription);
		gallery = (Gallery)findViewById(ResourceIds.IdRes.fangleGallery);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
