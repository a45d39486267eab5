/*
 * User list row inflated from XML. Once inflation finishes it binds its title, avatar, subtitle
 * and arrow views by id as public fields.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.account.core.ResourceIds;

public class NdUserListItem extends RelativeLayout {
	
	public TextView titleView;
	public TextView subtitleView;
	public ImageView avatarView;
	public ImageView arrowView;
	
	public NdUserListItem(Context context) {
		super(context);
	}
	
	public NdUserListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NdUserListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void initViews() {
		titleView = (TextView)findViewById(ResourceIds.IdRes.itemTitle);
		avatarView = (ImageView)findViewById(ResourceIds.IdRes.itemAvatar);
		// The subtitle is the view with the itemDescription id, the id the fangle rows use for
		// their description.
		subtitleView = (TextView)findViewById(ResourceIds.IdRes.itemDescription);
		arrowView = (ImageView)findViewById(ResourceIds.IdRes.itemArrow);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
