/*
 * Holds one shared loader that owns two Volley queues: one for general HTTP and one for images. It
 * also owns an ImageLoader backed by BitmapCache on the image queue, and an ACache store for saved
 * responses. The image entry points take a URL, may rewrite it with size parameters through
 * ImageParamUtils, and hand the request to the ImageLoader. HTTP requests go straight onto the
 * general queue, and startCacheLoader can answer from ACache before or instead of the network.
 * stop and start act on both queues.
 */
package com.telmetor.bnf.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.cache.ACache;
import com.android.volley.toolbox.GifRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.SuperImageRequest;
import com.android.volley.toolbox.Volley;
import com.telmetor.bnf.BaseApplication;
import com.telmetor.bnf.utils.Constant;
import com.telmetor.bnf.utils.ImageParamUtils;
import com.telmetor.bnf.utils.StringUtils;

public class CommonDataLoader {

	/**
	 * Tag shared by every preview request from the type-taking startImageRequest, so a new preview
	 * cancels the one still pending.
	 */
	public static final String REQUEST_PREVIEW_LOAD_PHOTO = "request_preview_load_photo";
	private Context mContext;
	private ImageLoader.ImageCache mBitmapCache;
	private ACache mCache;
	private RequestQueue mRequestQueue;
	private RequestQueue mImgRequestQueue;
	private ImageLoader mImageLoader;
	private static CommonDataLoader mInstance = null;
	private int defaultRes = 0;

	private CommonDataLoader(Context mContext) {
		this.mContext = mContext;
		mRequestQueue = Volley.newRequestQueue(mContext, 8);
		mImgRequestQueue = Volley.newRequestQueue(mContext, 5, 2);
		mBitmapCache = new BitmapCache();
		mImageLoader = new ImageLoader(mImgRequestQueue,mBitmapCache);
		mCache = ACache.get(mContext);
		// The cast needs the application class to be BaseApplication. getInstance passes the
		// application context, so any other Application class fails here with ClassCastException.
		defaultRes = ((BaseApplication) mContext).getDefaultRes();
	}


