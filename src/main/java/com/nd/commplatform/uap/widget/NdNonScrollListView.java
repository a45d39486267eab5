/*
 * Vertical LinearLayout that stands in for a list and does not scroll on its own.
 * AdapterDataObserver.onChanged calls refreshChildren, which hands each existing child back to the
 * adapter's getView at its own index so it is rebound in place. Children are neither added nor
 * removed there.
 */
package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 不可滚动的列表
 * 
 * 
 */
public class NdNonScrollListView extends LinearLayout {
	private View.OnClickListener clickListener;
	private HolderAdapter adapter;
	private AdapterDataObserver observer = new AdapterDataObserver();
	
	public NdNonScrollListView(Context context) {
		super(context);
	}
	
	public NdNonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void refreshChildren() {
		if (adapter != null) {
			int count = getChildCount();
			for (int i = 0; i < count; ++i) {
				// The child is passed as convertView, so HolderAdapter reuses it and only rebinds
				// it. The returned view is not needed.
				adapter.getView(i, getChildAt(i), this);
			}
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setOrientation(LinearLayout.VERTICAL);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}
	
	final class AdapterDataObserver extends DataSetObserver {
		private AdapterDataObserver() {
		}

		@Override
		public void onChanged() {
			refreshChildren();
		}
	}
}
