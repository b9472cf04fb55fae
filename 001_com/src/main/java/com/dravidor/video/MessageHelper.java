/*
 * Loads and posts timed on-screen messages for one video. mSectionMaps holds the already-loaded
 * time ranges, sorted by start. fetchMessage asks getDuration for the first unloaded gap, requests
 * it, and on success records it with addDuration, dispatching the model only when the range is
 * new. Each record sets mNextStarttime 20000 before the range end, and manageProgress, fed the
 * playback time, starts the next fetch at that point. One shared instance comes from getInstance
 * until onDestroy clears it.
 */
package com.dravidor.video;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.model.MessageModel;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.net.CommonDataLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MessageHelper {

	/**
	 * -1 means no fetch is due. manageProgress sets it while a request is outstanding.
	 */
	private int mNextStarttime = -1; // 下次发起请求的起始位置这个时间是需要请求的时间减掉预加载时间
	public static class Point {
		private int start;
		private int end;
		
		public Point(int start, int end) {
			this.start = start;
			this.end = end;
		}
		
		public void update(int end) {
			this.end = end;
		}
	}
	
	private List<Point> mSectionMaps = new ArrayList<Point>();
	
	/**
	 * Finds the first unloaded range at or after time. Inside a loaded range, time jumps to that
	 * range's end, and the next range starting later closes the gap. With ranges [0,10000] and
	 * [30000,50000], time 5000 gives [10000,30000] and time 60000 gives [60000,-1], where end -1
	 * means open-ended. An empty list gives [-1,-1].
	 */
	public Point getDuration(int time) {
		int t = -1;
		for (Point j : mSectionMaps) {
			if (t != -1 && j.start > t) {
				return new Point(t, j.start);
			}
			
			if (j.start > time) {
				return new Point(time, j.start);
			} else {
				if (j.end < time) {
					t = time;
				} else {
					t = time = j.end;
				}
			}
		}
		return new Point(t, -1);
	}
	
	/**
	 * Keeps the list sorted. A range is inserted before the first one it ends at or before, or
	 * appended after all, and true is returned. An overlap only widens the existing range's end to
	 * the larger end and returns false, so the caller skips dispatch. Empty or inverted ranges are
	 * rejected. Adding [60000,90000] sets the next start to 70000.
	 */
	public boolean addDuration(Point duration) {
		if (duration.start >= duration.end) return false;
		if (mSectionMaps == null || mSectionMaps.size() == 0) {
			mSectionMaps.add(duration);
			mNextStarttime = duration.end - PRELOAD_DURATION;
			return true;
		} 
		int indexI = 0;
		for(Point item : mSectionMaps) {
			if (duration.end <= item.start) {
				mSectionMaps.add(indexI, duration);
				mNextStarttime = duration.end - PRELOAD_DURATION;
				return true;
			} else if (duration.start >= item.end) {
				indexI++;
				continue;
			} else {
				int end = item.end > duration.end? item.end : duration.end;
				item.end = end;
				mNextStarttime = end - PRELOAD_DURATION;
				return false;
			}
		}
		mSectionMaps.add(duration);
		mNextStarttime = duration.end - PRELOAD_DURATION;
		return true;
	}
	
	public int getNextStarttime() {
		return mNextStarttime;
	}
	
	/**
	 * Resets to -1 before fetching so repeated progress ticks do not start duplicate requests.
	 */
	public void manageProgress(long time) {
		// 如果时间不为0的话就是正常的时间了，就判断是否超过了取数据的时间，如果超过了就启动一次
		if (mNextStarttime > 0 && time >= mNextStarttime) {
			
			mNextStarttime = -1;
			fetchMessage((int)time);
		}
	}

	/**
	 * The gap's end is sent only when known, and the server's endTime then replaces the range's
	 * end. On failure or error, mNextStarttime is set back to time, so the next manageProgress
	 * call at or past it retries.
	 */
	public void fetchMessage(final int time) {
		if (mContext != null) {
			final Point duration = getDuration(time);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "com.dravidor.sns.msg.list");
			params.put("maxnum", "200");
			params.put("videoid", videoId);
			params.put("startTime", "" + duration.start);
			if (duration.end > 0) {
				params.put("endTime", "" + duration.end);
			}
			
			GewaraJSONRequest<MessageModel> request = new GewaraJSONRequest<MessageModel>(
					MessageModel.class, params, new Response.Listener<MessageModel>() {
	
						@Override
						public void onResponse(final MessageModel model) {
							if (model.success()) {
								duration.update(model.getEndTime());
								if (listener != null && addDuration(duration)) {
									listener.dispatchResponse(model);
									
								}
							} else {
								mNextStarttime = time;
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {
							mNextStarttime = time;
						}

						@Override
						public void onStart() {}
					});
			request.setTag(TAG);
			CommonDataLoader loader = CommonDataLoader.getInstance(mContext);
			loader.startCacheLoader("", request, true);
		}
	}

	/**
	 * Posts the message with its video id and playback time, and nothing is done with the reply.
	 */
	public void sendMessage(String content, String videoId, int videoTime) {

		if (mContext != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "com.dravidor.sns.msg.save");
			params.put("content", content);
			params.put("videoid", videoId);
			params.put("videoTime", "" + videoTime);
			GewaraJSONRequest<BaseModel> request = new GewaraJSONRequest<BaseModel>(
					BaseModel.class, params, new Response.Listener<BaseModel>() {

						@Override
						public void onResponse(final BaseModel modle) {
							if (modle.success()) {
							}
						}

						@Override
						public void onErrorResponse(VolleyError arg0) {}

						@Override
						public void onStart() {}
					});
			request.setTag(TAG);
			CommonDataLoader loader = CommonDataLoader.getInstance(mContext);
			loader.startCacheLoader("", request, true);
		}
	}

	/**
	 * 按开始时间的从晚到早的规则排序
	 */
	private Comparator<Point> comparator = new Comparator<MessageHelper.Point>() {

		@Override
		public int compare(Point lhs, Point rhs) {
			if (lhs.start < rhs.start) return 1;
			if (lhs.start > rhs.start) return -1;
			return 0;
		}
	};
	private IMessageDispatcher listener;
	private String videoId;
	/**
	 * 过场时预先加载的时间
	 */
	private static final int PRELOAD_DURATION = 20 * 1000;

	private Context mContext;

	/**
	 * 单例，传入的参数只在首次创建实例时使用
	 * 
	 * @param context
	 * @param videoId
	 * @param listener
	 * @return
	 */
	public synchronized static MessageHelper getInstance(Context context,
			String videoId, IMessageDispatcher listener) {
		
		if (mInstance == null) {
			mInstance = new MessageHelper(context, videoId, listener);
		}
		return mInstance;
	}

	private static MessageHelper mInstance;
	private static final String TAG = MessageHelper.class.getSimpleName();

	private MessageHelper(Context context, String videoId,
			IMessageDispatcher listener) {
		this.mContext = context;
		this.listener = listener;
		this.videoId = videoId;
	}
	
	

	public interface IMessageDispatcher {
		
		public void dispatchResponse(MessageModel model);
	}
	
	/**
	 * Clears the singleton so the next getInstance builds a helper from fresh arguments. With the
	 * listener nulled, later successful fetches on this object are not dispatched.
	 */
	public void onDestroy() {
		videoId = null;
		listener = null;
		mInstance = null;
	}
}
