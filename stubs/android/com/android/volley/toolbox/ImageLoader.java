// Stand-in for the customised Volley library: pictures through a memory cache (ImageCache, keyed
// by getCacheKey) in front of the disk cache and the network.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ImageLoader {

	public interface ImageCache {
		Bitmap getBitmap(String key);

		void putBitmap(String key, Bitmap bitmap);

		void clear();

		void releaseBitmap(String key);
	}

	public interface ImageListener extends Response.Listener<Bitmap> {
	}

	private final RequestQueue mQueue;
	private final ImageCache mCache;

	public ImageLoader(RequestQueue queue, ImageCache cache) {
		mQueue = queue;
		mCache = cache;
	}

	/** The memory cache key of a picture decoded at most maxWidth x maxHeight (0: full size). */
	public static String getCacheKey(String url, int maxWidth, int maxHeight) {
		return "#W" + maxWidth + "#H" + maxHeight + url;
	}

	public Bitmap getCachedPic(String url, int maxWidth, int maxHeight) {
		return mCache.getBitmap(getCacheKey(url, maxWidth, maxHeight));
	}

	public void get(String url, ImageListener listener, int maxWidth, int maxHeight) {
		get(new ImageRequest(url, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565));
	}

	/**
	 * Shows the placeholder, then the picture (or the error picture, when one is given and the load
	 * fails), in the view while the view's tag is still this URL (a recycled view may have moved on
	 * to another one).
	 */
	public void get(final String url, final ImageView view, int defaultRes, final int errorRes, int maxWidth, int maxHeight,
			boolean onlyCache) {
		Bitmap cached = getCachedPic(url, maxWidth, maxHeight);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		if (defaultRes != 0) {
			view.setImageResource(defaultRes);
		}
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(Bitmap bitmap) {
				if (url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorRes != 0 && url.equals(view.getTag())) {
					view.setImageResource(errorRes);
				}
			}
		}, maxWidth, maxHeight, Bitmap.Config.RGB_565);
		request.setOnlyCache(onlyCache);
		get(request);
	}

	/** Delivers a picture in memory at once and returns true; otherwise queues the request. */
	public boolean get(ImageRequest request) {
		Bitmap cached = mCache.getBitmap(request.getCacheKey());
		if (cached != null) {
			request.deliverFromMemory(cached);
			return true;
		}
		request.mMemoryCache = mCache;
		mQueue.add(request);
		return false;
	}

	/** Delivers a picture already on disk at once and returns true; false leaves it to the caller. */
	public boolean get(SuperImageRequest request) {
		return request.deliverCached();
	}

	/** Cancels this loader's pictures still on their way. */
	public void quit() {
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return request instanceof ImageRequest && ((ImageRequest) request).mMemoryCache == mCache;
			}
		});
	}

	/** Empties the memory cache. */
	public void clear() {
		mCache.clear();
	}
}
