/*
 * Shows multi-camera cards on top of the main video, following a server timeline of pieces. It can
 * also attach VR segments to the main CameraCardView. Two cached requests fill the timeline and VR
 * data, and setupCards turns them into queues of the pieces that have not yet ended, each with a
 * computed preload second. Playback ticks reach locateCardByTime in milliseconds, which takes the
 * head of each queue once its window is reached and passes it to manageCard or manageVrVideo.
 * manageCard swaps cards through the shared MultiCameraTransitionHelper, with atomic flags
 * tracking whether the card has entered and whether its videos may be adjusted. A singleton
 * balance adapter pauses all players through the callback when frame drops build up.
 */
package com.dravidor.control;

import android.content.Context;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.model.TimeLineData;
import com.dravidor.model.TimeLineModel;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.model.VideoItem;
import com.dravidor.model.VrDataModel;
import com.dravidor.model.VrItem;
import com.dravidor.multiscreen.CameraCardView;
import com.dravidor.multiscreen.IEnterAndExitListener;
import com.dravidor.multiscreen.IVideoStateListener;
import com.dravidor.multiscreen.MultiCameraTransitionHelper;
import com.dravidor.multiscreen.MultiCameraView;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.utils.UmengUtils;
import com.telmetor.bnf.dl.video.AbstractController;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 多机位控制器
 */
public class MultiScreenController extends AbstractController<TimeLinePiece>{

	/**
	 * Counted in seconds and subtracted from a piece's startSeconds; a piece starting before
	 * second 20 gets preload 0.
	 */
	private static final int PRELOAD_DELTA = 20;// 预加载延时约束条件（20s）
	/**
	 * Set once animIn has shown the current card, and cleared whenever the card is swapped or
	 * removed; seek does nothing while it is false.
	 */
	private AtomicBoolean mCardAnimExecuted = new AtomicBoolean(false);// 卡片状态标志
	/**
	 * Set true only from the helper's onEnter callback after cardIn, so manageVideos is not called
	 * during the enter animation.
	 */
	private AtomicBoolean mCanManageVideos = new AtomicBoolean(false);// 是否可以动态调整视频布局标志
	private TimeLineData mVideoData;// 多机位数据类
	private CameraCardView mMainScreen;

	private MultiCameraTransitionHelper helper;

	/** 播放暂停相关标识 */
	private AtomicBoolean mIsPlaying = new AtomicBoolean(true);

	/**
	 * Compared with new items by rid to decide between re-attaching and replacing.
	 */
	private VrItem mCurrentVrItem;// 当前VR视频片段
	private List<VrItem> mVrData;// VR视频数据队列
	/**
	 * Holds the VR timeline as fetched; mVrData is rebuilt from it on every setup and then
	 * consumed from its head.
	 */
	private List<VrItem> mVrDataTemp;// VR视频数据预备队列

	/** 均衡体验保障控制器 */
	private MultiVideoBalanceAdapter mVideoBalanceAdapter;

