package com.dravidor.control.exoplayer;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.telmetor.bnf.utils.Utils;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer whose renderers come from a RendererBuilder. While the renderers are being
 * built the state is reported as STATE_PREPARING; after that the player's own state is reported,
 * each change of state or playWhenReady once. Renderer events go to the InfoListener.
 */
public class ExoPlayerBuilder implements ExoPlayer.Listener, ExtractorSampleSource.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener {

    /**
     * Builds the renderers for a player and hands them to onRenderers.
     */
    public interface RendererBuilder {
        void buildRenderers(ExoPlayerBuilder player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface InfoListener {
        void onDroppedFrames(int count, long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);
    }

    /**
     * Slot 0 takes the video renderer and slot 1 the audio renderer; empty slots get a dummy.
     */
    public static final int RENDERER_COUNT = 4;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    private static final int BUILDING_STATE_IDLE = 1;
    private static final int BUILDING_STATE_BUILDING = 2;
    private static final int BUILDING_STATE_BUILT = 3;

    private final ExoPlayer player;
    private final Handler mainHandler;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private RendererBuilder rendererBuilder;
    private int buildingState = BUILDING_STATE_IDLE;
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady = false;
    private Surface surface;
    private TrackRenderer videoRenderer;
    private TrackRenderer audioRenderer;
    private InfoListener infoListener;

    public ExoPlayerBuilder(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
        mainHandler = new Handler();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * The surface is kept, so renderers built later receive it too.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface();
    }

    private void pushSurface() {
        if (videoRenderer != null) {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    /**
     * Builds the renderers anew with the current builder and prepares the player with them. A
     * player that was prepared before is stopped first.
     */
    public void prepare() {
        if (buildingState == BUILDING_STATE_BUILT) {
            player.stop();
        }
        rendererBuilder.cancel();
        videoRenderer = null;
        audioRenderer = null;
        buildingState = BUILDING_STATE_BUILDING;
        reportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Replaces the renderer builder, for instance for another URL, then prepares as prepare().
     */
    public void prepare(RendererBuilder rendererBuilder) {
        this.rendererBuilder.cancel();
        this.rendererBuilder = rendererBuilder;
        prepare();
    }

    /**
     * Called by the RendererBuilder. The audio renderer is kept so manageSound can reach it.
     */
    void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        for (int i = 0; i < RENDERER_COUNT; i++) {
            if (renderers[i] == null) {
                renderers[i] = new DummyTrackRenderer();
            }
        }
        videoRenderer = renderers[TYPE_VIDEO];
        audioRenderer = renderers[TYPE_AUDIO];
        pushSurface();
        player.prepare(renderers);
        buildingState = BUILDING_STATE_BUILT;
    }

    Handler getMainHandler() {
        return mainHandler;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * In milliseconds; ExoPlayer.UNKNOWN_TIME until the media are prepared.
     */
    public long getDuration() {
        return player.getDuration();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    public int getPlaybackState() {
        if (buildingState == BUILDING_STATE_BUILDING) {
            return ExoPlayer.STATE_PREPARING;
        }
        return player.getPlaybackState();
    }

    /**
     * On plays at half volume, off silences, as the MediaPlayer path does.
     */
    public void manageSound(boolean on) {
        player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, on ? 0.5f : 0f);
    }

    public void stop() {
        player.stop();
    }

    /**
     * Stops the player and drops the built renderers, keeping the listeners and the surface for
     * the next prepare.
     */
    public void reset() {
        rendererBuilder.cancel();
        buildingState = BUILDING_STATE_IDLE;
        player.stop();
    }

    public void release() {
        rendererBuilder.cancel();
        buildingState = BUILDING_STATE_IDLE;
        surface = null;
        player.release();
    }

    private void reportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        reportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException exception) {
        buildingState = BUILDING_STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onError(exception);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException e) {
        Utils.Log("EXO", "load error " + sourceId + ": " + e.getMessage());
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        if (infoListener != null) {
            infoListener.onDroppedFrames(count, elapsed);
        }
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        if (infoListener != null) {
            infoListener.onDecoderInitialized(decoderName, elapsedRealtimeMs, initializationDurationMs);
        }
    }
}
