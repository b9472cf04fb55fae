package com.telmetor.bnf.utils;

/**
 * Adds the image server's size parameters to a picture URL. The same arguments always give the
 * same URL, so a URL built here is also the picture's cache key.
 */
public class ImageParamUtils {
	private static final int LIST_WIDTH = 360;
	private static final int GALLERY_WIDTH = 1080;

	public static String getImgUrl(String url, int width, int height) {
		return append(url, "w=" + width + "&h=" + height);
	}

	/** A picture of the given size, blurred with the given radius and sigma. */
	public static String getImgUrl(String url, int width, int height, int radius, int sigma) {
		return append(getImgUrl(url, width, height), "blur=" + radius + "x" + sigma);
	}

	/** The thumbnail that lists and grids show. */
	public static String getPicList(String url) {
		return append(url, "w=" + LIST_WIDTH);
	}

	/** A picture cropped to the given square size. */
	public static String getSquareUrl(String url, int width, int height) {
		return append(getImgUrl(url, width, height), "crop=1");
	}

	/** The large picture that the gallery saves. */
	public static String getGalleryPicArg(String url) {
		return append(url, "w=" + GALLERY_WIDTH);
	}

	private static String append(String url, String params) {
		if (StringUtils.isBlank(url)) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + params;
	}
}
