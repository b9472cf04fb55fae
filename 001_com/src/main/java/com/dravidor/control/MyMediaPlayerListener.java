package com.dravidor.control;

import android.media.MediaPlayer;

import com.telmetor.bnf.utils.Utils;

/**
 * Implements five MediaPlayer listener interfaces with empty bodies, so subclasses override only
 * the callbacks they need.
 */
public abstract class MyMediaPlayerListener implements MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener{
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Utils.Log("error", "what= " + what + "extra= " + extra);

		// Returning false tells MediaPlayer the error was not handled, so the completion listener
		// is then called.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}
}
