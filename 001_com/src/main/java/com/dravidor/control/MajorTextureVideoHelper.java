package com.dravidor.control;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;

import com.dravidor.multiscreen.AbsPlayCallback;
import com.google.android.exoplayer.ExoPlayer;
import com.telmetor.bnf.model.VideoPlayModel;

/**
 * Plays a card's main video into its TextureView. Playback is set up at once; the surface follows
 * when the TextureView's SurfaceTexture becomes available. On the first READY it starts only if the
 * callback has the focus. While it plays, position and buffer go to the callback every
 * PROGRESS_INTERVAL ms until the video ends.
 */
public class MajorTextureVideoHelper extends IMajorVideoHelper implements TextureView.SurfaceTextureListener {
	protected static final int PROGRESS_INTERVAL = 500;
	protected final Handler mHandler = new Handler();
	/** The MediaPlayer path's end of play. */
	private boolean mCompleted = false;

	private final Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			int buffer = getCachedBuffer();
			if (iPlayCallback != null) {
				iPlayCallback.updatePlay(getCurrentProgress(), getDuration());
				if (buffer >= 0 || buffer == BUFFER_COMPLETE) {
					iPlayCallback.updateBuffer(buffer == BUFFER_COMPLETE ? 100 : buffer);
				}
			}
			// The last report carries the end position; the loop starts again with startPlay.
			if (buffer != PLAY_END) {
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public MajorTextureVideoHelper(TextureView texture, Context context, VideoPlayModel model, AbsPlayCallback callback) {
		mTexture = texture;
		mContext = context;
		iPlayCallback = callback;
		texture.setSurfaceTextureListener(this);
		initPlayInfo(context, model);
	}

	/**
	 * Called on the first READY (or onPrepared). Unless shouldStartWhenReady (here: the screen has
	 * the focus) the player waits paused until startPlay.
	 */
	@Override
	public boolean play() {
		boolean start = shouldStartWhenReady();
		if (start) {
			startPlay();
		} else {
			pausePlayer();
		}
		if (iPlayCallback != null) {
			iPlayCallback.clearLoading();
			iPlayCallback.startPlay();
		}
		return start;
	}

	protected boolean shouldStartWhenReady() {
		return iPlayCallback != null && iPlayCallback.hasFocused();
	}

	@Override
	public void startPlay() {
		startPlayer();
		mHandler.removeCallbacks(mProgressTask);
		mHandler.post(mProgressTask);
	}

	/**
	 * Starts at the given time of this video.
	 */
	@Override
	public void startPlay(long timer) {
		seekPlayer((int) timer);
		startPlay();
	}

	@Override
	public void pausePlay() {
		pausePlayer();
		mHandler.removeCallbacks(mProgressTask);
	}

	@Override
	public void seekTo(int msec) {
		seekPlayer(msec);
	}

	/**
	 * The buffered percent, BUFFER_COMPLETE once all is loaded, PLAY_END once play has ended, or
	 * ILLEGAL_BUFFER_RESULT while there is no player.
	 */
	@Override
	public int getCachedBuffer() {
		int percent;
		if (player != null) {
			if (mCompleted) {
				return PLAY_END;
			}
			percent = (int) mBufferdPercent;
		} else if (exoPlayer != null) {
			if (exoPlayer.getPlaybackState() == ExoPlayer.STATE_ENDED) {
				return PLAY_END;
			}
			percent = exoPlayer.getBufferedPercentage();
		} else {
			return ILLEGAL_BUFFER_RESULT;
		}
		return percent >= 100 ? BUFFER_COMPLETE : percent;
	}

	/**
	 * The MediaPlayer path: the surface and the listeners go to the player.
	 */
	@Override
	protected void texturePrepared(Surface s) {
		if (s != null) {
			player.setSurface(s);
		}
		if (myListener == null) {
			myListener = new MyMediaPlayerListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared.set(true);
					mCompleted = false;
					play();
				}

				@Override
				public void onCompletion(MediaPlayer mp) {
					mCompleted = true;
					if (iPlayCallback != null) {
						iPlayCallback.endPlay();
					}
				}

				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					mBufferdPercent = percent;
				}

				@Override
				public void onSeekComplete(MediaPlayer mp) {
					onExoSeekComplete();
				}

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (iPlayCallback != null) {
						iPlayCallback.onError();
					}
					return super.onError(mp, what, extra);
				}
			};
		}
		player.setOnPreparedListener(myListener);
		player.setOnCompletionListener(myListener);
		player.setOnBufferingUpdateListener(myListener);
		player.setOnSeekCompleteListener(myListener);
		player.setOnErrorListener(myListener);
	}

	@Override
	public void onDestroy() {
		isDestroyed.set(true);
		mHandler.removeCallbacks(mProgressTask);
		super.onDestroy();
		releasePlayer();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		Surface surface = new Surface(surfaceTexture);
		updateSurface(surface);
		textureForExoPrepared(surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}
}
