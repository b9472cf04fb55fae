/*
 * Builds the ExoPlayer video and audio renderers for one MP4 stream read from a URI.
 * buildRenderers creates a single extractor sample source, fed by a URI data source that reports
 * to a bandwidth meter, and shares it between a MediaCodec video renderer and a MediaCodec audio
 * renderer. It then hands both renderers and the meter back to the player through onRenderers. The
 * whole build finishes inside that one call, and cancel does nothing.
 */
package com.dravidor.control.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorRendererBuilder implements ExoPlayerBuilder.RendererBuilder {

    /**
     * Segments are 64 KiB each, and 128 of them give the sample source a buffer cap of 64 * 1024 *
     * 128 = 8,388,608 bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 128;

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }

    @Override
    public void buildRenderers(final ExoPlayerBuilder player) {
        // Each build creates a new allocator, so no buffer memory is shared with an earlier build.
        Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        // Build the video and audio renderers.
        Handler mainHandler = player.getMainHandler();
        // The meter posts its events on the player's main handler with no listener. The meter
        // itself still goes back to the player at the end of this method.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);
        DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        // Only the MP4 extractor is supplied, so only MP4 containers can be parsed. The player
        // receives source events with event source id 0.
        SampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator,
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, mainHandler, player, 0,
                new Mp4Extractor());

        // The library arguments are 5000 ms allowed joining time and a dropped-frame report after
        // 50 frames. Both renderers read the same sample source, and the library splits it into
        // tracks.
        final MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context,
                sampleSource, MediaCodecSelector.DEFAULT,
                MediaCodecVideoTrackRenderer.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler,
                player, 50);
        // No DRM session manager is passed, clear samples play without keys, and audio goes to the
        // music stream.
        final MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
                sampleSource, MediaCodecSelector.DEFAULT, null, true, mainHandler, player,
                AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

        // Invoke the callback.
        TrackRenderer[] renderers = new TrackRenderer[ExoPlayerBuilder.RENDERER_COUNT];
        // Renderers go into slots indexed by the player's type constants, and any other slot up to
        // RENDERER_COUNT stays null.
        renderers[ExoPlayerBuilder.TYPE_VIDEO] = videoRenderer;
        renderers[ExoPlayerBuilder.TYPE_AUDIO] = audioRenderer;
        player.onRenderers(renderers, bandwidthMeter);
    }

    @Override
    public void cancel() {
        // Nothing is pending here, because buildRenderers completes synchronously.
        return;
    }

}
