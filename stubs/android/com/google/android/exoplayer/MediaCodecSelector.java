// Stand-in for ExoPlayer r1 (com.google.android.exoplayer): the decoder choice; the plain player
// decodes nothing, so there is nothing to choose.
package com.google.android.exoplayer;

public interface MediaCodecSelector {

    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
