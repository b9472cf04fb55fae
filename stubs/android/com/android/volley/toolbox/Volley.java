// Stand-in for the customised Volley library: builds and starts a request queue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

	/** A queue with the given number of network workers and one disk-cache worker. */
	public static RequestQueue newRequestQueue(Context context, int threads) {
		return newRequestQueue(context, threads, 1);
	}

	public static RequestQueue newRequestQueue(Context context, int networkThreads, int cacheThreads) {
		Context app = context.getApplicationContext();
		BasicNetwork.init(app);
		RequestQueue queue = new RequestQueue(app, new BasicNetwork(), networkThreads, cacheThreads);
		queue.start();
		return queue;
	}
}
