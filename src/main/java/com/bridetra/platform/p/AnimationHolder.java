/*
 * Holds an alpha animation with an index and a ready flag, starting at -1, false and null.
 */
package com.bridetra.platform.p;

import android.view.animation.AlphaAnimation;

public class AnimationHolder {

	private final int index;
	private boolean ready;
	private AlphaAnimation animation;
	
	public AnimationHolder() {
		index = -1;
		ready = false;
		animation = null;
	}
}