	/**
	 * Expects cardRoot to be a MultiCameraView whose first child is a CameraCardView, because both
	 * casts below depend on it.
	 */
	public MultiScreenController(Context context, ViewGroup cardRoot, ChannelDetail channelDetail, IControllerCallback cb) {
		super(context, cardRoot, channelDetail, cb);
		mMainScreen = (CameraCardView) cardRoot.getChildAt(0);

		helper = new MultiCameraTransitionHelper();
		// Forwards each helper event to the controller callback, doing nothing when there is none;
		// the getters then return 0 or false.
		helper.setIVideoStateListener(new IVideoStateListener() {
			@Override
			public void changeState(boolean isFullScreen) {
			}

			@Override
			public void toFullScreen(String imgUrl, boolean isHolidayTheme) {
				if (cb != null) {
					cb.toFullScreen(imgUrl, isHolidayTheme);
				}
			}

			@Override
			public void reserveFullScreen(boolean isToSmallScreen) {
				if (cb != null) {
					cb.reserveFullScreen(isToSmallScreen);
				}
			}

			// Uses the inherited iControllerCallback field, not the cb parameter that the other
			// handlers use.
			@Override
			public void manageTools() {
				// 关闭或打开ToolBar
				if (iControllerCallback != null) {
					iControllerCallback.managerTools();
				}
			}

			@Override
			public void switchGoodsHotpotSize(boolean isFullScreen) {
				if (cb != null) {
					cb.switchGoodsHotpotSize(isFullScreen);
				}
			}

			@Override
			public void updateTitle(String title) {
				if (cb != null) {
					cb.updateTitle(title);
				}
			}

			@Override
			public void manageProgress(boolean visible, float currentProgress, boolean enable) {
				if (cb != null) {
					cb.manageProgress(visible, currentProgress, enable);
				}
			}

			@Override
			public long getCurrentProgress() {
				if (cb != null) {
					return cb.getCurrentProgress();
				} else {
					return 0;
				}
			}

			@Override
			public long getDuration() {
				if (cb != null) {
					return cb.getDuration();
				} else {
					return 0;
				}
			}

			@Override
			public void showTools(int seconds) {
				if (cb != null) {
					cb.showTools(seconds);
				}
			}

			@Override
			public void cancelSeek() {
				if (cb != null) {
					cb.cancelSeek();
				}
			}

			// Returns the ChannelDetail passed to the constructor.
			@Override
			public ChannelDetail getChannelDetail() {
				return channelDetail;
			}

			@Override
			public void mainVideoChanged(int index) {
				if (cb != null) {
					cb.mainVideoChanged(index);
				}
			}

			@Override
			public void initToolBar() {
				if (cb != null) {
					cb.initToolBar();
				}
			}

			@Override
			public void endUpdateProgress() {
				if (cb != null) {
					cb.endUpdateProgress();
				}
			}

			@Override
			public void onStartTrackingTouch() {
				if (cb != null) {
					cb.onStartTrackingTouch();
				}
			}

			@Override
			public boolean isPlaying() {
				if (cb != null) {
					return cb.isPlaying();
				} else {
					return false;
				}
			}

			@Override
			public void updateProgressBySubVideo(long seekTo) {
				if (cb != null) {
					cb.updateProgressBySubVideo(seekTo);
				}
			}

		});
		helper.bindView((MultiCameraView) cardRoot);
		// The main view gets index 0 and is registered under key "0" before the helper is attached
		// to the root.
		mMainScreen.initContent(new VideoItem("主视角"), 0, helper);
		((MultiCameraView) cardRoot).addToChildrenGroup("0", mMainScreen);
		((MultiCameraView) cardRoot).setVideoHelper(helper);

		/** 均衡体验保障控制器 */
		mVideoBalanceAdapter = MultiVideoBalanceAdapter.getInstance();
		// The adapter is a shared singleton, so this clears frame-drop counts left by any earlier
		// controller, and the registration below replaces its callback.
		mVideoBalanceAdapter.reset();
		mVideoBalanceAdapter.registBalanceCallBack(new MultiVideoBalanceAdapter.OnVideoBalanceCallBack() {

			@Override
			public void pauseAndWarn() {
				if (cb != null) {
					cb.pauseAllPlayers();
				}
			}
		});
	}

	@Override
	public void reverseFromFullScreen() {
		if(helper != null){
			helper.reverseFromFullScreen(false);
		}
	
	}

	/**
	 * When no timeline is held yet and loadData is true, both requests start and true is returned
	 * before any data exists; the cards are built later in the response handlers.
	 */
	@Override
	public boolean setupCards(long selectedIndex, boolean loadData, boolean isSeek) {
		boolean hasData = true;
		if (!setupCards(selectedIndex, isSeek)) {// 先尝试从列表中设置数据
			if (loadData) {// 不行再网络加载一下
				loadMultiScreenTimeline(selectedIndex);
				loadVrTimeline(selectedIndex);
			} else {
				hasData = false;
			}
		}
		return hasData;
	}

