package com.dravidor.multiscreen;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravidor.AubeApplication;
import com.dravidor.control.IMajorVideoHelper;

import java.util.LinkedHashMap;

/**
 * 多机位视图：第0个子视图是主视频卡片，多机位卡片在其上。
 * <p>
 * Cards are kept in a group by tag ("0" for the main card). On the whole-screen card a tap shows
 * or hides the tool bar and a horizontal swipe seeks; touches on a small card are its own.
 */
public class MultiCameraView extends FrameLayout {

	/** A swipe across the whole view moves the video this far (ms). */
	private static final int SEEK_SPAN = 90 * 1000;
	/** Camera proxies wait while the main video has less than this (ms) fetched ahead. */
	private static final long BALANCE_LEAD = 10 * 1000;

	private LinkedHashMap<String, CameraCardView> mChildrenGroup = new LinkedHashMap<String, CameraCardView>();
	private MultiCameraTransitionHelper mHelper;
	private GestureDetector mGestureDetector;
	private boolean mFlingEnabled = false;
	private boolean mDownOnSmallCard = false;
	private boolean mSeeking = false;
	private boolean mSeekForward;
	private long mSeekStart;
	private long mSeekDuration;
	private float mSeekRatio;

	public MultiCameraView(Context context) {
		this(context, null);
	}

