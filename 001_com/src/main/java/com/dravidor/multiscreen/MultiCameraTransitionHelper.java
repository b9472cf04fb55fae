package com.dravidor.multiscreen;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.dravidor.R;
import com.dravidor.control.MultiVideoBalanceAdapter;
import com.dravidor.guide.GuideConstants;
import com.dravidor.guide.OnGuidePerformedListener;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.model.VideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 多机位切换：一个多机位片段的机位卡片的加载、进出场、同步播放、全屏切换。
 * <p>
 * The camera cards of a piece are built at its preload time, paused and off screen at the right;
 * they slide in when the piece starts and out when it ends. The cards playing are the ones whose
 * videos the controller names for the time, each kept in step with the main video (a camera
 * video starts at piece start + its delay). A tap on a small card, or dragging it onto the main
 * picture, swaps it with the main card; back, its close or zoom button swaps them back.
 */
public class MultiCameraTransitionHelper implements IVideoController {

	/** 卡片进出场动画时长 */
	private static final int ANIM_DURATION = 300;
	/** A camera video further than this (ms) from its place is sought back in step... */
	private static final long SYNC_TOLERANCE = 2000;
	/** ...but not again within this time (ms), while it buffers after the last seek. */
	private static final long SYNC_INTERVAL = 3000;

	private IVideoStateListener mListener;
	private MultiCameraView mView;
	private CameraCardView mMain;
	private TimeLinePiece mPiece;
	/** The camera cards of the piece, in slot order. */
	private List<CameraCardView> mCards = new ArrayList<CameraCardView>();
	/** Cards whose video is on at the current time. */
	private Set<CameraCardView> mActive = new HashSet<CameraCardView>();
	private Set<CameraCardView> mClosed = new HashSet<CameraCardView>();
	private HashMap<CameraCardView, Long> mSyncTimes = new HashMap<CameraCardView, Long>();
	/** Ids of the videos on at the current time; null until the piece has started. */
	private HashMap<String, String> mVideoIds;
	/** The main video's position (ms) at the last updateProgress. */
	private long mProgress = 0;
	private CameraCardView mFullCard;
	private CameraCardView mSoundCard;
	private boolean mPlaying = true;
	/** A VR clip has stopped the players. */
	private boolean mSuspended = false;
	/** Low experience with a camera card on the whole screen: only that card plays. */
	private boolean mMainSuspended = false;

	public void setIVideoStateListener(IVideoStateListener listener) {
		mListener = listener;
	}

	IVideoStateListener getStateListener() {
		return mListener;
	}

	/**
	 * The view's first child is the main card, which has the sound to begin with.
	 */
	public void bindView(MultiCameraView view) {
		mView = view;
		mMain = (CameraCardView) view.getChildAt(0);
		mSoundCard = mMain;
	}

	/** The camera card on the whole screen, or null. */
	CameraCardView getFullScreenCard() {
		return mFullCard;
	}

	/**
	 * Builds the piece's camera cards (at its preload time): each one off screen, loading its
	 * video from where it will be, paused.
	 */
	public void addViews(TimeLinePiece piece, boolean isPlaying) {
		mPiece = piece;
		mPlaying = isPlaying;
		mVideoIds = null;
		Context context = mView.getContext();
		long now = mListener.getCurrentProgress();
		List<VideoItem> videos = piece.getVideos();
		for (int i = 0; i < videos.size(); i++) {
			VideoItem item = videos.get(i);
			CameraCardView card = item.isVr() ? new VRCardView(context) : new CameraCardView(context);
			mView.addView(card, getSmallParams(i));
			card.setTranslationX(mView.getWidth());
			card.play(i + 1, item, getPosition(item, now), false, this);
			card.managePadding(true);
			card.setOnTouchListener(mSmallCardTouch);
			mCards.add(card);
			mSyncTimes.put(card, 0L);
			mView.addToChildrenGroup(item.getVideoId(), card);
		}
	}

