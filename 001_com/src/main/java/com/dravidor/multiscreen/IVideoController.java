package com.dravidor.multiscreen;

/**
 * What a camera card asks of the controller of all cards.
 */
public interface IVideoController {

	/** 暂停所有视频（VR片段接管画面时） */
	void suspendAllPlayers();

	/** 恢复所有视频 */
	void notifyAllPlayers();

	/** 重置工具条（VR按钮） */
	void initToolBar();

	/** A card's own video reached position ms. */
	void onCardProgress(CameraCardView card, long position);

	/** The card's sound button: the card takes the sound, or gives it back to the main video. */
	void switchSound(CameraCardView card);

	/** The card's close or zoom button. */
	void closeCard(CameraCardView card);
}
