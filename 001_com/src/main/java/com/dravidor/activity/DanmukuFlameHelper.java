/*
 * Overlays scrolling comments on a view using the DanmakuFlameMaster library. init builds the
 * shared DanmakuContext, and startDanmaku parses a bundled raw resource and prepares the view. The
 * prepared callback then starts playback and replays any message batch that importDanmuMap stored
 * in mTemp while the view was not ready. Single comments and batches both end in addDanmaku, which
 * needs init to have run first because it takes danmaku objects from mContext's factory. onDestroy
 * releases the parser and view and drops any pending batch.
 */
package com.dravidor.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.dravidor.R;
import com.dravidor.model.MessageItem;
import com.dravidor.model.MessageModel;

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;

public class DanmukuFlameHelper {

	private IDanmakuView mDanmakuView;
	private BaseDanmakuParser mParser;
	private DanmakuContext mContext;
	private MessageModel mTemp;
	/**
	 * Set once the view reports prepared; importDanmuMap reads it to decide between queuing a
	 * batch and importing it at once.
	 */
	private AtomicBoolean mIsPrepared = new AtomicBoolean(false);
	private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

		@Override
		public void prepareDrawing(final BaseDanmaku danmaku, boolean fromWorkerThread) {
			if (danmaku.text instanceof Spanned) {
			}
		}