	/**
	 * 设置多机位卡片播放序列
	 * 
	 * @param videoIndex
	 *            当前视频位置
	 * @return 当前视频位置所对应的多机位序列数据是否存在 __true或false
	 */
	public boolean setupCards(long videoIndex, boolean isSeek) {
		// videoIndex is a position in milliseconds, reduced below to whole seconds.
		boolean result = false;
		clearCardsList();
		// Returns false before a timeline arrives, which lets the caller fall back to loading.
		if (mVideoData == null || mVideoData.timeline == null) {// 直接取消
			return result;
		}
		synchronized (mCardsList) {
			mCardsList.clear();
			long currentSec = videoIndex / 1000;
			int bf = 0;
			for (TimeLinePiece data : mVideoData.timeline) {
				Utils.Log(TAG, "start:" + data.startSeconds + "---end:" + data.endSeconds + "---" + currentSec + "--"
						+ videoIndex);

				// Pieces that have already ended are dropped; the others are queued in timeline
				// order, and locateCardByTime always takes the head.
				if (data.endSeconds > currentSec) {

					data.initVideoIndex();

					// 预加载时间点：开始前PRELOAD_DELTA秒，且不早于上一片段结束
					int preloadAt = data.startSeconds - PRELOAD_DELTA;
					// Example: start 100 and a previous kept piece ending at 90 gives preloadAt
					// 80, raised to 90 so preloading never begins before the earlier piece ends.
					if (preloadAt < 0) {
						data.preloadSeconds = 0;
					} else {
						if (preloadAt < bf) {
							data.preloadSeconds = bf;
						} else {
							data.preloadSeconds = preloadAt;
						}
					}
					Utils.Log(TAG, data.preloadSeconds + "__" + currentSec);
					// If the preload second has already passed, preload moves to the start when
					// the start is 5 seconds or less away, or otherwise 2 seconds ahead. Example:
					// start 100, now 85, preload 80 becomes 87.
					if (data.preloadSeconds <=currentSec) {
						if(currentSec>=data.startSeconds-5){
							data.preloadSeconds =data.startSeconds;
						}else{
							data.preloadSeconds = (int)(currentSec + 2);
						}
					}
					Utils.Log(TAG, "start at:" + currentSec + "___" + data.type + "___" + data.startSeconds + "___"
							+ data.preloadSeconds + "/" + data.endSeconds);

					// bf tracks the end of the last kept piece only, starting at 0.
					bf = data.endSeconds;
					mCardsList.add(data);

				}
			}

			// Rebuilds the VR queue from the same position so both queues stay aligned after a
			// seek or reload.
			setupVrCards(videoIndex);

			// Outside a seek, locates at once with isPlay true, so the first card is judged by its
			// start time.
			if (!isSeek) {
				locateCardByTime(videoIndex, true);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Applies the same filter and preload rule as setupCards, but to the VR items. It does nothing
	 * until the VR response has filled mVrDataTemp.
	 */
	private void setupVrCards(long videoIndex) {

		if (mVrDataTemp != null) {
			if (mVrData == null) {
				mVrData = new ArrayList<VrItem>();
			} else {
				mVrData.clear();
			}

			long currentSec = videoIndex / 1000;
			int bf = 0;
			for (VrItem data : mVrDataTemp) {
				Utils.Log(TAG, "start:" + data.startSeconds + "---end:" + data.endSeconds + "---" + currentSec + "--"
						+ videoIndex);

				if (data.endSeconds > currentSec) {

					int preloadAt = data.startSeconds - PRELOAD_DELTA;
					if (preloadAt < 0) {
						data.preloadSeconds = 0;
					} else {
						if (preloadAt < bf) {
							data.preloadSeconds = bf;
						} else {
							data.preloadSeconds = preloadAt;
						}
					}
					Utils.Log(TAG, data.preloadSeconds + "__" + currentSec);
					if (data.preloadSeconds <=currentSec) {
						if(currentSec>=data.startSeconds-5){
							data.preloadSeconds =data.startSeconds;
						}else{
							data.preloadSeconds = (int)(currentSec + 2);
						}
					}
					Utils.Log(TAG, "start at:" + currentSec + "___" + data.type + "___" + data.startSeconds + "___"
							+ data.preloadSeconds + "/" + data.endSeconds);

					bf = data.endSeconds;
					mVrData.add(data);

				}
			}

		}
	}

	@Override
	public boolean locateCardByTime(long videoIndex) {
		// Regular ticks pass isPlay false, so the head piece is judged by its preload second.
		return locateCardByTime(videoIndex, false);
	}
	
	public boolean locateCardByTime(long videoIndex, boolean isPlay) {
		boolean result = true;
		// A negative position clears the current card without touching VR.
		if (videoIndex < 0) {
			result = manageCard(null);
		} else {

			/** 更新当前观看进度 */
			if (helper != null) {
				helper.updateProgress(videoIndex);
			}

			synchronized (mCardsList) {
				long currentSec = videoIndex / 1000;
				/** 根据时间播放VR视频 */
				result = manageVrVideo(currentSec, isPlay);

				// Keeps the current card while the position is before its end and no more than 3
				// seconds before its preload second. Example: preload 87, end 130, now 85 keeps
				// it.
				if (mCurrentData == null || mCurrentData.endSeconds <= currentSec
						|| mCurrentData.preloadSeconds > currentSec + 3) {

					if (mCurrentData != null) {
						Utils.Log(TAG, "mCurrentData card time:" + mCurrentData.preloadSeconds + "/"
								+ mCurrentData.startSeconds + "/" + mCurrentData.endSeconds + "/" + currentSec);
					}

					if (mCardsList.size() == 0) {
						return manageCard(null);
					}
					TimeLinePiece data = mCardsList.get(0);
					int videoPo = data.preloadSeconds;
					if (isPlay) {// 第一次进点时判定，以开始时间为准
						videoPo = data.startSeconds;
					}
					Utils.Log(TAG, "load card time:" + data.startSeconds + "/" + data.endSeconds + "/" + currentSec);
					// Example: head with preload 87, start 100, end 130 at second 90 is taken when
					// isPlay is false, but left queued when isPlay is true.
					if (videoPo <= currentSec && data.endSeconds > currentSec) {

						Utils.Log(TAG, "CAMERA____load card:" + data.title + "_type:" + data.type + " at time:"
								+ currentSec);

						// Removing the head means later ticks keep this card through mCurrentData.
						mCardsList.remove(0);

						result = manageCard(data, currentSec);

					} else if (data.endSeconds <= currentSec) {
						Utils.Log(TAG, "clear data at top");
						mCardsList.remove(0);
						return manageCard(null);
					} else {
						// 卡片开始的时间大于当前时间，不做处理
						Utils.Log(TAG, "no data");
						// Not yet due, so any shown card is cleared until the head piece's window
						// opens.
						return manageCard(null);
					}
				} else {
					result = manageCard(mCurrentData, currentSec);
				}

			}
		}
		return result;
	}

	/**
	 * 根据时间切换VR视频
	 * 
	 * @param videoIndex
	 *            当前视频播放位置
	 * @return 是否操作成功
	 */
	private boolean manageVrVideo(long videoIndex, boolean isPlay) {
		if (mVrData == null) {
			return manageVrVideo(null);
		}
		// Here videoIndex is already in seconds; the current item is kept while preload <=
		// position < end.
		if (mCurrentVrItem != null && mCurrentVrItem.endSeconds > videoIndex
				&& mCurrentVrItem.preloadSeconds <= videoIndex) {

			return manageVrVideo(mCurrentVrItem, videoIndex);
		} else {

			if (mVrData.size() == 0) {
				return manageVrVideo(null);
			}
			VrItem data = mVrData.get(0);
			int videoPo = data.preloadSeconds;
			if (isPlay) {// 第一次进点时判定，以开始时间为准
				videoPo = data.startSeconds;
			}

			if (videoPo <= videoIndex && data.endSeconds > videoIndex) {
				Utils.Log(TAG, "CAMERA____load vr at time:" + videoIndex);
				mVrData.remove(0);
				return manageVrVideo(data, videoIndex);
			} else if (data.endSeconds <= videoIndex) {
				Utils.Log(TAG, "clear data at top");
				mVrData.remove(0);
				return manageVrVideo(null);
			} else {
				// 卡片开始的时间大于当前时间，不做处理
				return manageVrVideo(null);
			}
		}
	}

	private boolean manageVrVideo(VrItem item) {
		return manageVrVideo(item, 0);
	}

	/**
	 * 切换VR视频
	 * 
	 * @param data
	 *            VR视频卡片
	 * @param videoIndex
	 *            播放位置
	 * @return 处理情况
	 */
	private boolean manageVrVideo(VrItem data, long videoIndex) {

		// Always returns true; exceptions are printed and swallowed.
		boolean result = true;
		try {
			if (data == null) {
				mCurrentVrItem = null;
				mMainScreen.detachVrVideo();
			} else if (data.isLegal()) {

				if (mCurrentVrItem != null) {
					// The same rid re-attaches at the new position without replacing the item; a
					// different rid swaps the VR video in place.
					if (mCurrentVrItem.rid.equalsIgnoreCase(data.rid)) {

						mMainScreen.attachVrVideo(data, videoIndex);

					} else {
						mCurrentVrItem = data;

						mMainScreen.replaceVrVideo(data, videoIndex);

					}
				} else {
					mCurrentVrItem = data;

					mMainScreen.attachVrVideo(data, videoIndex);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean manageCard(TimeLinePiece data) {
		// Passes position 0, so animIn only shows a card whose startSeconds is 0 or less.
		return manageCard(data, 0);
	}

	/**
	 * 切换多级卡片
	 * 
	 * @param data
	 *            卡片数据
	 * @param videoIndex
	 *            播放位置
	 * @return 是否操作成功
	 */
	public boolean manageCard(TimeLinePiece data, long videoIndex) {
		// The result is never set false, so callers always get true.
		boolean result = true;
		try {
			if (data != null) {
				if (mCurrentData != null) {
					// The same rid means the card is already shown, so animIn either enters it the
					// first time or updates its videos.
					if (mCurrentData.rid.equalsIgnoreCase(data.rid)) {

						animIn(data, videoIndex);

					} else {
						// mCurrentData points to the new card before the old one has finished
						// exiting; the new card is added and animated only in onExit.
						mCurrentData = data;
						// The old card's videos are no longer managed while it exits.
						mCanManageVideos.set(false);

						removeFromScreen(new IEnterAndExitListener() {
							@Override
							public void onExit() {
								mCardAnimExecuted.set(false);
								mCanManageVideos.set(false);

								appendToScreen(data);
								animIn(data, videoIndex);
							}

							@Override
							public void onEnter() {

							}
						});
					}
				} else {

					mCardAnimExecuted.set(false);
					mCanManageVideos.set(false);

					appendToScreen(data);
					mCurrentData = data;

					animIn(data, videoIndex);
				}

			} else {
				mCardAnimExecuted.set(false);
				mCanManageVideos.set(false);

				mCurrentData = null;
				// Child 0 is the main screen, so exit runs only when a card view was added above
				// it.
				if (mCardRoot.getChildCount() > 1) {
					removeFromScreen();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 切卡
	 * 
	 * @param data
	 *            卡片数据
	 * @param videoIndex
	 *            播放位置
	 */
	private synchronized void animIn(TimeLinePiece data, long videoIndex) {
		// Positions here are seconds; during the preload window the views exist but nothing is
		// shown until startSeconds is reached.
		if (data.startSeconds <= videoIndex) {
			// The first call for a card runs the enter transition, and later calls adjust its
			// videos once onEnter has fired.
			if (!mCardAnimExecuted.get()) {

				Utils.Log(TAG, "CAMERA____card show");

				mCardAnimExecuted.set(true);
				mMainScreen.updateTitle(data.title);

				/** 重新估算多机位视频加载数量时间 */
				mVideoBalanceAdapter.recount();

				helper.cardIn(mMainScreen, data.getCurrentVideos(videoIndex), videoIndex, new IEnterAndExitListener() {
					@Override
					public void onExit() {

					}

					@Override
					public void onEnter() {
						mCanManageVideos.set(true);
					}
				});

				/** 进入成功后续动作 */
				if (iControllerCallback != null) {
					// Leaves full screen for the card and shows its description tip when tlDesc is
					// not blank.
					iControllerCallback.reserveFullScreen(false);
					if (StringUtils.isNotBlank(data.tlDesc)) {
						iControllerCallback.videoTipsIn(data.tlDesc);
					}
				}

			} else if (mCanManageVideos.get()) {
				helper.manageVideos(data.getCurrentVideos(videoIndex), videoIndex);
			}
		}
	}

	public void loadMultiScreenTimeline(final long selectedIndex) {
		// A toast is shown instead of a request when no channel is set.
		if (mChannel == null) {
			Utils.showToast(context, "没有节目");
			return;
		}

		HashMap<String, String> bizMap = new HashMap<String, String>();
		bizMap.put("method", "com.dravidor.video.timeline.mc.list");
		bizMap.put("showid", mChannel.showid);
		bizMap.put("videoid", mChannel.videoid);
		GewaraJSONRequest<TimeLineModel> request = new GewaraJSONRequest<TimeLineModel>(TimeLineModel.class, bizMap,
				new Response.Listener<TimeLineModel>() {
					@Override
					public void onResponse(TimeLineModel response) {

						TimeLineData timelineData = response.data;
						if (response.success() && timelineData != null) {
							// isSeek is true, so no card is located here; the next
							// locateCardByTime tick picks up the new queue. Errors are ignored.
							mVideoData = timelineData.init();
							setupCards(selectedIndex, true);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onStart() {

					}

				});
		// Requests are tagged with TAG.
		request.setTag(TAG);
		CommonDataLoader.getInstance(context).startCacheLoader("", request, true);

	}

	public void loadVrTimeline(final long selectedIndex) {
		if (mChannel == null) {
			Utils.showToast(context, "没有节目");
			return;
		}

		HashMap<String, String> bizMap = new HashMap<String, String>();
		bizMap.put("method", "com.dravidor.video.timeline.vr.list");
		bizMap.put("showid", mChannel.showid);
		bizMap.put("videoid", mChannel.videoid);
		GewaraJSONRequest<VrDataModel> request = new GewaraJSONRequest<VrDataModel>(VrDataModel.class, bizMap,
				new Response.Listener<VrDataModel>() {
					@Override
					public void onResponse(VrDataModel response) {

						if (response.success() && response.notNull()) {
							// Replaces the raw VR timeline and rebuilds only the VR queue from the
							// position captured when loading began.
							mVrDataTemp = response.data.timeline;
							setupVrCards(selectedIndex);
						}

					}

					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onStart() {

					}

				});
		request.setTag(TAG);
		CommonDataLoader.getInstance(context).startCacheLoader("", request, true);
	}

	@Override
	public void appendToScreen(TimeLinePiece data) {
		prepareVideoHeler(data);
	}

	/**
	 * 配置底层frameLayout容器
	 * 
	 * @param data
	 *            当前多机位卡片数据
	 */
	private void prepareVideoHeler(TimeLinePiece data) {

		// Passes the current playing state so the new card's views match whether playback is
		// paused.
		helper.addViews(data, mIsPlaying.get());

		// Reports a SHOW_MULTIVIDEO event labelled with the piece title and the channel's video id
		// and title.
		UmengUtils.reportUmengEvent(context, "SHOW_MULTIVIDEO",
				UmengUtils.appendLabels(data.title, mChannel.videoid, mChannel.videoTitle));
	}

	@Override
	public void start() {
		// The flag is read when the next card's views are created.
		mIsPlaying.set(true);
		if (helper != null) {
			helper.start();
		}
	}

	@Override
	public void pause() {
		mIsPlaying.set(false);
		if (helper != null) {
			helper.pause();
		}
	}

	@Override
	public void pauseWhenFreeze() {
		if (helper != null) {
			helper.pauseWhenFreeze();
		}
	}

	@Override
	public void seek(long seekTo) {
		if (helper != null) {
			// Seeks are ignored until the current card has entered.
			if (mCardAnimExecuted.get()) {
				helper.doSeek(seekTo);
			}
		}
	}

	@Override
	public void removeFromScreen() {
		if (helper != null) {
			// Exits with no listener, recounts drops for the new layout and restores full screen.
			helper.exit(null);
		}

		/** 重新估算多机位视频加载数量时间 */
		mVideoBalanceAdapter.recount();
		Utils.Log(TAG, "exit multicamera");
		if (iControllerCallback != null) {
			iControllerCallback.reserveFullScreen(true);
		}
	}

	/**
	 * Used when swapping cards; the listener's onExit adds the next card, and it is not called
	 * when the helper is null.
	 */
	protected void removeFromScreen(IEnterAndExitListener listener) {

		/** 提示动画退出场景 */
		if (iControllerCallback != null) {
			iControllerCallback.videoTipsOut();
		}

		if (helper != null) {
			helper.exit(listener);
		}
		Utils.Log(TAG, "replace multicamera");
		if (iControllerCallback != null) {
			iControllerCallback.reserveFullScreen(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			helper.onDestroy();
			// The helper is cleared, so the null-checked methods above become no-ops afterwards.
			helper = null;
		}
	}

	@Override
	public boolean onBack() {

		if (helper != null) {
			// When a helper exists, its answer decides the back press and the superclass is not
			// consulted.
			return helper.onBack();
		}

		return super.onBack();
	}

	@Override
	public void end() {
		Utils.Log(TAG, "end play");
		super.end();
		// Cleared after the superclass finishes, so cards created later start paused.
		mIsPlaying.set(false);
	}

}
