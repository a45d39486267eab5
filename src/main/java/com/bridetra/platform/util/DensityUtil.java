/*
 * Converts density-independent pixels to whole screen pixels with the display's density factor.
 */
package com.bridetra.platform.util;

import android.content.Context;

public class DensityUtil {
	/** dp to pixels, rounded. */
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 11 dp at density
		// 1.5 is 16.5, plus 0.5 is 17.0, so the cast gives 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