	/**
	 * Slides the cards in (the piece starts at sec) and starts the videos in videoIds;
	 * listener.onEnter follows the slide.
	 */
	public void cardIn(CameraCardView main, HashMap<String, String> videoIds, long sec,
			final IEnterAndExitListener listener) {
		mMain = main;
		if (mCards.isEmpty()) {
			listener.onEnter();
			return;
		}
		mListener.switchGoodsHotpotSize(false);
		for (int i = 0; i < mCards.size(); i++) {
			ViewPropertyAnimator animator = mCards.get(i).animate().translationX(0).setDuration(ANIM_DURATION);
			if (i == mCards.size() - 1) {
				animator.withEndAction(new Runnable() {
					@Override
					public void run() {
						listener.onEnter();
						showGuides();
					}
				});
			}
		}
		manageVideos(videoIds, sec);
	}

	/**
	 * The videos in videoIds (keys) are on at sec: they play, the others pause.
	 */
	public void manageVideos(HashMap<String, String> videoIds, long sec) {
		mVideoIds = videoIds;
		// The controller has just given the position in ms (updateProgress) unless that was
		// another second.
		syncCards(mProgress / 1000 == sec ? mProgress : sec * 1000);
	}

	/** The main video is at ms. */
	public void updateProgress(long ms) {
		mProgress = ms;
		syncCards(ms);
	}

	/**
	 * Brings every card's player to its state at now (ms of the main video): playing when its
	 * video is on, the cards are not closed, paused, stopped by VR or (low experience) off the
	 * whole screen; in step with now; its chrome showing whether it plays.
	 */
	private void syncCards(long now) {
		boolean lowExperience = MultiVideoBalanceAdapter.getInstance().isLowExperience();
		for (CameraCardView card : mCards) {
			boolean active = mVideoIds != null && mVideoIds.containsKey(card.mItem.getVideoId())
					&& !mClosed.contains(card);
			boolean play = active && mPlaying && !mSuspended && (card == mFullCard || !lowExperience);
			long position = getPosition(card.mItem, now);
			if (play != card.mHelper.isPlaying()) {
				if (play) {
					card.notifyPlayer(position);
					mSyncTimes.put(card, SystemClock.uptimeMillis());
				} else {
					card.suspendPlayer();
				}
			} else if (play && !mMainSuspended && SystemClock.uptimeMillis() - mSyncTimes.get(card) > SYNC_INTERVAL
					&& Math.abs(card.mHelper.getCurrentProgress() - position) > SYNC_TOLERANCE) {
				card.mHelper.seekTo((int) position);
				mSyncTimes.put(card, SystemClock.uptimeMillis());
			}
			if (active != mActive.contains(card)) {
				if (active) {
					mActive.add(card);
				} else {
					mActive.remove(card);
				}
				if (card != mFullCard) {
					card.hide(!active);
				}
			}
		}
		// A card on the whole screen whose video has ended goes back.
		if (mFullCard != null && !mActive.contains(mFullCard)) {
			reverseFromFullScreen(false);
		}
	}

	/** Position (ms) in the card's video at now (ms of the main video). */
	private long getPosition(VideoItem item, long now) {
		return Math.max(0, now - (mPiece.startSeconds + item.delayTime) * 1000L);
	}

