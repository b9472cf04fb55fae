package com.dravidor.multiscreen;

import com.telmetor.bnf.model.ChannelDetail;

/**
 * What the multi-camera view reports to, and asks of, the player screen.
 */
public interface IVideoStateListener {

	void changeState(boolean isFullScreen);

	/** A camera card has taken the whole screen. */
	void toFullScreen(String title, boolean isVr);

	/** true: the main video is alone again; false: the camera cards are shown around it. */
	void reserveFullScreen(boolean isToSmallScreen);

	/** 关闭或打开ToolBar */
	void manageTools();

	void switchGoodsHotpotSize(boolean isFullScreen);

	void updateTitle(String title);

	/** Gesture seek: direction, target as a share (0..1) of the video, and whether the finger is up. */
	void manageProgress(boolean forward, float ratio, boolean finished);

	long getCurrentProgress();

	long getDuration();

	void showTools(int duration);

	void cancelSeek();

	ChannelDetail getChannelDetail();

	/** Index of the video now on the whole screen, 0 for the main one. */
	void mainVideoChanged(int index);

	void initToolBar();

	void endUpdateProgress();

	void onStartTrackingTouch();

	boolean isPlaying();

	/** Position (ms of the main video) reached by the camera video that drives playback. */
	void updateProgressBySubVideo(long position);
}
