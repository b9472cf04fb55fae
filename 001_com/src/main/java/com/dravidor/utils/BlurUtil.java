package com.dravidor.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java: a box blur over the rows and then the columns, run twice, which
 * comes close to a gaussian blur. The cost grows with the pixel count, so blur downsampled bitmaps.
 */
public class BlurUtil {

	/** apply() works on a quarter-size copy with this radius. */
	private static final int DOWNSAMPLE = 4;
	private static final int RADIUS = 8;

	/**
	 * A blurred copy of the bitmap at a quarter of its size; an ImageView scales it back up.
	 */
	public static Bitmap apply(Context context, Bitmap source) {
		Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / DOWNSAMPLE),
				Math.max(1, source.getHeight() / DOWNSAMPLE), true);
		return blur(small, RADIUS);
	}

	/**
	 * A blurred copy of the bitmap, the same size; each pass averages 2 * radius + 1 pixels.
	 */
	public static Bitmap blur(Bitmap source, int radius) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		int[] transposed = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int pass = 0; pass < 2; pass++) {
			blurRows(pixels, transposed, width, height, radius);
			blurRows(transposed, pixels, height, width, radius);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Averages each row of in (width x height) over a sliding window, edges repeated, and writes the
	 * result transposed into out (height x width), so a second call does the columns.
	 */
	private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
		int window = 2 * radius + 1;
		for (int y = 0; y < height; y++) {
			int row = y * width;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[row + Math.min(Math.max(i, 0), width - 1)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < width; x++) {
				out[x * height + y] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
				int add = in[row + Math.min(x + radius + 1, width - 1)];
				int drop = in[row + Math.max(x - radius, 0)];
				a += (add >>> 24) - (drop >>> 24);
				r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
				b += (add & 0xff) - (drop & 0xff);
			}
		}
	}
}
