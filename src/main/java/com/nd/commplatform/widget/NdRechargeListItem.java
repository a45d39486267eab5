/*
 * Recharge list row that inflates its own layout in the constructor so the layout fills the item.
 * It then binds the title, subtitle, price and badge text views for the adapter to fill.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.account.core.ResourceIds;

public class NdRechargeListItem extends RelativeLayout {
	public TextView titleView;
	public TextView subtitleView;
	public TextView priceView;
	public TextView badgeView;	
		
	public NdRechargeListItem(Context context) {
		super(context);
		View root = inflate(context, ResourceIds.LayoutRes.rechargeListItem, null);
		// -1 for both width and height is MATCH_PARENT, so the inflated layout fills this row.
		addView(root, new LayoutParams(-1, -1));
		
		titleView = (TextView)findViewById(ResourceIds.IdRes.rechargeTitle);
		subtitleView = (TextView)findViewById(ResourceIds.IdRes.rechargeSubtitle);
		priceView = (TextView)findViewById(ResourceIds.IdRes.rechargePrice);
		badgeView = (TextView)findViewById(ResourceIds.IdRes.rechargeBadge);
	}
}
