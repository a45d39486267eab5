/*
 * Takes all measuring and layout from DKFlowLayout unchanged and adds only the constructors used
 * from code and from XML.
 */
package com.bridetra.platform.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The card list of the card pay page: a DKFlowLayout (a card per column, new line when full).
 */
public class DKLineFeedLayout extends DKFlowLayout {

	public DKLineFeedLayout(Context context) {
		super(context);
	}

	public DKLineFeedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
