// Stand-in for the customised Volley library: a parsed result or an error; its Listener carries
// start, result and error, and ProgressListener reports downloads.
package com.android.volley;

public class Response<T> {

	public interface Listener<T> {
		void onStart();

		void onResponse(T response);

		void onErrorResponse(VolleyError error);
	}

	public interface ProgressListener {
		/** The part received so far, from 0 to 1. */
		void onProgress(float progress);
	}

	public final T result;
	public final Cache.Entry cacheEntry;
	public final VolleyError error;

	private Response(T result, Cache.Entry cacheEntry, VolleyError error) {
		this.result = result;
		this.cacheEntry = cacheEntry;
		this.error = error;
	}

	public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
		return new Response<T>(result, cacheEntry, null);
	}

	public static <T> Response<T> error(VolleyError error) {
		return new Response<T>(null, null, error);
	}

	public boolean isSuccess() {
		return error == null;
	}
}
