package com.nd.commplatform.friend;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that pins a header over its rows. The header is never added as a child, so this class
 * measures, lays out and draws it itself. An adapter must be set before the header, because layout
 * calls updateHeader, which reads the adapter.
 */
public class FriendHeaderListView extends ListView {

	private View headerView = null;
	private int headerHeight;
	private int headerWidth;
	private boolean headerVisible;
	private PinnedHeaderAdapter adapter;
	
	public FriendHeaderListView(Context paramContext) {
		super(paramContext);
	}

	public FriendHeaderListView(Context paramContext,
 AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public FriendHeaderListView(Context paramContext,
 AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}
	
	private String tag = "PinnedHeaderListView";
	
	public void updateHeader(int firstVisibleItemIndex) {
		int state;
		int top;
		int sub;
		int alpha;

		if (firstVisibleItemIndex < 0 || headerView == null)
			return;

		state = adapter.getHeaderState(firstVisibleItemIndex);

		switch (state) {
		case 0:
			headerVisible = false;
			break;

		case 1:
			adapter.configureHeader(headerView, firstVisibleItemIndex, 255);
			// Lay the header out again only when a previous push-up left it offset.
			if (headerView.getTop() != 0)
				headerView.layout(0, 0, headerWidth, headerHeight);
			headerVisible = true;
			break;

		// Example with the header at rest (top 0, bottom 40) and the first row ending at 30: sub =
		// -10 and alpha = 255 * 30 / 40 = 191. Note that height is the header's measured height, so
		// an earlier shift does not change it.
		case 2:
			// With no rows, the header keeps its previous state and position.
			if (getChildCount() > 0) {
				top = getChildAt(0).getBottom();
				int height = headerHeight;
				sub = 0;
				
				if (top < height) {
					sub = top - height;
					alpha = 255 * (height + sub)
							/ height;

				} else {
					alpha = 255;
				}
				adapter.configureHeader(headerView, firstVisibleItemIndex,
						alpha);
				if (headerView.getTop() != sub)
					headerView.layout(0, sub, headerWidth, headerHeight + sub);
				headerVisible = true;
			}
			break;

		default:
			break;
		}
	}

	public void setHeaderView(View header) {
		headerView = header;
		if (headerView != null)
			/* disable the old fading edge */
			setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the rows, so the header always sits above them.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			// Reset to the top first, because updateHeader may then shift it up.
			headerView.layout(0, 0, headerWidth, headerHeight);
			updateHeader(getFirstVisiblePosition());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Throws ClassCastException for adapters that do not implement PinnedHeaderAdapter.
		this.adapter = (PinnedHeaderAdapter)adapter;
	}
	
	public interface PinnedHeaderAdapter {

		/**
		 * Computes the desired state of the pinned header for the given
		 * position of the first visible list item. Allowed return values are
		 * 0 (gone), 1 (visible) or 2 (pushed up).
		 */
		int getHeaderState(int firstVisibleItem);

		/**
		 * Configures the pinned header view to match the first visible list
		 * item.
		 * 
		 * @param header
		 *            pinned header view.
		 * @param position
		 *            position of the first visible list item.
		 * @param alpha
		 *            fading of the header view, between 0 and 255.
		 */
		void configureHeader(View header, int position, int alpha);
	}
}
