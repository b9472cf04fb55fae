package com.dravidor.control;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.dravidor.multiscreen.AbsPlayCallback;
import com.telmetor.bnf.model.VideoPlayModel;

/**
 * Plays a VR video into the surface of the VR library, which the provider hands out (null until
 * the library's view has one; updateSurface passes it on when it comes).
 */
public class MajorVRTextureVideoHelper extends IMajorVideoHelper {

	/** 进度回调间隔 */
	private static final int PROGRESS_INTERVAL = 500;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			if (iPlayCallback != null && isPlaying()) {
				iPlayCallback.updatePlay(getCurrentProgress(), getDuration());
				int buffer = getCachedBuffer();
				if (buffer >= 0) {
					iPlayCallback.updateBuffer(buffer);
				}
			}
			mHandler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	/**
	 * @param major true for the channel's own video: only it offers its definitions to the
	 *              resolution selector (through cb).
	 */
	public MajorVRTextureVideoHelper(Context context, VideoPlayModel model, boolean major,
			ISurfaceTextureProvider provider, AbsPlayCallback cb) {
		mContext = context;
		iProvider = provider;
		if (major) {
			iPlayCallback = cb;
		}
		initPlayInfo(context, model);
		iPlayCallback = cb;
	}

	@Override
	public void initPlayState(boolean initSound) {
		manageSound(initSound);
	}

	/**
	 * Called on the first READY (or MediaPlayer prepared): plays on only while the screen has the
	 * focus, and starts the progress reports.
	 */
	@Override
	public boolean play() {
		if (iPlayCallback == null || iPlayCallback.hasFocused()) {
			startPlayer();
		} else {
			pausePlayer();
		}
		if (iPlayCallback != null) {
			iPlayCallback.startPlay();
			iPlayCallback.clearLoading();
		}
		mHandler.removeCallbacks(mProgressTask);
		mHandler.post(mProgressTask);
		return isPlaying();
	}

	@Override
	public void startPlay() {
		startPlayer();
	}

	@Override
	public void pausePlay() {
		pausePlayer();
	}

	@Override
	public void seekTo(int msec) {
		seekPlayer(msec);
	}

	/**
	 * Share of the video the proxy has fetched, in percent (mCachedData is that share, 0..1).
	 */
	@Override
	public int getCachedBuffer() {
		if (!prepared.get()) {
			return ILLEGAL_BUFFER_RESULT;
		}
		if (getDuration() > 0 && getCurrentProgress() >= getDuration()) {
			return PLAY_END;
		}
		int percent = (int) (mCachedData * 100);
		return percent >= 100 ? BUFFER_COMPLETE : percent;
	}

	/**
	 * MediaPlayer mode: the surface and the listeners that report preparation and the end.
	 */
	@Override
	protected void texturePrepared(Surface s) {
		myListener = new MyMediaPlayerListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared.set(true);
				play();
			}

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (iPlayCallback != null) {
					iPlayCallback.endPlay();
				}
			}
		};
		player.setOnPreparedListener(myListener);
		player.setOnCompletionListener(myListener);
		player.setOnErrorListener(myListener);
		if (s != null) {
			player.setSurface(s);
		}
	}

	/**
	 * The VR library's surface arrived (or changed): both players get it.
	 */
	@Override
	public void updateSurface(Surface s) {
		super.updateSurface(s);
		textureForExoPrepared(s);
	}

	@Override
	public void onDestroy() {
		isDestroyed.set(true);
		mHandler.removeCallbacks(mProgressTask);
		releasePlayer();
		super.onDestroy();
	}
}
