/*
 * Keeps one line of text scrolling without end by claiming focus, since TextView runs its marquee
 * only on a focused or selected view.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text (the pay notice) that scrolls whether or not it has the focus.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 repeats the scroll indefinitely.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