	/**
	 * Only the first call builds the loader, from the application context. Later calls ignore
	 * their argument and return the same object.
	 */
	public static CommonDataLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CommonDataLoader(context.getApplicationContext());
		}

		return mInstance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public ImageLoader.ImageCache getImageCache() {
		return mBitmapCache;
	}

	/**
	 * Any exception is swallowed, so if one step throws, the steps after it are skipped without
	 * notice.
	 */
	public void stop() {
		try {
			if (mRequestQueue != null) {
				mRequestQueue.stop();
			}
			if (mImgRequestQueue != null) {
				mImgRequestQueue.stop();
			}
			if (mImageLoader != null) {
				mImageLoader.quit();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Restarts only the two queues and does not touch the ImageLoader that stop quits.
	 */
	public void start() {
		try {
			if (mRequestQueue != null) {
				mRequestQueue.start();
			}
			if (mImgRequestQueue != null) {
				mImgRequestQueue.start();
			}
		} catch (Exception e) {
		}
	}
	
	public void clearImgCache() {
		if (mImageLoader != null) {
			mImageLoader.clear();
		} 
	}

	public void cancelRequest(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
		if (mImgRequestQueue != null) {
			mImgRequestQueue.cancelAll(tag);
		}
	}

	public void cancelAllRequest() {
		if (mRequestQueue != null) {
			// A filter that accepts every request empties this queue, whether the requests are
			// tagged or not.
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
		if (mImgRequestQueue != null) {
			mImgRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}

	/**
	 * Unlike cancelAllRequest, this leaves the image queue alone, so image loads go on.
	 */
	public void cancelAllHttpRequest() {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}

	public void startImageLoader(String url, ImageLoader.ImageListener listener) {

		if (!StringUtils.isBlank(url)) {
			mImageLoader.get(url, listener, 0 ,0);
		}
	}

	public void startImageLoader(ImageView view, String url) {

		if (!StringUtils.isBlank(url)) {
			
			startImageLoader(view, url,0,0);
		}
	}

	/**
	 * 使用默认图片加载
	 * 
	 * @param view
	 * @param url
	 */
	public void startImageLoaderWithDefaultImg(ImageView view, String url) {

		startImageLoaderWithDefaultImg(view, url, defaultRes, defaultRes);
	}

	/**
	 * 
	 * @param view
	 * @param url
	 * @param placeholderRes 默认图片
	 * @param errorRes
	 */
	public void startImageLoaderWithDefaultImg(ImageView view, String url, int placeholderRes, int errorRes) {

		if (!StringUtils.isBlank(url)) {
			startImageLoader(view, url, placeholderRes, errorRes, 0, 0);
		}
	}

	public void startImageLoader(ImageView view, String url ,int width, int height) {

		startImageLoader(view, url, defaultRes, defaultRes, width, height);
	}

	/**
	 * 
	 * @param view
	 * @param url
	 * @param placeholderRes 默认图片
	 * @param errorRes
	 * @param width 图被请求的宽度
	 * @param height 图被请求的高度
	 */
	public void startImageLoader(ImageView view, String url, int placeholderRes, int errorRes,  int width, int height) {

		if (!StringUtils.isBlank(url)) {
			// Size parameters are added only when both dimensions are nonzero. For example, width
			// 200 with height 0 keeps the URL unchanged.
			if (width != 0 && height != 0) {
				url = ImageParamUtils.getImgUrl(url, width, height);
			}
			// The view is tagged with the final URL, after any size rewrite, so the tag matches
			// the request made for that view.
			view.setTag(url);
			// Passes 0 for both sizes, so any requested size travels only in the rewritten URL.
			mImageLoader.get(url, view, placeholderRes, errorRes, 0, 0, false);
		}
	}

	public void startImageRequest(String url, int width, int height, Response.Listener<Bitmap> listener) {

		if (!StringUtils.isBlank(url)) {
			// Unlike the ImageView path, the URL is rewritten here even for a 0 by 0 request.
			url = ImageParamUtils.getImgUrl(url, width, height);
			ImageRequest request = new ImageRequest(url, listener, 
					0, 0, Constant.BITMAP_CONFIG);
			startImageRequest(request);

		}
	}
	
	public void startImageRequest(String url, String tag, int width, int height, Response.Listener<Bitmap> listener) {

		if (!StringUtils.isBlank(url)) {
			url = ImageParamUtils.getImgUrl(url, width, height);
			ImageRequest request = new ImageRequest(url, tag, listener, 
					0, 0, Constant.BITMAP_CONFIG);
			startImageRequest(request);

		}
	}
	
	public void startImageRequest(String url, int width, int height, Response.Listener<Bitmap> listener, int timeOut) {

		if (!StringUtils.isBlank(url)) {
			url = ImageParamUtils.getImgUrl(url, width, height);
			ImageRequest request = new ImageRequest(url, listener, 
					0, 0, Constant.BITMAP_CONFIG);
			request.setTimeOut(timeOut);
			startImageRequest(request);
		}
	}
	
	public void startImageRequest(String url, String tag, int width, int height, Response.Listener<Bitmap> listener, boolean onlyCache) {

		if (!StringUtils.isBlank(url)) {
			url = ImageParamUtils.getImgUrl(url, width, height);
			ImageRequest request = new ImageRequest(url, listener, 
					0, 0, Constant.BITMAP_CONFIG);
			request.setOnlyCache(onlyCache);
			request.setTag(tag);
			startImageRequest(request);
		}
	}

	public void startImageRequest(int type, String url, Response.Listener<Bitmap> listener) {

		startImageRequest(type, url, 0, 0, listener);
	}

	public void startImageRequest(int type, String url, int width, int height, Response.Listener<Bitmap> listener) {

		if (!StringUtils.isBlank(url)) {
			// Cancels any earlier preview still queued before adding this one, so only the latest
			// preview stays pending.
			cancelRequest(REQUEST_PREVIEW_LOAD_PHOTO);
			url = ImageParamUtils.getImgUrl(url, width, height);
			ImageRequest request = new ImageRequest(url, type, listener, 
					0, 0, Constant.BITMAP_CONFIG);
			request.setOnlyCache(false);
			request.setTag(REQUEST_PREVIEW_LOAD_PHOTO);
			startImageRequest(request);

		}
	}

	/**
	 * Every ImageRequest path ends here. The start time is stamped, then the request goes through
	 * the ImageLoader rather than straight onto a queue.
	 */
	private void startImageRequest(ImageRequest request) {
		request.timeStartRequest = System.currentTimeMillis();
		mImageLoader.get(request);
	}

	/**
	 * Adds the GIF request straight to the image queue, without the ImageLoader, its bitmap cache
	 * or a blank-URL check.
	 */
	public void startGifRequest(String url, Response.Listener<byte[]> listener) {
		GifRequest request = new GifRequest(url, listener);
		mImgRequestQueue.add(request);
	}

	public void startSuperImageRequest(SuperImageRequest request) {
		// get reports whether the request was served from cache, and only a miss puts it on the
		// image queue.
		boolean inCache = mImageLoader.get(request);
		if (!inCache) {
			mImgRequestQueue.add(request);
		}
	}

	public void startImageRequest(String url, BitmapListener listener) {

		startImageRequest(url, null, listener);
	}

	public void startImageRequestWithoutSize(String url, BitmapListener listener) {

		startImageRequestWithoutSize(url, null, listener, false);
	}

	public void startImageRequest(String url, BitmapListener listener, boolean onlyCache) {

		startImageRequest(url, null, listener, onlyCache);
	}
	
	public void startImageRequest(String url, String key, BitmapListener listener) {

		startImageRequest(url, key, listener, false);
	}
	
	/**
	 * Through the tagged startImageRequest, the key becomes the request tag, with a size of 0 by
	 * 0.
	 */
	public void startImageRequest(String url, String key, BitmapListener listener, boolean onlyCache) {

		if (!StringUtils.isBlank(url)) {

			startImageRequest(url, key, 0, 0, listener, onlyCache);
		}
	}

	public void startImageRequestWithoutSize(String url, String key, BitmapListener listener, boolean onlyCache) {

		if (!StringUtils.isBlank(url)) {

			startImageRequest(url, key, 0, 0, listener, onlyCache);
		}
	}

	/**
	 * Queues the request on the general queue.
	 */
	private void startHttpLoader(Request<?> request, boolean cacheable) {
		mRequestQueue.add(request);
	}

	public void startHttpLoader(Request<?> request) {
		startHttpLoader(request, true);
	}

	public Object startCacheLoader(String key, Request<?> request, boolean forceNetwork) {
		return startCacheLoader(key, request, forceNetwork, true);
	}

	/**
	 * @param key
	 * @param request
	 * @param forceNetwork 是否强制取网络数据
	 * @param refresh
	 * @return
	 */
	public Object startCacheLoader(String key, Request<?> request, boolean forceNetwork, boolean refresh) {
		// Returns the cached object or null. With forceNetwork false, a stale cached entry is
		// returned at once and a network request is also queued. A missing entry, a blank key or
		// no ACache returns null and only queues the request.
		Object result = null;
		if (forceNetwork) {
			startHttpLoader(request, refresh);
		} else {
			// forceNetwork is false on this branch, so the request is always told to load from
			// cache under key.
			request.loadCache(mContext, key, !forceNetwork);
			if (mCache == null || StringUtils.isBlank(key)) {
				startHttpLoader(request,refresh);
			} else {
				com.android.volley.cache.ACache.CacheFeed obj = mCache.getAsObject(key);
				if(obj == null) {
					startHttpLoader(request,refresh);
				} else {
					if(obj.outOfDate) {
						startHttpLoader(request,refresh);
					}
					result = obj.object;
				}
			}
		}
		return result;
	}
	
	public Bitmap getCachedBitmapLoader(String url) {
		// Looks up the bitmap with the same 0 by 0 size that the loads above use.
		return StringUtils.isBlank(url) ? null : mImageLoader.getCachedPic(url,0,0);
	}
	
	public void release() {
		// Stops the queues and drops the references; the next getInstance builds a new loader.
		stop();
		mImageLoader = null;
        mRequestQueue = null;
		mInstance = null;
	}
}