		@Override
		public void releaseResource(BaseDanmaku danmaku) {
		}
	};


	/**
	 * 创建解析器对象，从输入流解析弹幕数据；输入流为空时返回空解析器
	 */
	private BaseDanmakuParser createParser(InputStream stream) {

		// With no stream the view still gets a parser, one whose parse yields an empty collection,
		// so prepare can proceed with no preloaded comments.
		if (stream == null) {
			return new BaseDanmakuParser() {

				@Override
				protected Danmakus parse() {
					return new Danmakus();
				}
			};
		}

		ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

		// A malformed stream is only logged; the parser is still built from whatever data source
		// the loader holds.
		try {
			loader.load(stream);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}
		BaseDanmakuParser parser = new BiliDanmukuParser();
		IDataSource<?> dataSource = loader.getDataSource();
		parser.load(dataSource);
		return parser;
	
	}

	private SpannableStringBuilder createSpannable(Drawable drawable) {
		String text = "bitmap";
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
		ImageSpan span = new ImageSpan(drawable);//by ImageSpan.ALIGN_BOTTOM
		spannableStringBuilder.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.append("图文混排");
		spannableStringBuilder.setSpan(new BackgroundColorSpan(Color.parseColor("#8A2233B1")), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return spannableStringBuilder;
	}

	public void init(IDanmakuView danmakuView) {
		mDanmakuView = danmakuView;
		// 设置最大显示行数
		HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
		// Caps right-to-left scrolling comments at 5 rows; types not in the map keep the library's
		// default.
		maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
		// 设置是否禁止重叠
		HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
		// preventOverlapping receives true for scrolling and top-fixed comments, so these two
		// types are laid out without overlapping.
		overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
		overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

		// Stroke style with a stroke width of 3, duplicate merging off, scroll speed and text size
		// both scaled by 1.2, and spanned text drawn through SpannedCacheStuffer with the proxy
		// above.
		mContext = DanmakuContext.create();
		// 设置描边样式
		mContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3)
				.setDuplicateMergingEnabled(false).setScrollSpeedFactor(1.2f)
				.setScaleTextSize(1.2f)
				.setCacheStuffer(new SpannedCacheStuffer(), mCacheStufferAdapter)
				.setMaximumLines(maxLinesPair)
				.preventOverlapping(overlappingEnablePair);
	}

	/**
	 * Requires init to have been called, since prepare receives mContext; does nothing if no view
	 * is attached.
	 */
	public void startDanmaku(final Context context) {
		if (mDanmakuView != null) {
			mDanmakuView.setVisibility(View.VISIBLE);
			mParser = createParser(context.getResources().openRawResource(R.raw.comment_new));
			mDanmakuView.setCallback(new DrawHandler.Callback() {
				@Override
				public void updateTimer(DanmakuTimer timer) {

				}

				@Override
				public void drawingFinished() {

				}

				@Override
				public void danmakuShown(BaseDanmaku danmaku) {

				}

				// Runs once the parser's data is ready: playback starts, the flag flips, and a
				// batch queued before preparation is imported now; importDanmuMap returns at once
				// if nothing was queued.
				@Override
				public void prepared() {
					mDanmakuView.start();
					mIsPrepared.set(true);
					importDanmuMap(mTemp);
				}
			});
			mDanmakuView.prepare(mParser, mContext);
			//是否显示FPS(每秒帧数)
			mDanmakuView.showFPS(false);
			//是否绘制缓存
			mDanmakuView.enableDanmakuDrawingCache(true);
		}
	}

	public void onPause() {
		// Pausing is skipped until the view has finished preparing.
		if (mDanmakuView != null && mDanmakuView.isPrepared()) {
			mDanmakuView.pause();
		}
	}

	public void onResume() {
		// Resume only applies when the view is both prepared and actually paused.
		if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused()) {
			mDanmakuView.resume();
		}
	}

	public void onSeek(long pos) {
		try {
			if (mDanmakuView != null) {
				mDanmakuView.seekTo(pos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clearing mTemp first drops a batch still waiting for preparation, and the parser is released
	 * before the view is cleared, hidden and released.
	 */
	public void onDestroy() {
		if (mDanmakuView != null) {
			mTemp = null;
			if (mParser != null) {
				mParser.release();
			}
			mDanmakuView.clearDanmakusOnScreen();
			mDanmakuView.hideAndPauseDrawTask();
			mDanmakuView.release();
			mDanmakuView = null;
			mParser = null;
		}
	}

	/**
	 * Builds one right-to-left scrolling comment shown at playback time current and adds it to the
	 * view. Exceptions are logged rather than thrown, so a failing comment is skipped silently.
	 */
	public void addDanmaku(String text, long current, boolean isLive) {
		try {
			BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
			if (danmaku == null || mDanmakuView == null) {
				return;
			}
			danmaku.text = text;
			danmaku.padding = 5;
			danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
			danmaku.isLive = true;
			danmaku.textColor = Color.WHITE;
			danmaku.time = current;
			// Text size scales with screen density minus 0.6: at density 3.0 the factor is 2.4 and
			// the size 15 × 2.4 = 36; at density 2.0 it is 15 × 1.4 = 21.
			float dm = mParser.getDisplayer().getDensity() - .6f;
			danmaku.textSize = 15 * (dm);
			// isLive adds a white border with rounded corners of radius 5 and widens the padding
			// from 5 to 10.
			if (isLive) {
				danmaku.borderColor = Color.WHITE;
				danmaku.padding = 10;
				danmaku.radius = 5;
			}
			mDanmakuView.addDanmaku(danmaku);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addDanmaku(String text) {

		if (mDanmakuView == null) {
			return;
		}
		// Stamping the comment with the view's current time makes it appear immediately, and it
		// gets the live border.
		long current = mDanmakuView.getCurrentTime();
		addDanmaku(text, current, true);
	}

	public void importDanmu(MessageItem item) {
		if (item == null) {
			return;
		}
		// Imported items appear at their own recorded videoTime and without the live border.
		addDanmaku(item.content, item.videoTime, false);
	}

	public void importDanmuMap(final MessageModel model) {
		if (model == null) {
			return;
		}
		// Before preparation only the most recent model is kept; a second call overwrites the
		// first.
		if (!mIsPrepared.get()) {
			mTemp = model;
			return;
		}
		// Items are added on a new background thread, one addDanmaku per item; null entries are
		// skipped by importDanmu.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (model.data != null) {
					for (MessageItem item : model.data) {
						importDanmu(item);
					}
				}
			}
		}).start();
	}

	/**
	 * hide, show and isOn dereference the view directly, so they must only be called between init
	 * and onDestroy.
	 */
	public void hide() {
		mDanmakuView.hide();
	}

	public void show() {
		mDanmakuView.show();
	}

	public boolean isOn() {
		return mDanmakuView.isShown();
	}
}
