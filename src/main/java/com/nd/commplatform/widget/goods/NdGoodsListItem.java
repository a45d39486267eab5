/*
 * Row view that finds its five child views by id once inflation from layout XML finishes, and
 * keeps them in public fields for filling each row.
 */
package com.nd.commplatform.widget.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.account.ResourceIds;

/**
 * Row of the goods list: product icon, fee type mark, name, price and description.
 */
public class NdGoodsListItem extends RelativeLayout {
	public ImageView iconView;
	public ImageView feeTypeView;
	public TextView nameText;
	public TextView priceText;
	public TextView descText;

	public NdGoodsListItem(Context context) {
		super(context);
	}

	public NdGoodsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdGoodsListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each cast assumes the layout gives that id the matching view type; an id missing from the
	 * layout leaves its field null.
	 */
	private void initViews() {
		iconView = (ImageView) findViewById(ResourceIds.IdRes.product_icon);
		feeTypeView = (ImageView) findViewById(ResourceIds.IdRes.product_fee_type);
		nameText = (TextView) findViewById(ResourceIds.IdRes.product_name);
		priceText = (TextView) findViewById(ResourceIds.IdRes.product_price);
		descText = (TextView) findViewById(ResourceIds.IdRes.product_note);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after super so all children exist; a row built with new instead of inflation never
		// gets its fields set.
		initViews();
	}
}
