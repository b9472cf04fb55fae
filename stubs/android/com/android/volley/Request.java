// Stand-in for the customised Volley library: a request with its fork members (one Listener for
// start, result and error; the cache fields; retry and time-out switches).
package com.android.volley;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

public abstract class Request<T> {

	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	protected Response.Listener<T> mListener;
	/** Set by loadCache, otherwise by the queue the request is added to. */
	protected Context contxt;
	protected boolean loadCache;
	/** Seconds a cached result stays fresh; 0 keeps it until it is removed. */
	protected int saveTime;
	protected String cacheKey;
	public long timeStartRequest;

	private final int mMethod;
	private final String mUrl;
	private Object mTag;
	private boolean mShouldCache = true;
	private boolean mAllowRetry = true;
	private int mTimeOut = 10000;
	private volatile boolean mCanceled;
	boolean mStarted;

	public Request(int method, String url, Response.Listener<T> listener) {
		mMethod = method;
		mUrl = url;
		mListener = listener;
	}

	public int getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	/** Whether the result may come from and go to the disk cache. */
	public void setShouldCache(boolean shouldCache) {
		mShouldCache = shouldCache;
	}

	public boolean shouldCache() {
		return mShouldCache;
	}

	/** A request that may retry is sent once more after a time-out or a failed connection. */
	public void setAllowRetry(boolean allowRetry) {
		mAllowRetry = allowRetry;
	}

	public boolean isAllowRetry() {
		return mAllowRetry;
	}

	/** Connect and read time-out in milliseconds. */
	public void setTimeOut(int timeOut) {
		mTimeOut = timeOut;
	}

	public int getTimeOut() {
		return mTimeOut;
	}

	public void loadCache(Context context, String key, boolean loadCache) {
		this.contxt = context;
		this.cacheKey = key;
		this.loadCache = loadCache;
	}

	public void cancel() {
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	public Map<String, String> getHeaders() throws AuthFailureError {
		return Collections.emptyMap();
	}

	protected Map<String, String> getParams() throws AuthFailureError {
		return null;
	}

	/** The params as a form body, or null when there are none. */
	public byte[] getBody() throws AuthFailureError {
		Map<String, String> params = getParams();
		if (params == null || params.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			return sb.toString().getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** Reads the response body on a worker thread; a request may stream it elsewhere instead. */
	public byte[] readBody(InputStream in, int length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(length > 0 ? length : 4096);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A result from the disk cache, or null to go to the network. */
	protected Response<T> parseCache() {
		return null;
	}

	/** True for a request that must be answered from the cache or not at all. */
	protected boolean isOnlyCache() {
		return false;
	}

	protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

	protected VolleyError parseNetworkError(VolleyError volleyError) {
		return volleyError;
	}

	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	public void deliverError(VolleyError error) {
		if (mListener != null) {
			mListener.onErrorResponse(error);
		}
	}

	void deliverStart() {
		if (mListener != null) {
			mListener.onStart();
		}
	}
}
