/*
 * Lays children out as a flow. onMeasure and onLayout walk the visible children in order with the
 * same wrapping rule: each child goes at the running x, and a new line starts when it would pass
 * the width. Each line is as tall as its tallest child, and GONE children take no space. Both
 * passes must keep the same rule, or children are placed where the measure made no room.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays its children out left to right and starts a new line where the next child does not fit
 * (the amounts of a card).
 */
public class DKFlowLayout extends LinearLayout {

	public DKFlowLayout(Context context) {
		super(context);
	}

	public DKFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width sets no limit, so every child is measured onto one line.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, lineHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test puts a child wider than the whole width alone on its line, instead of
			// wrapping before it and leaving an empty line.
			if (bounded && x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += child.getMeasuredWidth();
			widest = Math.max(widest, x);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// For width 100 and children 60×20, 50×30 and 30×10: the 50 wraps because 110 > 100, so y
		// becomes 20. The 30 then fits at x 50. The result is width 80 and height 20 + 30 = 50.
		setMeasuredDimension(resolveSize(widest, widthMeasureSpec), resolveSize(y + lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wraps against the width the parent gave, with the same test onMeasure used.
		int width = r - l;
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
	}
}
