/*
 * User info view for an activity. It exposes an avatar, a nickname, a level text and a VIP icon as
 * public fields, bound once the layout has been inflated.
 */
package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.internal.res.ResourceIds;

/**
 * 活动用户相关信息视图（带头像）
 * 
 * 
 */
public class NdActivityUserView extends RelativeLayout {
	public ImageView avatar;
	public TextView nickname;
	public TextView levelView;
	public ImageView vipIcon;
	
	public NdActivityUserView(Context context) {
		super(context);
	}

	public NdActivityUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdActivityUserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		avatar = (ImageView) findViewById(ResourceIds.ViewIds.activity_user_avatar);
		nickname = (TextView) findViewById(ResourceIds.ViewIds.activity_user_nickname);
		levelView = (TextView) findViewById(ResourceIds.ViewIds.activity_user_level);

		// Forces the level text onto one line, with line breaks shown as spaces. This runs before
		// vipIcon is looked up, so the level view must exist in the layout or inflation fails
		// here.
		levelView.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		vipIcon = (ImageView) findViewById(ResourceIds.ViewIds.activity_user_vip_icon);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
