// Stand-in for ExoPlayer r1 (com.google.android.exoplayer): the base of the audio and video
// renderers. The plain player decodes nothing: a renderer keeps its source and reports when it
// starts.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.SystemClock;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    public interface EventListener {

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs,
                long initializationDurationMs);
    }

    private final SampleSource source;
    protected final Handler eventHandler;
    private final EventListener eventListener;

    public MediaCodecTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            Handler eventHandler, EventListener eventListener) {
        this.source = source;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    SampleSource getSource() {
        return source;
    }

    @Override
    void onEnabled() {
        if (eventListener != null) {
            final long now = SystemClock.elapsedRealtime();
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDecoderInitialized(getClass().getSimpleName(), now, 0);
                }
            });
        }
    }
}
