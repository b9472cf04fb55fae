package com.dravidor.multiscreen;

import com.dravidor.control.IMajorVideoHelper;

import java.util.Map;

/**
 * Empty defaults for every play callback, so a card or screen overrides only what it needs. Without
 * an override the callback reports no focus, so a main helper waits for startPlay.
 */
public abstract class AbsPlayCallback implements IMajorVideoHelper.IPlayCallback {

	@Override
	public void startPlay() {
	}

	@Override
	public void endPlay() {
	}

	@Override
	public boolean hasFocused() {
		return false;
	}

	@Override
	public void onError() {
	}

	@Override
	public void clearLoading() {
	}

	@Override
	public void syncSuccess() {
	}

	@Override
	public void updateBuffer(int progress) {
	}

	@Override
	public void updatePlay(long position, long duration) {
	}

	@Override
	public void onReceiveDefinition(Map<Integer, String> definitionMap, int quanlity) {
	}
}
