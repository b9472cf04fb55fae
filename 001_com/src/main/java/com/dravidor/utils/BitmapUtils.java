package com.dravidor.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapUtils {

	/**
	 * The bitmap an ImageView shows, when its drawable is a BitmapDrawable; null otherwise (no
	 * drawable, or a shape or other drawable).
	 */
	public static Bitmap getDrawableBitmap(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}
}
