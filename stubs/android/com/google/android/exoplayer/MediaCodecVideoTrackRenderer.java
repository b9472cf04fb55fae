// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), with this project's fork member
// VIDEO_SCALING_MODE_SCALE_TO_FIT: the video renderer. It keeps the surface it is given; decoding
// nothing, it never falls behind, so it reports no dropped frames.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public interface EventListener extends MediaCodecTrackRenderer.EventListener {

        void onDroppedFrames(int count, long elapsed);
    }

    public static final int MSG_SET_SURFACE = 1;

    /** The value of android.media.MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT. */
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    private Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source,
            MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
            Handler eventHandler, EventListener eventListener, int maxDroppedFrameCountToNotify) {
        super(source, mediaCodecSelector, eventHandler, eventListener);
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
