// Stand-in for the customised Volley library: a picture, read from the disk cache
// (BasicNetwork.newImgFile) or downloaded and kept there, decoded at most maxWidth x maxHeight.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.File;
import java.io.IOException;

public class ImageRequest extends Request<Bitmap> {

	private final int mMaxWidth;
	private final int mMaxHeight;
	private final Bitmap.Config mConfig;
	private boolean mOnlyCache;
	/** Set by ImageLoader: the memory cache that keeps the delivered picture. */
	ImageLoader.ImageCache mMemoryCache;

	public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config config) {
		super(Method.GET, url, listener);
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mConfig = config;
	}

	public ImageRequest(String url, String tag, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config config) {
		this(url, listener, maxWidth, maxHeight, config);
		setTag(tag);
	}

	public ImageRequest(String url, int timeOut, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			Bitmap.Config config) {
		this(url, listener, maxWidth, maxHeight, config);
		setTimeOut(timeOut);
	}

	/** Answer from the memory or disk cache only, never from the network. */
	public void setOnlyCache(boolean onlyCache) {
		mOnlyCache = onlyCache;
	}

	@Override
	protected boolean isOnlyCache() {
		return mOnlyCache;
	}

	String getCacheKey() {
		return ImageLoader.getCacheKey(getUrl(), mMaxWidth, mMaxHeight);
	}

	@Override
	protected Response<Bitmap> parseCache() {
		File file = BasicNetwork.newImgFile(getUrl());
		Bitmap bitmap = file.isFile() ? decode(file.getPath(), null) : null;
		return bitmap == null ? null : Response.success(bitmap, null);
	}

	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		Bitmap bitmap = decode(null, response.data);
		if (bitmap == null) {
			return Response.error(new ParseError("not a picture: " + getUrl()));
		}
		try {
			BasicNetwork.writeFile(BasicNetwork.newImgFile(getUrl()), response.data);
		} catch (IOException e) {
			// the picture is still shown, only not kept on disk
		}
		return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
	}

	void deliverFromMemory(Bitmap bitmap) {
		if (mListener != null) {
			mListener.onResponse(bitmap);
		}
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		if (mMemoryCache != null) {
			mMemoryCache.putBitmap(getCacheKey(), response);
		}
		super.deliverResponse(response);
	}

	/** Decodes a file (path) or bytes, sampled down to fit the maximum size when one is given. */
	private Bitmap decode(String path, byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = mConfig;
		if (mMaxWidth > 0 || mMaxHeight > 0) {
			options.inJustDecodeBounds = true;
			decode(path, data, options);
			int sample = 1;
			while ((mMaxWidth > 0 && options.outWidth / (sample * 2) >= mMaxWidth)
					|| (mMaxHeight > 0 && options.outHeight / (sample * 2) >= mMaxHeight)) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		return decode(path, data, options);
	}

	private static Bitmap decode(String path, byte[] data, BitmapFactory.Options options) {
		return path != null ? BitmapFactory.decodeFile(path, options)
				: BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
