/*
 * MultiCameraTransitionHelper calls onEnter after cardIn's slide-in and onExit once exit has
 * removed the cards; with no cards, either comes at once.
 */
package com.dravidor.multiscreen;

/**
 * 多机位卡片进场、退场动画结束的回调
 */
public interface IEnterAndExitListener {

	/**
	 * Runs after the cards are released, so the view holds only the main card.
	 */
	void onExit();

	void onEnter();
}
