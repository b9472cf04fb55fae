/*
 * Keeps one shared Volley queue for plugin file downloads. getInstance builds it once from the
 * application context, and startPluginLoader queues a FileRequest titled after the app's package
 * and the given name. stop, start and both cancel methods act on that single queue.
 */
package com.telmetor.bnf.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.FileRequest;
import com.android.volley.toolbox.Volley;

public class PluginPkgLoader {

	private Context mContext;
	private RequestQueue mRequestQueue;
	private static PluginPkgLoader mInstance = null;

	private PluginPkgLoader(Context mContext) {
		this.mContext = mContext;
		mRequestQueue = Volley.newRequestQueue(mContext, 5);
	}


	/**
	 * Later calls ignore their context and return the first instance.
	 */
	public static PluginPkgLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PluginPkgLoader(context.getApplicationContext());
		}

		return mInstance;
	}


	public void stop() {
		try {
			if (mRequestQueue != null) {
				mRequestQueue.stop();
			}
		} catch (Exception e) {
		}
	}

	public void start() {
		try {
			if (mRequestQueue != null) {
				mRequestQueue.start();
			}
		} catch (Exception e) {
		}
	}

	public void cancelRequest(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public void cancelAllRequest() {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}
	
	public void startPluginLoader(String url, String pn, boolean useSDcard ,Response.Listener<String> listener, Response.ProgressListener progressListener) {
		FileRequest request = new FileRequest(url, listener, progressListener);
		// Dots become underscores, so package a.b with pn x gives the title a_b_x.
		String title = mContext.getPackageName().replace(".", "_") + "_" + pn;
		request.setFileTitle(title);
		request.setCanUseSDCard(useSDcard);
		// Unlike the image loaders, there is no blank-URL check here, and the request goes
		// straight onto the queue.
		mRequestQueue.add(request);
	}
	
	public void release() {
		// Stops the queue and drops the references; the next getInstance builds a new one.
		stop();
		mRequestQueue = null;
		mInstance = null;
	}
}
