// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), with this project's fork member
// VIDEO_SCALING_MODE_SCALE_TO_FIT: the video renderer. It keeps the surface it is given. While
// playback waits for data, the frames it would have shown count as dropped, at 25 frames a second,
// and are reported once maxDroppedFrameCountToNotify have gathered.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onDroppedFrames(int count, long elapsed);
    }

    public static final int MSG_SET_SURFACE = 1;

    /** The value of android.media.MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT. */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    private static final int FRAMES_PER_SECOND = 25;

    private final EventListener eventListener;
    private final int maxDroppedFrameCountToNotify;
    private Surface surface;
    private long droppedMs;
    private long droppedSinceMs = SystemClock.elapsedRealtime();

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
            MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
            Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source, mediaCodecSelector, eventHandler, eventListener);
        this.eventListener = eventListener;
        this.maxDroppedFrameCountToNotify = maxDroppedFrameCountToNotify;
    }

    @Override
    void onStalled(long stallMs) {
        droppedMs += stallMs;
        final int count = (int) (droppedMs * FRAMES_PER_SECOND / 1000);
        if (count >= maxDroppedFrameCountToNotify && eventListener != null) {
            long now = SystemClock.elapsedRealtime();
            final long elapsed = now - droppedSinceMs;
            droppedMs = 0;
            droppedSinceMs = now;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDroppedFrames(count, elapsed);
                }
            });
        }
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