	private FrameLayout.LayoutParams getSmallParams(int slot) {
		int width = mView.getWidth() / 4;
		int height = width * 9 / 16;
		int margin = width / 16;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.RIGHT);
		params.rightMargin = margin;
		params.topMargin = mView.getResources().getDimensionPixelSize(R.dimen.actionbar_height)
				+ slot * (height + margin);
		return params;
	}

	private View.OnTouchListener mSmallCardTouch = new View.OnTouchListener() {
		private float mDownX;
		private float mDownY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v == mFullCard) {
				return false;
			}
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				return true;
			case MotionEvent.ACTION_MOVE:
				v.setTranslationX(Math.min(0, event.getRawX() - mDownX));
				v.setTranslationY(event.getRawY() - mDownY);
				return true;
			case MotionEvent.ACTION_UP:
				float dx = event.getRawX() - mDownX;
				float dy = event.getRawY() - mDownY;
				v.setTranslationX(0);
				v.setTranslationY(0);
				int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				// A tap, or a drag onto the main picture.
				if (Math.abs(dx) < slop && Math.abs(dy) < slop || -dx > v.getWidth()) {
					onCardChosen((CameraCardView) v);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				v.setTranslationX(0);
				v.setTranslationY(0);
				return true;
			}
			return false;
		}
	};

	private void onCardChosen(CameraCardView card) {
		if (card == mMain) {
			reverseFromFullScreen(false);
		} else if (mActive.contains(card)) {
			toFullScreen(card);
		}
	}

	/**
	 * Swaps a playing camera card with the main card: it fills the screen and has the sound, the
	 * main card takes its slot.
	 */
	private void toFullScreen(CameraCardView card) {
		reverseFromFullScreen(true);
		mFullCard = card;
		card.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		card.managePadding(false);
		card.show();
		mMain.setLayoutParams(getSmallParams(mCards.indexOf(card)));
		mMain.managePadding(true);
		mMain.setOnTouchListener(mSmallCardTouch);
		List<View> others = new ArrayList<View>();
		for (int i = 0; i < mView.getChildCount(); i++) {
			if (mView.getChildAt(i) != card) {
				others.add(mView.getChildAt(i));
			}
		}
		for (View other : others) {
			other.bringToFront();
		}
		moveSound(card);
		if (MultiVideoBalanceAdapter.getInstance().isLowExperience()) {
			mMain.suspendPlayer();
			mMainSuspended = true;
		}
		mMain.manageStateInPIP(mMainSuspended);
		syncCards(mListener.getCurrentProgress());
		mListener.changeState(true);
		mListener.toFullScreen(card.mItem.videoTitle, card.isVr());
		mListener.mainVideoChanged(card.mIndex);
	}

	/**
	 * Swaps the camera card on the whole screen back with the main card.
	 *
	 * @param quiet true when another state follows at once (another card, or the piece's end),
	 *              so the player screen is not told about the camera view in between
	 */
	public void reverseFromFullScreen(boolean quiet) {
		if (mFullCard == null) {
			return;
		}
		CameraCardView card = mFullCard;
		mFullCard = null;
		card.setLayoutParams(getSmallParams(mCards.indexOf(card)));
		card.managePadding(true);
		card.hide(!mActive.contains(card));
		mMain.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mMain.managePadding(false);
		mMain.hideAll();
		mMain.setOnTouchListener(null);
		for (CameraCardView other : mCards) {
			other.bringToFront();
		}
		moveSound(mMain);
		if (mMainSuspended) {
			mMainSuspended = false;
			long position = mListener.getCurrentProgress();
			if (mPlaying) {
				mMain.notifyPlayer(position);
			} else {
				mMain.seekTo((int) position);
			}
		}
		syncCards(mListener.getCurrentProgress());
		mListener.changeState(false);
		mListener.mainVideoChanged(0);
		if (!quiet) {
			mListener.reserveFullScreen(false);
		}
	}

	/**
	 * Only one card plays sound: a small one that has it shows a border.
	 */
	private void moveSound(CameraCardView target) {
		if (mSoundCard != target) {
			mSoundCard.soundOff();
		}
		if (target == mMain) {
			target.resetSoundState();
		} else {
			target.manageSound(true);
			target.showBorder(target != mFullCard);
		}
		mSoundCard = target;
	}

	private void showGuides() {
		final Activity activity = (Activity) mView.getContext();
		final CameraCardView target = mCards.get(0);
		boolean shown = GuideConstants.showSwitchGuide(activity, target, new OnGuidePerformedListener() {
			@Override
			public void onPerformed(String tag) {
				showDragGuide(activity, target);
			}
		});
		if (!shown) {
			showDragGuide(activity, target);
		}
	}

	private void showDragGuide(Activity activity, CameraCardView target) {
		if (mCards.contains(target)) {
			GuideConstants.showDragGuide(activity, target, mMain, null);
		}
	}

	public void start() {
		mPlaying = true;
		// In low experience the player screen leaves the main video to this helper.
		if (MultiVideoBalanceAdapter.getInstance().isLowExperience() && !mMainSuspended) {
			mMain.startPlayer();
		}
		syncCards(mListener.getCurrentProgress());
	}

	public void pause() {
		mPlaying = false;
		syncCards(mListener.getCurrentProgress());
	}

	/**
	 * Low experience has begun: only the card on the whole screen plays on (then it drives the
	 * progress); the other camera cards pause.
	 */
	public void pauseWhenFreeze() {
		if (mFullCard != null && !mMainSuspended) {
			mMain.suspendPlayer();
			mMainSuspended = true;
			mMain.manageStateInPIP(true);
		}
		syncCards(mListener.getCurrentProgress());
	}

	public void doSeek(long ms) {
		for (CameraCardView card : mCards) {
			card.mHelper.seekTo((int) getPosition(card.mItem, ms));
			mSyncTimes.put(card, SystemClock.uptimeMillis());
		}
	}

	/**
	 * The piece has ended: the cards slide out and are released, then listener.onExit.
	 */
	public void exit(final IEnterAndExitListener listener) {
		reverseFromFullScreen(true);
		if (mSoundCard != mMain) {
			moveSound(mMain);
		}
		final List<CameraCardView> cards = new ArrayList<CameraCardView>(mCards);
		mCards.clear();
		mActive.clear();
		mClosed.clear();
		mSyncTimes.clear();
		mVideoIds = null;
		if (cards.isEmpty()) {
			if (listener != null) {
				listener.onExit();
			}
			return;
		}
		mListener.switchGoodsHotpotSize(true);
		for (int i = 0; i < cards.size(); i++) {
			CameraCardView card = cards.get(i);
			card.setOnTouchListener(null);
			card.suspendPlayer();
			ViewPropertyAnimator animator = card.animate().translationX(mView.getWidth()).setDuration(ANIM_DURATION);
			if (i == cards.size() - 1) {
				animator.withEndAction(new Runnable() {
					@Override
					public void run() {
						removeCards(cards);
						if (listener != null) {
							listener.onExit();
						}
					}
				});
			}
		}
	}

	private void removeCards(List<CameraCardView> cards) {
		for (CameraCardView card : cards) {
			card.mHelper.setPlayCallback(null);
			card.mHelper.onDestroy();
			card.onDestroy();
			mView.removeView(card);
			mView.removeFromChildrenGroup(card.mItem.getVideoId());
		}
	}

	/**
	 * Releases every camera card at once, those sliding out too.
	 */
	public void onDestroy() {
		List<CameraCardView> cards = new ArrayList<CameraCardView>();
		for (int i = 0; i < mView.getChildCount(); i++) {
			if (mView.getChildAt(i) != mMain) {
				cards.add((CameraCardView) mView.getChildAt(i));
			}
		}
		for (CameraCardView card : cards) {
			card.animate().cancel();
		}
		removeCards(cards);
		mCards.clear();
		mActive.clear();
		mClosed.clear();
		mSyncTimes.clear();
		mFullCard = null;
		mSoundCard = mMain;
	}

	public boolean onBack() {
		if (mFullCard != null) {
			reverseFromFullScreen(false);
			return true;
		}
		return false;
	}

	@Override
	public void suspendAllPlayers() {
		mSuspended = true;
		mMain.suspendPlayer();
		syncCards(mListener.getCurrentProgress());
	}

	@Override
	public void notifyAllPlayers() {
		mSuspended = false;
		if (mPlaying && !mMainSuspended) {
			mMain.startPlayer();
		}
		syncCards(mListener.getCurrentProgress());
	}

	@Override
	public void initToolBar() {
		mListener.initToolBar();
	}

	@Override
	public void onCardProgress(CameraCardView card, long position) {
		if (mMainSuspended && card == mFullCard) {
			mListener.updateProgressBySubVideo((mPiece.startSeconds + card.mItem.delayTime) * 1000L + position);
		}
	}

	@Override
	public void switchSound(CameraCardView card) {
		moveSound(card == mSoundCard ? (mFullCard != null ? mFullCard : mMain) : card);
	}

	@Override
	public void closeCard(CameraCardView card) {
		if (mFullCard != null && (card == mFullCard || card == mMain)) {
			reverseFromFullScreen(false);
		} else if (card != mMain) {
			mClosed.add(card);
			if (card == mSoundCard) {
				moveSound(mMain);
			}
			card.animate().translationX(mView.getWidth()).setDuration(ANIM_DURATION);
			syncCards(mListener.getCurrentProgress());
		}
	}
}
