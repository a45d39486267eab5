/*
 * Removes colour from images with a colour matrix set to saturation 0, either by drawing into a
 * new bitmap or by setting it as a filter on a drawable.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class GrayscaleUtil {

	/**
	 * 转化bitmap为灰度图，生成新的bitmap，原bitmap不受影响
	 */
	public static Bitmap grayscaleBitmap(Bitmap bitmap) {
		int height = bitmap.getHeight();
		// ARGB_8888 keeps the alpha channel, so transparent areas stay transparent in the gray
		// copy.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	/**
	 * 转化Drawable为灰度图，直接修改传入的Drawable
	 */
	public static Drawable grayscaleDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// mutate gives this drawable its own state, so the filter does not spread to other
		// drawables loaded from the same resource.
		drawable.mutate();
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		drawable.setColorFilter(filter);
		return drawable;
	}
}
