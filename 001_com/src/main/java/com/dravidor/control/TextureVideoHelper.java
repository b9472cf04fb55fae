package com.dravidor.control;

import android.content.Context;
import android.view.TextureView;

import com.telmetor.bnf.model.VideoPlayModel;

/**
 * Plays a camera card's video beside the main one. The start time is the main video's time (ms)
 * at which this video's position 0 lies, so this video's position is the main time minus the start
 * time. Once READY it waits paused until started, follows the main time through updateProgress,
 * and reports syncSuccess when a correcting seek completes. initPlayState sets the sound.
 */
public class TextureVideoHelper extends MajorTextureVideoHelper {
	/** A drift from the main time beyond this many ms is put right with a seek. */
	private static final int SYNC_THRESHOLD = 1000;
	private long mStartTime = 0;
	private boolean mStarted = false;
	private boolean mSyncing = false;

	public TextureVideoHelper(TextureView texture, Context context, VideoPlayModel model) {
		super(texture, context, model, null);
	}

	@Override
	public void setStartTime(long time) {
		mStartTime = time;
	}

	@Override
	public long getStartTime() {
		return mStartTime;
	}

	@Override
	public void initPlayState(boolean initSound) {
		manageSound(initSound);
	}

	@Override
	public boolean play() {
		if (mStarted) {
			startPlay();
		} else {
			pausePlayer();
		}
		if (iPlayCallback != null) {
			iPlayCallback.clearLoading();
			iPlayCallback.startPlay();
		}
		return mStarted;
	}

	@Override
	public void startPlay() {
		mStarted = true;
		super.startPlay();
	}

	/**
	 * Starts at the main time timer (ms).
	 */
	@Override
	public void startPlay(long timer) {
		seekPlayer((int) Math.max(timer - mStartTime, 0));
		startPlay();
	}

	@Override
	public void pausePlay() {
		mStarted = false;
		super.pausePlay();
	}

	/**
	 * The main video's time (ms).
	 */
	@Override
	public void updateProgress(long time) {
		long target = time - mStartTime;
		if (mStarted && prepared.get() && !mSyncing && Math.abs(getCurrentProgress() - target) > SYNC_THRESHOLD) {
			mSyncing = true;
			seekPlayer((int) Math.max(target, 0));
		}
	}

	@Override
	public void onExoSeekComplete() {
		if (mSyncing) {
			mSyncing = false;
			if (iPlayCallback != null) {
				iPlayCallback.syncSuccess();
			}
		}
	}
}
