/*
 * Builds a vertical stack of four text views in code and exposes them as public fields for callers
 * to fill.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of the pay record list, built in code: title, amount, count line and status, one under the
 * other.
 */
public class SummaryView extends LinearLayout {
	public TextView nameView;
	public TextView priceView;
	public TextView countView;
	public TextView statusView;

	public SummaryView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		nameView = addText(context);
		priceView = addText(context);
		countView = addText(context);
		statusView = addText(context);
	}

	private TextView addText(Context context) {
		TextView view = new TextView(context);
		// Each view spans the full width and is appended at the end, so the order of the
		// constructor's calls fixes the top-to-bottom order.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return view;
	}
}
