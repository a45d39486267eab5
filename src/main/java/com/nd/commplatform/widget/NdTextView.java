/*
 * Thin TextView subclass whose three setters forward to setText, setTextColor and setTextSize; the
 * constructors pass straight through to TextView.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for description content (activity descriptions, fangle signatures): the content, its
 * colour and its size in sp.
 */
public class NdTextView extends TextView {

	public NdTextView(Context context) {
		super(context);
	}

	public NdTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NdTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setContent(CharSequence content) {
		setText(content);
	}

	public void setContentColor(int color) {
		setTextColor(color);
	}

	public void setContentSize(int size) {
		// The int widens to float, and TextView reads it as sp, so 14 gives 14sp.
		setTextSize(size);
	}
}
