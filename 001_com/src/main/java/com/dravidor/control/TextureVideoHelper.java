package com.dravidor.control;

import android.content.Context;
import android.view.TextureView;

import com.telmetor.bnf.model.VideoPlayModel;

/**
 * Plays a camera card's video beside the main one. The start time is the position (ms) in this
 * video to load from; the camera cards' controller keeps it in step with the main video (seekTo,
 * startPlay). Once READY it waits paused until started. initPlayState sets the sound.
 */
public class TextureVideoHelper extends MajorTextureVideoHelper {
	private long mStartTime = 0;
	private boolean mStarted = false;

	public TextureVideoHelper(TextureView texture, Context context, VideoPlayModel model) {
		super(texture, context, model, null);
	}

	@Override
	public void setStartTime(long time) {
		mStartTime = time;
		seekPlayer((int) time);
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
	protected boolean shouldStartWhenReady() {
		return mStarted;
	}

	@Override
	public void startPlay() {
		mStarted = true;
		super.startPlay();
	}

	@Override
	public void pausePlay() {
		mStarted = false;
		super.pausePlay();
	}
}
