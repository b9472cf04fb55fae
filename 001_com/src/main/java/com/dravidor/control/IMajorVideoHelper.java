/*
 * Plays one video model through either an Android MediaPlayer (plain or the DWMediaPlayer
 * subclass) or an ExoPlayerBuilder wrapper. It can route the stream through a local MediaServer
 * proxy first. initPlayInfo chooses the source: a play URL carried by the model, or an
 * asynchronous JSON request keyed by videoNo; both routes end in initPlay. When
 * ENABLE_SOCKET_PROXY is set, initPlay starts the proxy and rewrites the URL to the loopback port,
 * then hands it to preparePlayer or play. Most control methods act on player when it is non-null
 * and on exoPlayer otherwise. The prepared flag, mLastPosition and the definition map carry state
 * across reloads and definition changes, while subclasses supply start, pause, seek and surface
 * binding.
 */
package com.dravidor.control;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.activity.ResolutionHelper;
import com.dravidor.control.exoplayer.ExoPlayerBuilder;
import com.dravidor.control.exoplayer.ExtractorRendererBuilder;
import com.dravidor.control.mediaproxy.MediaServer;
import com.dravidor.control.mediaproxy.NanoHTTPD;
import com.dravidor.model.RichVideoResponse;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.net.SaxParamParser;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.telmetor.bnf.dl.video.AubeVideoPlayer;
import com.telmetor.bnf.model.VideoPlayModel;
import com.telmetor.bnf.net.CommonDataLoader;
import com.telmetor.bnf.utils.StringUtils;
import com.telmetor.bnf.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IMajorVideoHelper implements AubeVideoPlayer {
	public static final int BUFFER_COMPLETE = -9998;
	public static final int ILLEGAL_BUFFER_RESULT = -9999;
	public static final int PLAY_END = -10000;
	protected static final int PLAY_WATCH = 10000;
	/**
	 * These are static, so every helper shares them; initPlay reads the proxy and ExoPlayer
	 * switches on each call, and initPlayInfo reads DO_NOT_USE_CC.
	 */
	public static boolean ENABLE_SOCKET_PROXY = true;
	public static boolean ENABLE_EXOPLAYER_MODE = true;
	public static boolean DO_NOT_USE_CC = true;
	public static boolean ENABLE_VIDEO_BALANCE = true;
	protected final String TAG = getClass().getSimpleName();
	protected AtomicBoolean isDestroyed = new AtomicBoolean(false);
	protected TextureView mTexture;
	/**
	 * getSurface caches the Surface together with the SurfaceTexture it wraps, and replaces it
	 * when the TextureView hands out a different texture.
	 */
	private SurfaceTexture mSurfaceTexture;
	private Surface mSurface;
	/**
	 * Cleared before each re-prepare and set on the first ExoPlayer READY state; it decides
	 * whether ENDED reaches endPlay and whether READY starts play or counts as a seek.
	 */
	protected AtomicBoolean prepared = new AtomicBoolean(false);
	public IPlayCallback iPlayCallback;
	protected VideoPlayModel mVideo;
	protected float mBufferdPercent = 0;
	/**
	 * Playback position in ms. releasePlayer and the private changeDefinition save it, and
	 * preparePlayer seeks to it.
	 */
	protected int mLastPosition = 0;
	/**
	 * The proxy's buffering listener writes these; dataLoaded adds each reported speed, so it
	 * grows over the helper's life.
	 */
	public float mCachedData = 0;
	public float mDownloadedData = 0;
	public float dataLoaded = 0;
	public boolean isProxyWaiting = false;
	protected boolean enableVolume = true;
	/**
	 * The proxy polls this through getProxyState; initPlay clears it for each new stream.
	 */
	private AtomicBoolean mWaiting = new AtomicBoolean(false);
	private MediaServer mediaServer;
	protected Context mContext;
	protected ISurfaceTextureProvider iProvider;
	protected MediaPlayer player;
	protected MyMediaPlayerListener myListener;
	public ExoPlayerBuilder exoPlayer;

	private boolean playerNeedsPrepare = false;
	private static final int DEFAULT_RESOLUTION = 10;
	/**
	 * The code last requested, which reloadVideoIfNeed passes back to the private
	 * changeDefinition.
	 */
	private int mCurrentDefinition = DEFAULT_RESOLUTION;

	public long getStartTime() {
		return 0;
	}

	protected void textureForExoPrepared(Surface s) {
		if (exoPlayer != null && s != null) {
			exoPlayer.setSurface(s);
		}
	}

	public boolean isPlaying() {
		// MediaPlayer takes priority, and for ExoPlayer "playing" means playWhenReady is set, even
		// while it is still buffering.
		return player != null ? player.isPlaying() : exoPlayer != null ? exoPlayer.getPlayWhenReady() : false;
	}

	public void stopPlayer() {
		if (player != null) {
			player.stop();
			player.reset();
		}
		if (exoPlayer != null) {
			exoPlayer.stop();
		}
	}

	public void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (exoPlayer != null) {
			Utils.Log("EXO", "exoplayer release");
			// The position is saved before release so the next preparePlayer resumes from it.
			mLastPosition = (int) exoPlayer.getCurrentPosition();
			exoPlayer.release();

			exoPlayer = null;
		}
	}

	public boolean isPrepared() {
		return prepared.get();
	}

	public long getCurrentProgress() {
		return player != null ? player.getCurrentPosition() : exoPlayer != null ? exoPlayer.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return player != null ? player.getDuration() : exoPlayer != null ? exoPlayer.getDuration() : 0;
	}

	/**
	 * Unlike stopPlayer, only one player is touched, MediaPlayer first.
	 */
	public void reset() {
		if (player != null) {
			player.stop();
			player.reset();
		} else if (exoPlayer != null) {
			exoPlayer.reset();
		}
	}

	public String getVideoId() {
		// The "NULL" text also becomes the proxy's video id and log tag when no model is set.
		return mVideo == null ? "NULL" : mVideo.videoId;
	}

	public void onDestroy() {
		if (mediaServer != null) {
			mediaServer.stop();
		}
	}

	public void makeAWait() {
		// compareAndSet makes repeated calls harmless; each call only flips the flag from the
		// opposite value.
		mWaiting.compareAndSet(false, true);
	}

	public void quitWait() {
		mWaiting.compareAndSet(true, false);
	}

	public void startPlay(long timer) {

	}

	public void manageSound(boolean on) {
		// The flag is kept so players created later (play, preparePlayer) adopt it through
		// manageSound(enableVolume); on means volume 0.5 on both channels.
		this.enableVolume = on;
		if (player != null) {
			if (on) {
				player.setVolume(0.5f, 0.5f);
			} else {
				player.setVolume(0f, 0f);
			}
		} else if (exoPlayer != null) {
			exoPlayer.manageSound(on);
		}
	}

	public boolean isSoundOn() {
		return this.enableVolume;
	}

	/**
	 * A DWMediaPlayer switches only if its definitions contain the label, and it is reset before
	 * the new code is set. Any other player goes through the private overload, and any exception
	 * is logged and dropped.
	 */
	public void changeDefinition(String definitionText, int definitionCode) {
		try {
			if (player != null) {
				if (player instanceof DWMediaPlayer) {
					if (((DWMediaPlayer) player).getDefinitions().containsKey(definitionText)) {
						prepared.set(false);
						player.reset();// 切换时，先reset，再设置清晰度
						((DWMediaPlayer) player).setDefinition(mContext, definitionCode);
						ResolutionHelper.getInstance().updateCode(definitionCode);
					}
				} else {
					changeDefinition(definitionCode, definitionText);
				}
			} else if (exoPlayer != null) {
				changeDefinition(definitionCode, definitionText);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.Log(getVideoId(), "play error:" + e.getMessage());
		}
	}

	/**
	 * Does nothing unless the code is in definitionMap. The source is tried in order: the model's
	 * URL, the cached JSON response, and then a new request. For example, with code 20 in the map
	 * and a valid model URL, it replays getPlayUrl(20) from the saved position.
	 */
	private void changeDefinition(int definitionCode, String definitionText) {
		Utils.Log(getVideoId(), "change definition..." + definitionCode + "/" + definitionText);
		mCurrentDefinition = definitionCode;
		if (definitionMap != null && definitionMap.containsKey(definitionCode)) {
			if (mediaServer != null) {
				// The old proxy is stopped so initPlay starts a fresh one for the new URL.
				mediaServer.stop();
				mediaServer = null;
			}
			prepared.set(false);
			// This is read before reset(), which returns the active player to an initial state.
			mLastPosition = (int) getCurrentProgress();
			reset();
			if (mVideo.isUrlPlayValid()) {
				initPlay(mVideo.getPlayUrl(mCurrentDefinition));
			} else if (StringUtils.isNotBlank(mVideo.videoNo)) {
				if (mCCVideoModel != null) {
					String playUrl = mCCVideoModel.getOneUrl(mCurrentDefinition);
					if (StringUtils.isNotBlank(playUrl)) {
						initPlay(playUrl);
					} else {
						loadVideoUrlByJson(mVideo.videoNo, mCurrentDefinition);
					}
				} else {
					loadVideoUrlByJson(mVideo.videoNo, mCurrentDefinition);
				}
			}
			ResolutionHelper.getInstance().updateCode(mCurrentDefinition);
		}
	}

	/**
	 * The ExoPlayer onError listener sets this flag.
	 */
	private AtomicBoolean mExoExceptionHappened = new AtomicBoolean(false);

	public void reloadVideoIfNeed() {
		if (mExoExceptionHappened.get()) {
			// The flag is cleared first so later calls do nothing until another error occurs; an
			// empty label is fine because the private overload only logs it.
			mExoExceptionHappened.set(false);
			Utils.Log(getVideoId(), "---------------------------------------" + "reloadVideoIfNeed");
			changeDefinition(mCurrentDefinition, "");
		}
	}

	public void initPlayState(boolean initSound) {
	}

	public void setStartTime(long time) {

	}

	public void updateProgress(long time) {

	}

	public abstract void startPlay();

	public abstract void pausePlay();

	public abstract boolean play();

	public abstract void seekTo(int msec);

	public abstract int getCachedBuffer();

	protected void initPlayInfo(Context context, VideoPlayModel model) {
		this.mVideo = model;
		if (DO_NOT_USE_CC) {
			if (model.isUrlPlayValid()) {
				initPlay(model.getPlayUrl());
				// The map is read after initPlay because initPlay does not use it.
				definitionMap = model.getDefinitions();
				if (definitionMap != null && iPlayCallback != null) {
					iPlayCallback.onReceiveDefinition(definitionMap, model.getDefaultDefinition());
				}
			} else if (StringUtils.isNotBlank(model.videoNo)) {
				// This is asynchronous; playback starts only in the request's onResponse.
				loadVideoUrlByJson(model.videoNo, DEFAULT_RESOLUTION);
			}
		} else {
			prepared.set(false);
			player = new DWMediaPlayer();
			player.reset();
			// A positive code saved by ResolutionHelper wins; otherwise the default of 10 is used.
			int currentCode = ResolutionHelper.getInstance().getCode();

			try {
				// 优先设置清晰度code
				if (currentCode > 0) {
					((DWMediaPlayer) player).setDefaultDefinition(currentCode);
				} else {
					((DWMediaPlayer) player).setDefaultDefinition(DEFAULT_RESOLUTION);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// 设置videoId(videoNo),userId,apiKey.
				((DWMediaPlayer) player).setVideoPlayInfo(model.videoNo, "YOUR_CC_USER_ID", "YOUR_CC_API_KEY", context);
				player.prepareAsync();
				Utils.Log(getVideoId(), "prepareacync");
			} catch (Exception e) {
				e.printStackTrace();
				Utils.Log(getVideoId(), "player error");
			}
		}
	}

	/**
	 * A new renderer builder, with its own user agent and parsed URI, is made for each prepare.
	 */
	private ExoPlayerBuilder.RendererBuilder getRendererBuilder(String url) {
		String userAgent = Util.getUserAgent(mContext, "ExoPlayer");
		return new ExtractorRendererBuilder(mContext, userAgent, Uri.parse(url));
	}

	private void preparePlayer(String url) {
		Utils.Log("EXO", url);
		// The first call builds the wrapper and attaches both listeners once; later calls reuse it
		// and re-prepare with a new renderer builder for the new URL.
		if (exoPlayer == null) {
			exoPlayer = new ExoPlayerBuilder(getRendererBuilder(url));
			exoPlayer.addListener(new ExoPlayerBuilder.Listener() {

				@Override
				public void onError(Exception e) {
					if (iPlayCallback != null) {
						iPlayCallback.onError();
					}
					mExoExceptionHappened.set(true);

				}

				@Override
				public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
				}

				@Override
				public void onStateChanged(boolean playWhenReady, int playbackState) {
					if (playbackState == ExoPlayer.STATE_ENDED) {
						// An ENDED state that arrives before the first READY is ignored, so
						// endPlay is not fired during initial preparation.
						if (!prepared.get()) {
							return;
						}
						if (iPlayCallback != null) {
							iPlayCallback.endPlay();
						}
					}
					String text = "playWhenReady=" + playWhenReady + ", playbackState=";
					switch (playbackState) {
					case ExoPlayer.STATE_BUFFERING:
						text += "buffering";
						break;
					case ExoPlayer.STATE_ENDED:
						text += "ended";
						break;
					case ExoPlayer.STATE_IDLE:
						text += "idle";
						break;
					case ExoPlayer.STATE_PREPARING:
						text += "preparing";
						break;
					case ExoPlayer.STATE_READY:
						text += "ready";
						// The first READY marks the helper prepared and starts play(); any later
						// READY, such as after a seek or rebuffer, goes to onExoSeekComplete.
						if (!prepared.get()) {
							prepared.set(true);
							play();
						} else {
							onExoSeekComplete();
						}
						break;
					default:
						text += "unknown";
						break;
					}
					Utils.Log("EXO", getVideoId() + "===" + text);
				}
			});
			exoPlayer.setInfoListener(new ExoPlayerBuilder.InfoListener() {

				@Override
				public void onDroppedFrames(int droppedFrames, long elapsedMs) {
					// Frames dropped per ms. For example, 10 drops in 1000 ms gives 0.01, which
					// meets the 0.005 threshold (5 per second) and reports this video.
					float rate = droppedFrames * 1.0f / elapsedMs;
					Utils.Log("EXO", getVideoId() + "===" + "onDroppedFrames:" + droppedFrames + "/" + elapsedMs + " ratio:" + rate);
					if (rate >= 0.005) {
						MultiVideoBalanceAdapter.getInstance().report(getVideoId());
					}
				}

				@Override
				public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
					Utils.Log("EXO", getVideoId() + "===" + "onBandwidthSample:" + elapsedMs + "/" + bytes + "/" + bitrateEstimate);
				}

				@Override
				public void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
					Utils.Log("EXO", getVideoId() + "===" + "onDecoderInitialized:" + decoderName + "/" + initializedTimestampMs + "/" + initializationDurationMs);
				}
			});
			// This restores the position saved by releasePlayer or a definition change, or 0 for a new helper.
			exoPlayer.seekTo(mLastPosition);
			playerNeedsPrepare = true;
			if (playerNeedsPrepare) {
				exoPlayer.prepare();
				playerNeedsPrepare = false;
				manageSound(enableVolume);
			}
		} else {
			exoPlayer.seekTo(mLastPosition);
			playerNeedsPrepare = true;
			if (playerNeedsPrepare) {
				exoPlayer.prepare(getRendererBuilder(url));
				playerNeedsPrepare = false;
				manageSound(enableVolume);
			}
		}
		// The surface is attached after prepare, and playWhenReady lets playback begin as soon as
		// the player reaches READY.
		textureForExoPrepared(getSurface());
		exoPlayer.setPlayWhenReady(true);
	}

	/**
	 * Maps definition code to label, filled from the model or the JSON response; the private
	 * changeDefinition needs a code from it.
	 */
	private Map<Integer, String> definitionMap;// 支持的分辨率

	/**
	 * The last JSON response, reused on definition changes so a known URL needs no new request.
	 */
	private RichVideoResponse mCCVideoModel;

	protected void seekPlayer(int msec) {
		if (player != null) {
			player.seekTo(msec);
		} else if (exoPlayer != null) {
			exoPlayer.seekTo(msec);
		}
	}

	public void onExoSeekComplete() {
	}

	/**
	 * The query string is built from the parameters returned by doTHQS and keeps a trailing '&'.
	 * A failed request is logged and reported through the callback's onError.
	 */
	public void loadVideoUrlByJson(final String videoNo, final int quanlity) {
		String ccKey = "YOUR_CC_USER_ID";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", ccKey);
		params.put("videoid", videoNo);

		StringBuffer sb = new StringBuffer();
		String baseUrl = "http://p.bokecc.com/servlet/app/playinfo";
		// The base has no '?', so one is added; with entries a=1 and b=2 the result would be
		// ...playinfo?a=1&b=2&.
		sb.append(baseUrl).append(baseUrl.endsWith("?") ? "" : "?");
		Map<String, String> resultMap = SaxParamParser.doTHQS(params);
		for (Map.Entry<String, String> entry : resultMap.entrySet()) {
			sb.append("").append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		String url = sb.toString();
		GewaraJSONRequest<RichVideoResponse> req = new GewaraJSONRequest<RichVideoResponse>(url, RichVideoResponse.class, new Response.Listener<RichVideoResponse>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onErrorResponse(VolleyError e) {
				Utils.Log(getVideoId(), "play url error:" + e.getMessage());
				if (iPlayCallback != null) {
					iPlayCallback.onError();
				}
			}

			@Override
			public void onResponse(RichVideoResponse response) {
				// Playback starts only if the response has a URL for the requested quality, but
				// the definitions are still reported.
				if (response != null) {
					mCCVideoModel = response;
					String playUrl = response.getOneUrl(quanlity);
					if (StringUtils.isNotBlank(playUrl)) {
						initPlay(playUrl);
					}
					definitionMap = response.getResolutionMap();
					if (definitionMap != null && iPlayCallback != null) {
						iPlayCallback.onReceiveDefinition(definitionMap, quanlity);
					}
				}
			}
		});
		CommonDataLoader.getInstance(mContext).startHttpLoader(req);
	}

	private String getIpAccess() {
		// initPlay appends the proxy's port and path to this.
		return "http://127.0.0.1:";
	}

	private void initPlay(String url) {
		try {
			Utils.Log(getVideoId(), "play url..." + url);
			if (ENABLE_SOCKET_PROXY) {// 开启缓存
				mWaiting.set(false);
				// Any earlier proxy is stopped first, so each helper runs at most one local
				// server.
				if (mediaServer != null) {
					mediaServer.stop();
					mediaServer = null;
				}
				mediaServer = new MediaServer(url);

				mediaServer.setOnBufferingUpdateListener(new NanoHTTPD.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(float cachedData, float downloadedData) {
						mCachedData = cachedData;
						mDownloadedData = downloadedData;
					}

					@Override
					public void updateSpeed(float speed, boolean isProxyWaiting) {
						dataLoaded += speed;
						IMajorVideoHelper.this.isProxyWaiting = isProxyWaiting;
					}

					@Override
					public boolean getProxyState() {
						return mWaiting.get();
					}
				});

				mediaServer.setVideoId(getVideoId());
				int port = mediaServer.start();
				url = getIpAccess() + port + "/index.html";
			}
			if (ENABLE_EXOPLAYER_MODE) {
				preparePlayer(url);
			} else {
				play(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The single retry uses url as it stands: the loopback address if the failure came
			// after the rewrite, else the original URL.
			try {
				if (ENABLE_EXOPLAYER_MODE) {
					preparePlayer(url);
				} else {
					play(url);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	}

	private void play(String url) {
		// The MediaPlayer is created lazily, and its volume is set from the remembered sound
		// state.
		if (player == null) {
			prepared.set(false);
			player = new MediaPlayer();
			player.reset();
			manageSound(enableVolume);
		}
		try {
			player.setDataSource(url);

			player.prepareAsync();
			Utils.Log(getVideoId(), "prepareacync");
			// The surface is bound while preparation runs in the background.
			texturePrepared(getSurface());
		} catch (Exception e) {
			e.printStackTrace();
			Utils.Log(getVideoId(), "player error");
		}
	}

	protected abstract void texturePrepared(Surface s);

	public Surface getSurface() {
		// A ready TextureView is preferred; its Surface is made once per SurfaceTexture and kept.
		// Otherwise the provider is asked, and the result is null if neither exists.
		if (mTexture != null && mTexture.isAvailable() && (mSurface == null || mSurfaceTexture != mTexture.getSurfaceTexture())) {
			if (mSurface != null) {
				mSurface.release();
			}
			mSurfaceTexture = mTexture.getSurfaceTexture();
			mSurface = new Surface(mSurfaceTexture);
		}
		return mTexture != null && mTexture.isAvailable() ? mSurface : iProvider != null ? iProvider.getSurface() : null;
	}

	public void setPlayCallback(IPlayCallback iPlayCallback) {
		this.iPlayCallback = iPlayCallback;
	}

	/**
	 * Of these, this class calls only onError, endPlay and onReceiveDefinition.
	 */
	public static interface IPlayCallback {
		public void startPlay();

		public void endPlay();

		public boolean hasFocused();

		public void onError();

		public void clearLoading();

		public void syncSuccess();

		public void updateBuffer(int progress);

		public void updatePlay(long position, long duration);

		public void onReceiveDefinition(Map<Integer, String> definitionMap, int quanlity);
	}

	public void updateSurface(Surface s) {
		// Only a MediaPlayer is updated here; ExoPlayer receives its surface through
		// textureForExoPrepared.
		if (player != null) {
			player.setSurface(s);
		}
	}

	protected void pausePlayer() {
		if (player != null) {
			Utils.Log(TAG, "PLAYER NOT NOULL:" + player.getClass().getName());
			player.pause();
		} else if (exoPlayer != null) {

			Utils.Log(TAG, "pause exo");
			// ExoPlayer is paused by clearing playWhenReady, which keeps its prepared state.
			exoPlayer.setPlayWhenReady(false);
		}
	}

	protected void startPlayer() {
		if (player != null) {
			player.start();
		} else if (exoPlayer != null) {
			exoPlayer.setPlayWhenReady(true);
		}
	}

	protected AtomicBoolean mRunningOnBackground = new AtomicBoolean(false);

}
