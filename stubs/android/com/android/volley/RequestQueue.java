// Stand-in for the customised Volley library: worker threads take requests (disk cache first for
// requests that cache, then the network) and deliver start, result and error on the main looper.
package com.android.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.BasicNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Requests that cache go first to a cache worker, which answers from parseCache or passes them to
 * a network worker; start, result and error are posted to the main looper, where each request also
 * leaves the set that cancelAll searches.
 */
public class RequestQueue {

	public interface RequestFilter {
		boolean apply(Request<?> request);
	}

	private final Context mContext;
	private final BasicNetwork mNetwork;
	private final int mNetworkThreads;
	private final int mCacheThreads;
	private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
	private final BlockingQueue<Request<?>> mCacheQueue = new LinkedBlockingQueue<Request<?>>();
	private final BlockingQueue<Request<?>> mNetworkQueue = new LinkedBlockingQueue<Request<?>>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<Thread> mDispatchers = new ArrayList<Thread>();

	public RequestQueue(Context context, BasicNetwork network, int networkThreads, int cacheThreads) {
		mContext = context;
		mNetwork = network;
		mNetworkThreads = networkThreads;
		mCacheThreads = cacheThreads;
	}

	public void start() {
		stop();
		for (int i = 0; i < mCacheThreads; i++) {
			startDispatcher("volley-cache-" + i, true);
		}
		for (int i = 0; i < mNetworkThreads; i++) {
			startDispatcher("volley-network-" + i, false);
		}
	}

	/** Ends the workers; requests still queued wait for the next start. */
	public void stop() {
		synchronized (mDispatchers) {
			for (Thread thread : mDispatchers) {
				thread.interrupt();
			}
			mDispatchers.clear();
		}
	}

	public <T> Request<T> add(Request<T> request) {
		if (request.contxt == null) {
			request.contxt = mContext;
		}
		synchronized (mCurrentRequests) {
			mCurrentRequests.add(request);
		}
		if (request.shouldCache()) {
			mCacheQueue.add(request);
		} else {
			mNetworkQueue.add(request);
		}
		return request;
	}

	public void cancelAll(RequestFilter filter) {
		synchronized (mCurrentRequests) {
			for (Request<?> request : mCurrentRequests) {
				if (filter.apply(request)) {
					request.cancel();
				}
			}
		}
	}

	public void cancelAll(final Object tag) {
		cancelAll(new RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				// A null tag matches no request here, while public Volley's cancelAll rejects a
				// null tag with IllegalArgumentException.
				return tag != null && tag.equals(request.getTag());
			}
		});
	}

	private void startDispatcher(String name, final boolean cache) {
		Thread thread = new Thread(name) {
			@Override
			public void run() {
				while (!isInterrupted()) {
					Request<?> request;
					try {
						request = cache ? mCacheQueue.take() : mNetworkQueue.take();
					} catch (InterruptedException e) {
						return;
					}
					if (cache) {
						dispatchFromCache(request);
					} else {
						dispatchToNetwork(request);
					}
				}
			}
		};
		thread.setDaemon(true);
		synchronized (mDispatchers) {
			mDispatchers.add(thread);
		}
		thread.start();
	}

	private <T> void dispatchFromCache(Request<T> request) {
		if (request.isCanceled()) {
			finish(request);
			return;
		}
		postStart(request);
		Response<T> cached = request.parseCache();
		if (cached != null) {
			postResult(request, cached);
		} else if (request.isOnlyCache()) {
			postResult(request, Response.<T>error(new VolleyError("not in cache")));
		} else {
			mNetworkQueue.add(request);
		}
	}

	private <T> void dispatchToNetwork(Request<T> request) {
		if (request.isCanceled()) {
			finish(request);
			return;
		}
		postStart(request);
		Response<T> response;
		try {
			NetworkResponse networkResponse = mNetwork.performRequest(request);
			response = request.parseNetworkResponse(networkResponse);
		} catch (VolleyError error) {
			response = Response.error(request.parseNetworkError(error));
		} catch (RuntimeException e) {
			response = Response.error(request.parseNetworkError(new VolleyError(e)));
		}
		postResult(request, response);
	}

	private void postStart(final Request<?> request) {
		if (request.mStarted) {
			return;
		}
		request.mStarted = true;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!request.isCanceled()) {
					request.deliverStart();
				}
			}
		});
	}

	private <T> void postResult(final Request<T> request, final Response<T> response) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				finish(request);
				if (request.isCanceled()) {
					return;
				}
				if (response.isSuccess()) {
					request.deliverResponse(response.result);
				} else {
					request.deliverError(response.error);
				}
			}
		});
	}

	private void finish(Request<?> request) {
		synchronized (mCurrentRequests) {
			mCurrentRequests.remove(request);
		}
	}
}