	public MultiCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				mHelper.getStateListener().manageTools();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				float dx = e2.getX() - e1.getX();
				IVideoStateListener listener = mHelper.getStateListener();
				if (!mSeeking) {
					// Only a horizontal swipe seeks, and not while the card turns its VR view.
					if (!mFlingEnabled || getScreenCard().consumeTouchEvent()
							|| Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
						return false;
					}
					mSeekStart = listener.getCurrentProgress();
					mSeekDuration = listener.getDuration();
					mSeeking = mSeekDuration > 0;
					if (mSeeking) {
						listener.onStartTrackingTouch();
					}
				}
				if (mSeeking) {
					mSeekForward = dx > 0;
					float target = mSeekStart + dx / getWidth() * SEEK_SPAN;
					mSeekRatio = Math.max(0, Math.min(1, target / mSeekDuration));
					listener.manageProgress(mSeekForward, mSeekRatio, false);
				}
				return mSeeking;
			}
		});
	}

	/**
	 * Until the multi-camera controller has joined, touches go to the views as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHelper == null) {
			return super.dispatchTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownOnSmallCard = isOnSmallCard(ev.getX(), ev.getY());
		}
		boolean handled = super.dispatchTouchEvent(ev);
		if (!mDownOnSmallCard) {
			mGestureDetector.onTouchEvent(ev);
			int action = ev.getActionMasked();
			if (mSeeking && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
				mSeeking = false;
				IVideoStateListener listener = mHelper.getStateListener();
				if (action == MotionEvent.ACTION_UP) {
					listener.manageProgress(mSeekForward, mSeekRatio, true);
				} else {
					listener.cancelSeek();
				}
				listener.endUpdateProgress();
			}
			handled = true;
		}
		return handled;
	}

	private boolean isOnSmallCard(float x, float y) {
		Rect rect = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != getScreenCard() && child.getVisibility() == VISIBLE) {
				child.getHitRect(rect);
				if (rect.contains((int) x, (int) y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The channel's own card: the one added first, which the controller registers as "0".
	 */
	CameraCardView getMainCard() {
		return mChildrenGroup.containsKey("0") ? mChildrenGroup.get("0") : (CameraCardView) getChildAt(0);
	}

	/**
	 * The card on the whole screen: a camera card swapped in, else the main card.
	 */
	CameraCardView getScreenCard() {
		return mHelper != null && mHelper.getFullScreenCard() != null ? mHelper.getFullScreenCard() : getMainCard();
	}

	public void addToChildrenGroup(String tag, CameraCardView card) {
		mChildrenGroup.put(tag, card);
	}

	void removeFromChildrenGroup(String tag) {
		mChildrenGroup.remove(tag);
	}

	public void setVideoHelper(MultiCameraTransitionHelper helper) {
		mHelper = helper;
	}

	public void manageFlingEvent(boolean enable) {
		mFlingEnabled = enable;
	}

	/**
	 * @param reserve true asks about the main card, false about the card on the whole screen
	 */
	public boolean isVrMode(boolean reserve) {
		return reserve ? getMainCard().isVr() : getScreenCard().isVr();
	}

	/**
	 * @return the new interactive mode of the VR card on the whole screen, 0 when it is no VR card
	 */
	public int switchInteractiveMode() {
		CameraCardView card = getScreenCard();
		return card.isVr() ? ((VRCardView) card).switchInteractiveMode() : 0;
	}

	public int switchDisplayMode() {
		CameraCardView card = getScreenCard();
		return card.isVr() ? ((VRCardView) card).switchDisplayMode() : 0;
	}

	/**
	 * The camera videos follow the definition chosen for the main one.
	 */
	public void changeDefinition(String definition, int code) {
		for (CameraCardView card : mChildrenGroup.values()) {
			if (card != getMainCard()) {
				card.mHelper.changeDefinition(definition, code);
			}
		}
	}

	/**
	 * Gives the main video's proxy the bandwidth when it runs short: while it has less than
	 * BALANCE_LEAD fetched ahead of its position the camera proxies wait, else they fetch again.
	 * The proxy figures of every video go into proxyLog.
	 */
	public void balanceVideoProgress(IMajorVideoHelper major, TextView proxyLog) {
		int buffer = major.getCachedBuffer();
		long duration = major.getDuration();
		boolean mainShort = buffer >= 0 && duration > 0
				&& buffer * duration / 100 - major.getCurrentProgress() < BALANCE_LEAD;
		StringBuilder log = new StringBuilder();
		appendProxyLog(log, major);
		for (CameraCardView card : mChildrenGroup.values()) {
			if (card.mHelper != major) {
				if (mainShort) {
					card.mHelper.makeAWait();
				} else {
					card.mHelper.quitWait();
				}
				appendProxyLog(log, card.mHelper);
			}
		}
		log.append("received ").append(AubeApplication.RECEIVED_DATA_SIZE / 1024).append("KB/")
				.append(AubeApplication.receivedDataSize / 1024).append("KB, sent ")
				.append(AubeApplication.SENDED_DATA_SIZE / 1024).append("KB");
		proxyLog.setText(log);
	}

	private void appendProxyLog(StringBuilder log, IMajorVideoHelper helper) {
		log.append(helper.getVideoId()).append(": cached ").append(helper.mCachedData)
				.append(" loaded ").append(helper.mDownloadedData).append(" speed ").append(helper.dataLoaded)
				.append(helper.isProxyWaiting ? " waiting" : "").append('\n');
	}

	/**
	 * A video whose proxy is no longer balanced stops waiting.
	 */
	public void quitWait(IMajorVideoHelper helper) {
		helper.quitWait();
	}

	public void reloadVideoIfNeed() {
		for (CameraCardView card : mChildrenGroup.values()) {
			card.mHelper.reloadVideoIfNeed();
		}
	}

	/**
	 * Back leaves a swapped-in camera card first.
	 */
	public boolean onBackPressed() {
		return mHelper != null && mHelper.onBack();
	}

	public void onResume() {
		for (CameraCardView card : mChildrenGroup.values()) {
			card.onResume();
		}
	}

	public void onPause() {
		for (CameraCardView card : mChildrenGroup.values()) {
			card.onPause();
		}
	}

	public void onDestroy() {
		if (mHelper != null) {
			mHelper.onDestroy();
		}
		for (CameraCardView card : mChildrenGroup.values()) {
			card.onDestroy();
		}
	}
}
